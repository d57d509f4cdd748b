/*
 * Request steps: prepare, fetch the data or throw RequestException, then receive the code, message
 * and data.
 */
package com.evbenia.layout.callback.function;

import com.evbenia.layout.base.RequestException;

public interface RequestCallBack {

    void onPreExecute();

    Object doInBackground() throws RequestException;

    void onResponse(int code, String msg, Object data);
}
