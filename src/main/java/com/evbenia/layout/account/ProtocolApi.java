/*
 * Records a terms-acceptance status for a user in a LoginTask on the thread pool. No task
 * reference is kept, so calls are independent and cannot be cancelled. A failure is toasted before
 * the callback hears 2 with the server message.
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
 * Records that the user accepted the top-up service terms. The callback gets 1 on success; on
 * failure the message is toasted and the callback gets 2.
 */
public class ProtocolApi extends BaseControl {

    public ProtocolApi(Context context) {
        super(context);
    }

    public void submitProtocolStatus(final ActionCallBack callBack, final String userName, final String status) {
        // A new task per call; nothing stops two submissions from overlapping.
        new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // userName and status are passed unchanged; this class puts no limit on the
                    // status values.
                    return ApiClient.submitProtocolStatus(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), userName, status);
                } catch (Exception e) {
                    // The cause is dropped in favour of this fixed message.
                    throw new RequestException("submit protocol status fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (code != 1) {
                    // A null or empty message falls back to the localized load-fail text.
                    ToastUtil.showToast(mContext, TextUtils.isEmpty(msg) ? ReflectResource.getInstance(mContext)
                            .getString("evbenia_java_tip_load_fail") : msg, Toast.LENGTH_SHORT);
                }
                if (callBack != null) {
                    // Code 1 gives 1 and any other code gives 2; the callback may be null.
                    callBack.onActionResult(code == 1 ? 1 : 2, msg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
