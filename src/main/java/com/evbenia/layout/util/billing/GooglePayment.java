/*
 * Runs one Google Play in-app payment through the BillingHelper callback steps. When setup
 * succeeds it stores the purchases that are still unconsumed, then launches the purchase flow. A
 * successful purchase keeps the first returned purchase, shows a loading dialog and arms a
 * three-minute timeout. Consume results are matched by purchase token: the current purchase is
 * uploaded and its result goes to the pay callback, while an earlier unconsumed purchase is only
 * uploaded. Most failures, and the timeout, end in finishPayment. Consume, upload and timeout
 * results are also written through FileCopier.saveOrder with a status code string.
 */
package com.evbenia.layout.util.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evbenia.layout.account.pay.ServerNotifier;
import com.evbenia.layout.account.pay.UploadHelper;
import com.evbenia.layout.callback.function.ActionCallBack;
import com.evbenia.layout.manager.CallBackManager;
import com.evbenia.layout.manager.DialogManager;
import com.evbenia.layout.manager.FloatWindowManager;
import com.evbenia.layout.util.FileCopier;
import com.evbenia.layout.util.ToastUtil;
import com.pudding.log.Logger;
import com.pudding.resloader.ReflectResource;

import java.util.List;

public class GooglePayment extends BillingCallback {
    /**
     * Holds the first purchase from the latest onPurchaseSuccess call. It stays null until that
     * callback gets a nonempty list. Consume callbacks whose token equals its token count as this
     * payment's purchase.
     */
    private Purchase currentPurchase;
    private List<Purchase> mPurchaseList;
    /**
     * Filled in onSetupSuccess before the purchase flow starts. Consume callbacks whose token
     * matches an entry here are handled as earlier purchases instead of the current one.
     */
    private List<Purchase> unconsumedPurchases;

    private UploadHelper uploadHelper;
    private Purchase historyPurchase;
    private ServerNotifier serverNotifier;

    /**
     * Message what 1 is the payment timeout armed in onPurchaseSuccess. It fires only if nothing
     * removed it first. It is removed in finishPayment and after the current purchase's upload
     * reports back.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                Logger.i("Google Billing：购买成功会后，长时间未响应，当失败处理！");
                //通知服务端
                serverNotifier = new ServerNotifier(activity);
                serverNotifier.notifyServer(productId, developerPayload, sku,new ActionCallBack() {
                    @Override
                    public void onActionResult(int code, Object data) {
                        if (code == 1) {
                            // The null checks let the timeout still finish the payment when no
                            // purchase was stored. An empty purchase list can leave
                            // currentPurchase null.
                            if (currentPurchase != null) {
                                FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "501");
                            }
                            Logger.i("Google Billing：长时间未响应,消耗失败:上传成功" + developerPayload);
                        } else {
                            if (currentPurchase != null) {
                                FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "502");
                            }
                            Logger.i("Google Billing：长时间未响应，消耗失败:上传失败;" + data.toString());
                        }
                        finishPayment();
                    }
                });
            }
        }
    };

    /**
     * Shared ending for failed payments. It closes the billing connection and reports onPayFailed.
     * It then drops any pending timeout so it cannot fire again later, hides the loading dialog
     * and tells the float window manager the activity has resumed.
     */
    private void finishPayment(){

        BillingHelper.endConnection();
        if (CallBackManager.getInstance().getPayCallBack() != null) {
            CallBackManager.getInstance().getPayCallBack().onPayFailed();
        }
        if (timeoutHandler != null && timeoutHandler.hasMessages(1)){
            timeoutHandler.removeMessages(1);
        }
        DialogManager.getInstance().dismissLoading();
        FloatWindowManager.getInstance().onActivityResumed(activity);
    }

    protected GooglePayment(Activity activity, String openId, String cpOrderId) {
        super(activity, openId, cpOrderId);
    }

