/*
 * Reports whether authorisation succeeded or failed, with no data either way.
 */
package com.evbenia.layout.callback;

public interface AuthCallBack {

    void onAuthSuccess();

    void onAuthFailed();
}
