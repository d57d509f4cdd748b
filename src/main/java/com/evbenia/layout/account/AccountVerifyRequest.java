/*
 * Submits a real name and ID card through ApiClient.verify in a LoginTask on the thread pool and
 * reports the outcome to the callback. No task reference is kept, so repeated calls neither cancel
 * each other nor can be cancelled, and nothing is toasted here.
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
 * Submits the user's real name and identity card. The callback gets 1, or 2 with the message.
 */
public class AccountVerifyRequest extends BaseControl {

    public AccountVerifyRequest(Context context) {
        super(context);
    }

    public void verify(final ActionCallBack callBack, final String realName, final String idCard) {
        new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return ApiClient.verify(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), realName, idCard);
                } catch (Exception e) {
                    // Every failure, whatever its cause, collapses into this one fixed message.
                    throw new RequestException("verify fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // Only code 1 maps to 1; any other code maps to 2, with the server message in
                    // both cases.
                    callBack.onActionResult(code == 1 ? 1 : 2, msg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
