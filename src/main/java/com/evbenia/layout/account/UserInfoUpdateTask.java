/*
 * Sends the three profile fields in one ApiClient.updateUserInfo call, on a new LoginTask for each
 * update. No task is kept, so an update cannot be cancelled and two updates in a row both run. The
 * callback gets only the code and message, never the reply's data.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * Saves the user's nickname, birthday and avatar URL. The callback gets 1, or 2 with the message.
 */
public class UserInfoUpdateTask extends BaseControl {

    public UserInfoUpdateTask(Context context) {
        super(context);
    }

    public void update(final ActionCallBack callBack, final String nickName, final String birthday, final String avatarUrl) {
        new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return ApiClient.updateUserInfo(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), nickName, birthday, avatarUrl);
                } catch (Exception e) {
                    // Any exception becomes one RequestException with a fixed text; the cause is
                    // neither kept nor logged.
                    throw new RequestException("update user info fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // Any code other than 1 is reported as 2 with the server message, which may be
                    // empty. Nothing is toasted here, so showing the failure is left to the
                    // caller.
                    callBack.onActionResult(code == 1 ? 1 : 2, msg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
