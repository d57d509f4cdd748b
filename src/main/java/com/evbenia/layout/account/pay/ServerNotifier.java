/*
 * Sends the sku, the game order id and the Google order id through ApiClient.billingError, using
 * PayController's shared request helper. The reply is typed as ANY_REPLY because only the code
 * matters. The returned task is not kept, so the report cannot be cancelled once started.
 */
package com.evbenia.layout.account.pay;

import android.app.Activity;

import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;

/**
 * Tells the server about a Google order that was paid but not consumed in time, or whose consume
 * failed. googleOrderId is null when no purchase came back. The callback gets 1 on success, else
 * 2 with a message.
 */
public class ServerNotifier extends BaseControl {

    public ServerNotifier(Activity activity) {
        super(activity);
    }

    public void notifyServer(final String skuId, final String cpOrderId, final String googleOrderId,
                             ActionCallBack callBack) {
        // callBack is passed straight through; request calls it without a null check on every
        // result.
        PayController.request(mContext, new PayController.Request() {
            public ResultWrapper<?> send() throws Exception {
                return ApiClient.billingError(PayController.ANY_REPLY, skuId, cpOrderId, googleOrderId);
            }
        }, callBack);
    }
}
