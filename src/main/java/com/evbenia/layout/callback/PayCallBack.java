/*
 * Four payment outcomes, none carrying data: success, failure, checking and cancel.
 */
package com.evbenia.layout.callback;

public interface PayCallBack {

    void onPaySuccess();

    void onPayFailed();

    void onPayChecking();

    void onPayCancel();
}
