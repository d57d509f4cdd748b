/*
 * A single no-argument notice that the account has logged out.
 */
package com.evbenia.layout.callback;

public interface LogoutAccountCallBack {

    void onLogout();
}
