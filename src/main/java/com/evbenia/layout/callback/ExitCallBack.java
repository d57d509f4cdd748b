/*
 * Two no-argument notices: one for confirming exit, one for cancelling.
 */
package com.evbenia.layout.callback;

// The player's choice on the exit confirmation.
public interface ExitCallBack {

    void onExit();

    void onCancel();
}
