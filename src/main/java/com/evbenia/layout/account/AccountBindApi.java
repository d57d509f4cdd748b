/*
 * Sends an email bind or unbind request off the main thread through a LoginTask on the thread
 * pool. A new call cancels the previous task if it has not finished, so one instance keeps at most
 * one request in flight. ApiClient.bindEmail's reply is parsed as ResultWrapper<String>. Any
 * exception there becomes a RequestException, and onResponse toasts failures and folds the result
 * code into 1 or 2.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pudding.resloader.ReflectResource;

/**
 * Binds (op "0") or unbinds (op "1") the user's email with the code sent to it. The callback gets
 * 1 on success; on failure the message is toasted and the callback gets 2.
 */
public class AccountBindApi extends BaseControl {

    /**
     * The latest task, replaced on every call and kept only so the next call can cancel it.
     */
    private LoginTask task;

    public AccountBindApi(Context context) {
        super(context);
    }

    public void submitEmailBind(final String email, final String code, final String op, final ActionCallBack callBack) {
        // Finished tasks are left alone; pending or running ones get onCancel before being
        // replaced.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
        task = new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // The anonymous TypeToken subclass captures the full generic type, which
                    // erasure would otherwise lose for Gson.
                    return ApiClient.bindEmail(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), email, code, op);
                } catch (Exception e) {
                    // The original exception is dropped; only this fixed message goes on.
                    throw new RequestException("bind email fail");
                }
            }

            @Override
            public void onResponse(int resultCode, String msg, Object data) {
                if (resultCode != 1) {
                    // A null or empty server message falls back to the localized load-fail text.
                    ToastUtil.showToast(mContext, TextUtils.isEmpty(msg) ? ReflectResource.getInstance(mContext)
                            .getString("evbenia_java_tip_load_fail") : msg, Toast.LENGTH_SHORT);
                }
                if (callBack != null) {
                    // Any code other than 1, for example 0 or -1, is reported as 2. The server
                    // message is passed even on success.
                    callBack.onActionResult(resultCode == 1 ? 1 : 2, msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
