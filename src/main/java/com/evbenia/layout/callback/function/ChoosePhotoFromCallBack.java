/*
 * Reports the chosen photo source as one int type.
 */
package com.evbenia.layout.callback.function;

// 0 camera, 1 gallery, 2 cancel.
public interface ChoosePhotoFromCallBack {

    void onChooseResult(int type);
}
