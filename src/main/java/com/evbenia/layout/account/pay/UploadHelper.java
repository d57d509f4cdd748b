/*
 * Hands the purchase fields to ApiClient.googlePayCallback through PayController.request, with the
 * reply typed as ANY_REPLY since its data is not read. No task is kept, so the upload runs to its
 * end once started.
 */
package com.evbenia.layout.account.pay;

import android.app.Activity;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;

/**
 * Sends a consumed Google purchase to the server, which checks it and delivers the order. The
 * callback gets 1 on success, else 2 with a message.
 */
public class UploadHelper extends BaseControl {

    public UploadHelper(Activity activity) {
        super(activity);
    }

    public void upload(ActionCallBack callBack, final String originalJson, final String signature,
                       final String packageName, final String skuId, final String purchaseToken,
                       final String developerPayload, final String orderId) {
        // callBack is passed on unchanged; request calls it without a null check on every outcome,
        // with 1 or 2.
        PayController.request(mContext, new PayController.Request() {
            public ResultWrapper<?> send() throws Exception {
                return ApiClient.googlePayCallback(PayController.ANY_REPLY, originalJson, signature, packageName,
                        skuId, purchaseToken, developerPayload, orderId);
            }
        }, callBack);
    }
}
