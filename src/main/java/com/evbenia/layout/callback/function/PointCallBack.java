/*
 * Show and hide calls, each carrying untyped data for the receiver.
 */
package com.evbenia.layout.callback.function;

public interface PointCallBack {

    void show(Object data);

    void hide(Object data);
}
