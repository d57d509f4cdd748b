/*
 * Runs one password-reset call off the main thread and maps its result onto an ActionCallBack.
 * resetPassword first cancels any unfinished task held in the task field, then builds a
 * RequestTask. That task's doInBackground calls ApiClient, and its onResponse toasts a failure
 * before reporting. cancelTask can also be called on its own, and it only acts while the task is
 * not FINISHED.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pudding.resloader.ReflectResource;

/**
 * Sets a new password on the account bound to a phone, with the SMS code sent to that phone. The
 * callback gets 1 on success; on failure the message is toasted and the callback gets 2.
 */
public class ResetPasswordRequest extends BaseControl {

    /**
     * The one request of this instance; every resetPassword call replaces it after the earlier one
     * has been cancelled.
     */
    private RequestTask task;

    public ResetPasswordRequest(Context context) {
        super(context);
    }

    public void resetPassword(final String phone, final String code, final String areaCode, final String newPassword,
                              final ActionCallBack callBack) {
        // Cancels before the field is overwritten; otherwise the unfinished task would keep
        // running with no reference left to stop it.
        cancelTask();
        task = new RequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return ApiClient.resetPassword(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), phone, code, areaCode, newPassword);
                } catch (Exception e) {
                    // Any exception from the call becomes one RequestException with a fixed text,
                    // and the cause is dropped.
                    throw new RequestException("reset password fail");
                }
            }

            @Override
            public void onResponse(int resultCode, String msg, Object data) {
                // Only resultCode 1 counts as success. Any other value, for example 0 or 3, is
                // toasted and reported as 2. An empty server message falls back to the load-fail
                // resource string.
                if (resultCode != 1) {
                    ToastUtil.showToast(mContext, TextUtils.isEmpty(msg) ? ReflectResource.getInstance(mContext)
                            .getString("evbenia_java_tip_load_fail") : msg, Toast.LENGTH_SHORT);
                }
                if (callBack != null) {
                    callBack.onActionResult(resultCode == 1 ? 1 : 2, msg);
                }
            }
        });
        // Runs on the shared thread pool instead of the serial executor, so it does not wait
        // behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelTask() {
        // A null task means nothing was started yet, and a FINISHED one needs no cancel.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
