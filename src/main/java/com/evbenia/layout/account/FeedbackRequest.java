/*
 * Submits a feedback entry in a LoginTask on the thread pool. Picture URLs are collected into a
 * list before the task starts and joined with commas when it runs. A new submission cancels an
 * unfinished earlier one. The callback gets 1 or 2 with the server message; nothing is toasted.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.PictrueInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Submits a feedback with the URLs of its uploaded pictures. The callback gets 1, or 2 with the
 * message.
 */
public class FeedbackRequest extends BaseControl {

    private LoginTask task;

    public FeedbackRequest(Context context) {
        super(context);
    }

    public void submit(final String type, final String content, ArrayList<PictrueInfo> pics, final String server,
                       final String roleName, final String email, final ActionCallBack callBack) {
        // pics must not be null, since the loop iterates it directly. An empty list yields an
        // empty joined string.
        final ArrayList<String> urls = new ArrayList<String>();
        for (PictrueInfo pic : pics) {
            urls.add(pic.getUrl());
        }
        // Runs after the URLs are gathered, so a null pics list throws before the earlier task is
        // cancelled.
        cancel();
        task = new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // Pictures with URLs a and b are sent as "a,b", in list order.
                    return ApiClient.addFeedback(new TypeToken<ResultWrapper<String>>() {
                    }.getType(), type, content, TextUtils.join(",", urls), server, roleName, email);
                } catch (Exception e) {
                    // Every failure becomes this fixed message.
                    throw new RequestException("add feedback fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // Code 1 gives 1; any other code gives 2, with the message passed through.
                    callBack.onActionResult(code == 1 ? 1 : 2, msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        // Does nothing when no submission exists or the last one has finished.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
