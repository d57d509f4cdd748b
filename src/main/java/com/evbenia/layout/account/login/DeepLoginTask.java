/*
 * Runs ApiClient.deepLogin with the user name, token and device id in a RequestTask. The task is
 * kept so that a new deepLogin or cancelTask can stop it. On success the callback data is the
 * unwrapped DeepLoginResponse; on failure it is the message.
 */
package com.evbenia.layout.account.login;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.response.DeepLoginResponse;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * The second login step, on the channel's aggregate platform: signs the platform user in there
 * with the platform token. The callback gets 1 with the DeepLoginResponse, or 2 with the message.
 */
public class DeepLoginTask extends BaseControl {

    /**
     * The latest login task; it is only ever cancelled and replaced, never cleared.
     */
    private RequestTask task;

    public DeepLoginTask(Context context) {
        super(context);
    }

    public void deepLogin(final String userName, final String token, final String deviceId, final ActionCallBack callBack) {
        // Cancels before the field is overwritten, which would otherwise lose the only handle to
        // an unfinished attempt.
        cancelTask();
        task = new RequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // The TypeToken asks for a ResultWrapper of DeepLoginResponse, so getData in
                    // onResponse yields that type.
                    return ApiClient.deepLogin(new TypeToken<ResultWrapper<DeepLoginResponse>>() {
                    }.getType(), userName, token, deviceId);
                } catch (Exception e) {
                    throw new RequestException("deep login fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // The cast relies on doInBackground returning the ResultWrapper. For any code
                    // but 1 only msg is passed.
                    callBack.onActionResult(code == 1 ? 1 : 2, code == 1 ? ((ResultWrapper<?>) data).getData() : msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelTask() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
