/*
 * Delivers the chosen date to the caller as one string.
 */
package com.evbenia.layout.callback.function;

// The chosen date as y-m-d.
public interface SelectDataCallBack {

    void onSelectDataResult(String date);
}
