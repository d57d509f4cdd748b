/*
 * Sends the order's fields to ApiClient.preCreateOrder in a LoginTask, using the thread pool where
 * available. The reply is parsed as ResultWrapper<PreOrderInfo>. onResponse accepts it only when
 * code is 1 and the payload is present. Every other outcome is toasted and reported as 2 with
 * null.
 */
package com.evbenia.layout.account;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.PayOrderInfo;
import com.evbenia.layout.bean.PreOrderInfo;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

/**
 * Sends the game's order to the pay server before the pay center opens. The callback gets 1 with
 * the server's PreOrderInfo (pay methods, vouchers, balances), or 2 after the failure is toasted.
 */
public class PreOrderRequest extends BaseControl {

    public PreOrderRequest(Context context) {
        super(context);
    }

    public void preCreateOrder(final PayOrderInfo order, final ActionCallBack callBack) {
        // A local task that is never stored, so a pre-order cannot be cancelled and repeated calls
        // run side by side.
        LoginTask task = new LoginTask(mContext, new RequestCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                Type type = new TypeToken<ResultWrapper<PreOrderInfo>>() {
                }.getType();
                try {
                    // The amount is sent as its String.valueOf text; every other field goes
                    // through as the order returns it.
                    return ApiClient.preCreateOrder(type, order.getProductName(),
                            String.valueOf(order.getAmount()), order.getOrder(), order.getOrderSign(),
                            order.getServerNum(), order.getServerName(), order.getPlayerName(),
                            order.getPlayerId(), order.getExtra());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the account requests, the failure text is the localized load-fail
                    // string, and the stack trace is printed first.
                    throw new RequestException(ReflectResource.getInstance(mContext).getString("evbenia_java_tip_load_fail"));
                }
            }

            @Override
            public void onResponse(int type, String info, Object data) {
                // Code 1 with null data counts as failure, so the callback never receives 1 with a
                // null payload.
                if (type == 1 && ((ResultWrapper) data).getData() != null) {
                    // callBack must not be null; both branches call it without a check.
                    callBack.onActionResult(1, ((ResultWrapper) data).getData());
                } else {
                    // A null or empty message falls back to the localized load-fail text.
                    ToastUtil.showToast(mContext, TextUtils.isEmpty(info) ? ReflectResource.getInstance(mContext)
                            .getString("evbenia_java_tip_load_fail") : info, Toast.LENGTH_SHORT);
                    callBack.onActionResult(2, null);
                }
            }
        });
        // executeOnExecutor exists from API 11 onward; older devices fall back to execute().
        if (DeviceInfoUtil.isHoneycombOrLater()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