    @Override
    public void onFail(@NonNull BillingHelper.Step step, int code, boolean isBinder,String mToken) {
        super.onFail(step, code, isBinder,mToken);
        Logger.i("Google Billing：失败回调=" + step.tag + ";;code=" + code);
        if (step.tag.equals(BillingHelper.Step.COMSUME.tag)) {
            Logger.i("Google Billing：消耗失败");

            //判断商品是否一致
            //消耗时商品token
            //第一次购买 token
            if(currentPurchase != null && mToken.equals(currentPurchase.getPurchaseToken())){
                Logger.i("Google Billing：本次消耗失败，准备通知服务端");
                //通知服务端
                serverNotifier = new ServerNotifier(activity);
                serverNotifier.notifyServer(productId, developerPayload, sku,new ActionCallBack() {
                    @Override
                    public void onActionResult(int code, Object data) {
                        if (code == 1) {
                            FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "301");
                            Logger.i("Google Billing：本次消耗失败，通知服务端成功");
                        } else {
                            FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "302");
                            Logger.i("Google Billing：本次消耗失败，通知服务端失败");
                        }
                        finishPayment();
                    }
                });
            }
            // An earlier purchase that fails to consume is only recorded, once for each matching
            // entry. finishPayment is not called here.
            if (unconsumedPurchases != null && unconsumedPurchases.size() > 0) {
                for (int i = 0; i < unconsumedPurchases.size(); i++) {
                    Purchase purchase = unconsumedPurchases.get(i);
                    if (purchase.getPurchaseToken().equals(mToken)) {
                        FileCopier.saveOrder(developerPayload, purchase.getOrderId(), purchase.getPurchaseTime(), "401");
                        Logger.i("Google Billing：二次消耗失败，不进行任何操作");
                    }
                }
            }
        } else if (step.tag.equals(BillingHelper.Step.PURCHASE.tag)) {
            Logger.i("Google Billing：购买失败");
            // Only code 7 shows this extra toast. The payment is finished either way.
            if(code == 7){
                String pay_error_a = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_error_a");
                ToastUtil.showToast(activity, pay_error_a, Toast.LENGTH_SHORT);
            }
            finishPayment();
        }else if (step.tag.equals(BillingHelper.Step.SETUP.tag)) {
            Logger.i("Google Billing：连接失败");
            String pay_connent_fail = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_connent_fail");
            ToastUtil.showToast(activity, pay_connent_fail, Toast.LENGTH_SHORT);
            finishPayment();
        }else if (step.tag.equals(BillingHelper.Step.QUERY.tag)) {
            Logger.i("Google Billing：查询失败");
            String pay_query_fail = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_query_fail");
            ToastUtil.showToast(activity, pay_query_fail, Toast.LENGTH_SHORT);
            finishPayment();
        }else {
            Logger.i("Google Billing：未知失败");
            String pay_unknow_fail = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_unknow_fail");
            ToastUtil.showToast(activity, pay_unknow_fail, Toast.LENGTH_SHORT);
            finishPayment();
        }
    }

    @Override
    public void onError(@NonNull BillingHelper.Step step, boolean isBinder) {
        super.onError(step, isBinder);
        Logger.i("Google Billing：返回异常");
        String pay_connent_fail = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_connent_fail");
        ToastUtil.showToast(activity, pay_connent_fail, Toast.LENGTH_SHORT);
        finishPayment();
    }

    @Override
    public void onConsumeSuccess(@NonNull String mToken, boolean isBinder) {
        super.onConsumeSuccess(mToken, isBinder);
        Logger.i("Google Billing：消耗成功;;mSukId=" + this.productId + ";;mOrderId=" + this.developerPayload);
        //第一次购买 token
        if(currentPurchase != null && mToken.equals(currentPurchase.getPurchaseToken())){
            Logger.i("Google Billing：本次消耗成功" + developerPayload);
            uploadHelper = new UploadHelper(activity);
            Logger.i("Google Billing：消耗成功,关闭连接");
            BillingHelper.endConnection();
            uploadHelper.upload(new ActionCallBack() {
                @Override
                public void onActionResult(int code, Object data) {
                    if (code == 1) {
                        Logger.i("Google Billing：首次消耗成功:上传成功" + developerPayload);
                        if (CallBackManager.getInstance().getPayCallBack() != null) {
                            CallBackManager.getInstance().getPayCallBack().onPaySuccess();
                        }
                        FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "101");
                    } else {
                        Logger.i("Google Billing：首次消耗成功:上传失败;" + data.toString());
                        String pay_upload_fail = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_upload_fail");
                        Toast.makeText(activity, "" + pay_upload_fail, Toast.LENGTH_LONG).show();
                        if (CallBackManager.getInstance().getPayCallBack() != null) {
                            Log.e("Google Billing","首次消耗成功:上传失败");
                            CallBackManager.getInstance().getPayCallBack().onPayFailed();
                        }
                        FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "102");
                    }

                    // Cleanup mirrors finishPayment without closing the connection again. The pay
                    // callback has already been told the result in the branch above.
                    if (timeoutHandler != null && timeoutHandler.hasMessages(1)){
                        timeoutHandler.removeMessages(1);
                    }
                    DialogManager.getInstance().dismissLoading();
                    FloatWindowManager.getInstance().onActivityResumed(activity);
                }
            },currentPurchase.getOriginalJson(),currentPurchase.getSignature(),activity.getPackageName(),productId,mToken,developerPayload,currentPurchase.getOrderId());
        }

        // Runs after the current-purchase check as well, so a token found in both places is
        // uploaded twice. One UploadHelper serves every matching history entry.
        if (unconsumedPurchases != null && unconsumedPurchases.size() > 0) {
                Logger.i("Google Billing：历史消耗成功1");
                uploadHelper = new UploadHelper(activity);
                for (int i = 0; i < unconsumedPurchases.size(); i++) {
                    final Purchase historyPurchase = unconsumedPurchases.get(i);
                    if (historyPurchase.getPurchaseToken().equals(mToken)) {
                    Logger.i("Google Billing：历史消耗成功2=" + historyPurchase.getOrderId());
                    uploadHelper.upload(new ActionCallBack() {
                        @Override
                        public void onActionResult(int code, Object data) {
                            if (code == 1) {
                                FileCopier.saveOrder(developerPayload, historyPurchase.getOrderId(), historyPurchase.getPurchaseTime(), "201");
                                Logger.i("Google Billing：二次消耗成功:上传成功" + developerPayload);
                            } else {
                                FileCopier.saveOrder(developerPayload, historyPurchase.getOrderId(), historyPurchase.getPurchaseTime(), "202");
                                Logger.i("Google Billing：二次消耗成功:上传失败;" + data.toString());
                            }
                        }
                    }, historyPurchase.getOriginalJson(), historyPurchase.getSignature(), activity.getPackageName(), productId, historyPurchase.getPurchaseToken(), historyPurchase.getDeveloperPayload(), historyPurchase.getOrderId());
                }
            }
        }
    }

    @Override
    public void onPurchaseSuccess(@NonNull List<Purchase> purchases, boolean isBinder) {
        super.onPurchaseSuccess(purchases, isBinder);
        Logger.i("Google Billing：购买成功，未消耗;;mSukId=" + this.productId + ";;mOrderId=" + this.developerPayload);

        String pay_verify_result = ReflectResource.getInstance(activity).getString("evbenia_java_google_billing_pay_verify_result");
        DialogManager.getInstance().showLoading(activity, pay_verify_result);

        mPurchaseList = purchases;
        if (mPurchaseList.size() > 0) {
            //  只处理一个购买商品信息
            currentPurchase = mPurchaseList.get(0);
            sku = currentPurchase.getOrderId();
        }

        //设置三分钟超时
        timeoutHandler.sendEmptyMessageDelayed(1,180000L);
        if (currentPurchase!=null){
            FileCopier.saveOrder(developerPayload, currentPurchase.getOrderId(), currentPurchase.getPurchaseTime(), "001");
        }
    }

    @Override
    public void onSetupSuccess(boolean isBinder) {

        super.onSetupSuccess(isBinder);
        Logger.i("Google Billing：连接服务器成功;;mSukId=" + this.productId + ";;mOrderId=" + this.developerPayload);
        // The query has to finish before launchPurchase. Consume callbacks for these earlier
        // purchases are matched against this list.
        unconsumedPurchases = BillingHelper.getInstance().queryPurchases(activity.getLocalClassName(), BillingClient.SkuType.INAPP);
        Logger.i("Google Billing：未消耗订单列表长度=" + unconsumedPurchases.size());
        Logger.i("Google Billing：前往内购1");
        BillingHelper.getInstance().launchPurchase(activity, productId, developerPayload);
    }

    @Override
    public void onSetupFinished(boolean isBinder) {
        super.onSetupFinished(isBinder);
        Logger.i("Google Billing：确认购买成功，未消耗;;mSukId=" + this.productId + ";;mOrderId=" + this.developerPayload);
        BillingHelper.endConnection();
        if (CallBackManager.getInstance().getPayCallBack() != null) {
            CallBackManager.getInstance().getPayCallBack().onPaySuccess();
        }
    }
}
