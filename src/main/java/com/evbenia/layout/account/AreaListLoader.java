/*
 * Fetches the calling-code list with a RequestTask on the thread pool. Each load first cancels an
 * unfinished earlier one. On success onResponse unwraps the ResultWrapper, so callers receive the
 * list itself rather than the wrapper.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.AreaListInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Loads the country calling codes. The callback gets 1 with an ArrayList of AreaListInfo, or 2
 * with the message.
 */
public class AreaListLoader extends BaseControl {

    /**
     * The latest load, kept so cancelTask and the next load can reach it.
     */
    private RequestTask task;

    public AreaListLoader(Context context) {
        super(context);
    }

    /** LoginDialog only hands over its callback, so this starts the load too. */
    public void setCallback(ActionCallBack callBack) {
        load(callBack);
    }

    public void load(final ActionCallBack callBack) {
        // An unfinished earlier load is cancelled before the new one starts, so one instance keeps
        // at most one load outstanding.
        cancelTask();
        task = new RequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return ApiClient.getAreaList(new TypeToken<ResultWrapper<ArrayList<AreaListInfo>>>() {
                    }.getType());
                } catch (Exception e) {
                    // Any failure in the request or in parsing becomes this fixed message.
                    throw new RequestException("get area list fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // When code is 1 the data is cast to ResultWrapper and its payload is passed
                    // on. Otherwise the message goes to the callback with result 2.
                    callBack.onActionResult(code == 1 ? 1 : 2, code == 1 ? ((ResultWrapper<?>) data).getData() : msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelTask() {
        // Does nothing before the first load or after a load has finished.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.onCancel();
        }
    }
}
