/*
 * pay stores the caller's callback, cancels any running task and sends buildOrder through the
 * static request helper, which ServerNotifier and UploadHelper also use. The reply is then
 * dispatched on bank and pay method. Four bank values end with 5, Google Play fetches a product id
 * through a second request, and web methods open a page with the returned URL and head. Every
 * failure goes through fail, which toasts and reports 6. mLoginTask always holds the later of the
 * two chained requests, so release stops whichever one is running.
 */
package com.evbenia.layout.account.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evbenia.layout.activity.CardPayWeb$GenPluginActivity;
import com.evbenia.layout.activity.OverseasH5Web$GenPluginActivity;
import com.evbenia.layout.activity.WXGFWeb$GenPluginActivity;
import com.evbenia.layout.api.ApiClient;
import com.evbenia.layout.base.BaseControl;
import com.evbenia.layout.base.LoginTask;
import com.evbenia.layout.base.RequestException;
import com.evbenia.layout.bean.BuildOrderInfo;
import com.evbenia.layout.bean.PayInfoWrapper;
import com.evbenia.layout.bean.response.ResultWrapper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.callback.function.RequestCallBack;
import com.evbenia.layout.main.HXGame;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.util.DeviceInfoUtil;
import com.evbenia.layout.util.ToastUtil;
import com.evbenia.layout.util.billing.BillingHelper;
import com.pudding.resloader.ReflectResource;

import java.lang.reflect.Type;

/**
 * Places the order for one pay method on the server, then hands it on. Coin, bonus coin, mixed
 * and voucher-only payments are settled by the server's reply: 5 success, 6 fail. A web method
 * opens its pay page, which reports to the pay center itself; Google Play starts the billing
 * flow, which reports to the game itself.
 */
public class PayController extends BaseControl {

    /** Pay method ids with a page of their own; every other web method opens the H5 page. */
    private static final int WXGF_PAY = 17;
    private static final int CARD_PAY = 18;
    private static final int GOOGLE_PAY = 19;

    /** A reply whose data nobody reads. */
    static final Type ANY_REPLY = new TypeToken<ResultWrapper<Object>>() {
    }.getType();

    /** One request to the server; runs off the main thread. */
    interface Request {
        /**
         * Each implementation builds its own TypeToken, so the reply's data type is chosen per
         * call.
         */
        ResultWrapper<?> send() throws Exception;
    }

    /**
     * Holds the buildOrder task, and then the getSkuData task once googlePay starts, so release
     * cancels the current step.
     */
    private LoginTask mLoginTask;
    /**
     * The caller's callback for the end result, 5 or 6. It is called without a null check, so pay
     * must be given a callback.
     */
    private ActionCallBack mActionCallBack;

    public PayController(Context context) {
        super(context);
    }

    public void pay(final PayInfoWrapper payInfo, ActionCallBack callBack) {
        this.mActionCallBack = callBack;
        // Cancels the previous order request before a new one starts.
        release();
        mLoginTask = request(mContext, new Request() {
            public ResultWrapper<?> send() throws Exception {
                Type type = new TypeToken<ResultWrapper<BuildOrderInfo>>() {
                }.getType();
                // Numeric and boolean fields are sent as text; for example isUseVoucher becomes
                // "true" or "false".
                return ApiClient.buildOrder(type, String.valueOf(payInfo.getAmount()), payInfo.getOrder(),
                        payInfo.getServerNum(), payInfo.getServerName(), payInfo.getPlayerName(),
                        payInfo.getPlayerId(), payInfo.getExtra(), payInfo.getProductName(),
                        String.valueOf(payInfo.getPayMethod()), payInfo.getOrderSign(), payInfo.getBank(),
                        String.valueOf(payInfo.isUseVoucher()), payInfo.getDeduction(), payInfo.getVouKey(),
                        payInfo.getVouType());
            }
        }, new ActionCallBack() {
            public void onActionResult(int code, Object data) {
                if (code != 1) {
                    // A failed buildOrder passes the server message, or the load-fail text, on to
                    // fail.
                    fail(data);
                } else if ("YLSDK".equals(payInfo.getBank()) || "YLZS".equals(payInfo.getBank())
                        || "YLMIX".equals(payInfo.getBank()) || "VOUYL".equals(payInfo.getBank())) {
                    // For these four bank values the order reply itself settles the payment: code
                    // 1 becomes 5 with no data, and no page is opened.
                    mActionCallBack.onActionResult(5, null);
                } else if (payInfo.getPayMethod() == GOOGLE_PAY) {
                    // Google Play needs a second request before billing can start; the
                    // BuildOrderInfo from this reply is not used.
                    googlePay(payInfo);
                } else if (data == null || TextUtils.isEmpty(((BuildOrderInfo) data).getPayUrl())) {
                    // A web method without a pay URL cannot open a page, so it fails with the
                    // load-fail text.
                    fail(null);
                } else {
                    // Pay methods 17 and 18 have pages of their own; any other method, for example
                    // 3, opens the H5 page.
                    Class<?> page = payInfo.getPayMethod() == WXGF_PAY ? WXGFWeb$GenPluginActivity.class
                            : payInfo.getPayMethod() == CARD_PAY ? CardPayWeb$GenPluginActivity.class
                            : OverseasH5Web$GenPluginActivity.class;
                    // The page gets the URL as "html" and the header value as "head".
                    // mActionCallBack is not called on this path.
                    mContext.startActivity(new Intent(mContext, page)
                            .putExtra("html", ((BuildOrderInfo) data).getPayUrl())
                            .putExtra("head", ((BuildOrderInfo) data).getHead()));
                }
            }
        });
    }

