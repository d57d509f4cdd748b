/*
 * Loads the phone-registration promotion in a RequestTask on the thread pool, starting as soon as
 * setCallback is called. Unlike AreaListLoader it does not cancel an earlier load: the field is
 * simply overwritten and the older task keeps running. On success the ResultWrapper payload is
 * handed to the callback.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.base.RequestTask;
import com.evbenia.layout.bean.AddDataInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.google.gson.reflect.TypeToken;

/**
 * Loads the promotion shown by phone registration. The callback gets 1 with an AddDataInfo (null
 * when there is none), or 2 with the message.
 */
public class CarouselLoader extends BaseControl {

    /**
     * Only ever written; nothing in this class reads it to cancel.
     */
    private RequestTask task;

    public CarouselLoader(Context context) {
        super(context);
    }

    /** LoginDialog only hands over its callback, so this starts the load. */
    public void setCallback(final ActionCallBack callBack) {
        // Each call starts a fresh request, so calling twice delivers two callbacks.
        task = new RequestTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return ApiClient.getAdData(new TypeToken<ResultWrapper<AddDataInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    // Any failure becomes this fixed message.
                    throw new RequestException("get ad data fail");
                }
            }

            @Override
            public void onResponse(int code, String msg, Object data) {
                if (callBack != null) {
                    // The cast to ResultWrapper happens only when code is 1. getData may be null
                    // there, which the callback must accept as no promotion.
                    callBack.onActionResult(code == 1 ? 1 : 2, code == 1 ? ((ResultWrapper<?>) data).getData() : msg);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
