/*
 * Requests an email verification code in a LoginTask on the thread pool, cancelling an unfinished
 * earlier request first. The toast is shown on both success and failure. The callback receives
 * only the outcome, never a message.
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
 * Sends a code to an email, as PhoneCodeSender does to a phone: toasts the outcome, then calls
 * back 1 or 2.
 */
public class EmailCodeApi extends BaseControl {

    /**
     * The latest send task, kept so the next call can cancel it.
     */
    private LoginTask task;

    public EmailCodeApi(Context context) {
        super(context);
    }

    public void sendEmailCode(final String email, final ActionCallBack callBack) {
        // A finished task is left alone; otherwise it is cancelled before the new send starts.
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
                    return ApiClient.sendEmailCode(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), email);
                } catch (Exception e) {
                    // The cause is dropped and this fixed text is used instead.
                    throw new RequestException("get email code fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                // The ternary binds after ||. So code 1 toasts the success text and ignores the
                // server message. A failure with an empty message toasts the fail text, and a
                // failure with a message toasts that message.
                ToastUtil.showToast(mContext, code == 1 || TextUtils.isEmpty(msg) ? ReflectResource.getInstance(mContext)
                        .getString(code == 1 ? "evbenia_java_hint_sendcode_success" : "evbenia_java_hint_sendcode_fail") : msg, Toast.LENGTH_SHORT);
                if (callBack != null) {
                    // The message is always null here; callers learn only 1 or 2.
                    callBack.onActionResult(code == 1 ? 1 : 2, null);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
