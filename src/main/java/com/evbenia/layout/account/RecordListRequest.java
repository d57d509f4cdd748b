/*
 * Fetches one page of feedback records in a LoginTask on the thread pool. A new request cancels an
 * unfinished earlier one, so a fast page change leaves only the newest request running. On success
 * the ResultWrapper payload is handed to the callback; on failure the server message is.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.RecordInfoList;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * Loads one page of the user's feedback records: type "0" all, "1" replied, "2" unanswered; order
 * "1" newest first, "0" oldest first. The callback gets 1 with a RecordInfoList, or 2 with the
 * message.
 */
public class RecordListRequest extends BaseControl {

    /**
     * The latest page request, kept for cancelTask.
     */
    private LoginTask task;

    public RecordListRequest(Context context) {
        super(context);
    }

    public void requestRecordList(final String page, final String pageSize, final String type, final String order,
                                  final ActionCallBack callBack) {
        // Cancelling first keeps one instance from fetching two pages at once.
        cancelTask();
        task = new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    // All four values are strings and reach ApiClient.getFeedbackList unchanged.
                    return ApiClient.getFeedbackList(new TypeToken<ResultWrapper<RecordInfoList>>() {
                    }.getType(), page, pageSize, type, order);
                } catch (Exception e) {
                    // Any failure becomes this fixed message.
                    throw new RequestException("get feedback list fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // The data is cast to ResultWrapper only when code is 1, and its payload, not
                    // the wrapper, is passed on.
                    callBack.onActionResult(code == 1 ? 1 : 2, code == 1 ? ((ResultWrapper<?>) data).getData() : msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelTask() {
        // Does nothing before the first request or after the last one finished.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
