/*
 * Reports an action's result as an int code plus untyped data.
 */
package com.evbenia.layout.callback.function;

public interface ActionCallBack {

    void onActionResult(int code, Object data);
}