    /**
     * The Play product for this order comes from getSkuData. The purchase runs on the game's
     * activity, and the pay center closes without a callback: GooglePayment reports the end.
     */
    private void googlePay(final PayInfoWrapper payInfo) {
        // Replaces mLoginTask with the second request, so release now cancels this one.
        mLoginTask = request(mContext, new Request() {
            public ResultWrapper<?> send() throws Exception {
                Type type = new TypeToken<ResultWrapper<String>>() {
                }.getType();
                return ApiClient.getSkuData(type, payInfo.getProductName(), String.valueOf(payInfo.getAmount()));
            }
        }, new ActionCallBack() {
            public void onActionResult(int code, Object data) {
                // A failed reply passes its message on. A success with empty data fails with the
                // load-fail text, since there is no product id to buy.
                if (code != 1 || data == null || TextUtils.isEmpty(data.toString())) {
                    fail(code != 1 ? data : null);
                    return;
                }
                // Closes the loading dialog before billing starts. The order id is passed along
                // with the product id to BillingHelper.
                DialogManager.getInstance().dismissLoading();
                BillingHelper.start(HXGame.getLoginActivity(), data.toString(), payInfo.getOrder());
                // When the controller runs inside an activity, that activity is finished once
                // billing has been started, and no 5 or 6 is reported.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    private void fail(Object message) {
        // A null message, as from a missing pay URL or product id, shows the load-fail text; the
        // callback still receives the null.
        ToastUtil.showToastShort(message == null ? loadFail(mContext) : message.toString(), mContext);
        mActionCallBack.onActionResult(6, message);
    }

    /**
     * 停止请求
     */
    public void release() {
        // Cancels only an unfinished task; the stored callback stays set.
        if (mLoginTask != null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoginTask.onCancel();
        }
    }

    private static String loadFail(Context context) {
        return ReflectResource.getInstance(context).getString("evbenia_java_tip_load_fail");
    }

    /**
     * Runs one request for the signed-in user. The callback gets (1, the reply's data) or (2, the
     * server's message, else the load-fail text).
     */
    static LoginTask request(final Context context, final Request request, final ActionCallBack callBack) {
        // Unlike UserCenterLoader, this helper neither toasts nor null-checks the callback, so
        // each caller decides what to show.
        LoginTask task = new LoginTask(context, new RequestCallBack() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public Object doInBackground() throws RequestException {
                try {
                    return request.send();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RequestException(loadFail(context));
                }
            }

            @Override
            public void onResponse(int type, String info, Object data) {
                if (type == 1) {
                    // The cast holds because doInBackground returns whatever Request.send
                    // returned.
                    callBack.onActionResult(1, ((ResultWrapper<?>) data).getData());
                } else {
                    callBack.onActionResult(2, TextUtils.isEmpty(info) ? loadFail(context) : info);
                }
            }
        });
        // executeOnExecutor needs Honeycomb; older versions use execute.
        if (DeviceInfoUtil.isHoneycombOrLater()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        // Returned so that pay and googlePay can keep it for release; ServerNotifier and
        // UploadHelper ignore it.
        return task;
    }
}
