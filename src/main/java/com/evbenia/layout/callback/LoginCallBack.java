/*
 * Three login outcomes; only success carries the signed-in UserInfo.
 */
package com.evbenia.layout.callback;

import com.evbenia.layout.bean.UserInfo;

public interface LoginCallBack {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail();

    void onLoginCancel();
}
