/*
 * Immutable carrier of one mode number; to switch modes, a caller builds a new instance, because
 * there is no setter.
 */
package com.evbenia.layout.bean;

// Which soft-input mode a screen wants: 0 normal, 1 web (hidden), 2 adjust-resize (feedback).
public class InputSettingInfo {

    private int currentInputSetting;

    public InputSettingInfo(int currentInputSetting) {
        this.currentInputSetting = currentInputSetting;
    }

    public int getCurrentInputSetting() {
        return currentInputSetting;
    }
}
