/*
 * Two no-argument calls, one to show and one to hide the offline reward.
 */
package com.evbenia.layout.callback.function;

public interface OfflineRewardCallBack {

    void show();

    void hide();
}
