/*
 * Hands an updated UserInfo to a view so that it can redraw.
 */
package com.evbenia.layout.callback;

import com.evbenia.layout.bean.UserInfo;

public interface UpdateUserMsgCallback {

    void refreshView(UserInfo userInfo);
}
