/*
 * Binds BaseRequestTask to the plain success state and passes the context and callback through
 * unchanged; only getExpectedState differs.
 */
package com.evbenia.layout.base;

import android.content.Context;

import com.evbenia.layout.callback.function.RequestCallBack;

/**
 * The request runner without token handling; a reply succeeds with state "0".
 */
public class RequestTask extends BaseRequestTask {

    public RequestTask(Context context, RequestCallBack callBack) {
        super(context, callBack);
    }

    @Override
    public String getExpectedState() {
        return "0";
    }
}
