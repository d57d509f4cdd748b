/*
 * Receives billing events tagged with BillingHelper.Step values and Play Billing purchase and SKU
 * objects, and logs each call's arguments through Logger. onSetupFinished and
 * onBillingServiceDisconnected do nothing. Any further handling comes from classes that extend
 * this one and read its protected fields.
 */
package com.evbenia.layout.util.billing;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.pudding.log.Logger;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.List;

public class BillingCallback {
    /**
     * Starts as null and is never set inside this class.
     */
    public String tag = null;
    protected Activity activity;
    protected String productId;
    protected String developerPayload;
    /**
     * Unlike the other three fields, the constructor leaves this one null.
     */
    protected String sku;

    /**
     * Stores the three arguments exactly as given, with no null checks.
     */
    public BillingCallback(Activity activity, String productId, String developerPayload) {
        // Never runs; keeps the hotfix class referenced from this class
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.activity = activity;
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    public void onFail(@NonNull BillingHelper.Step response, int pActivityRequestCode, boolean pCreateOrder, String pHttpParams) {
        // toString is called directly on response, so a null response throws here.
        Logger.i("Google Billing：onFail;;" + response.toString() + ";;" + pActivityRequestCode + ";;" + pCreateOrder + ";;" + pHttpParams);
    }

    public void onSetupFinished(boolean isSuccess) {
    }

    public void onError(@NonNull BillingHelper.Step response, boolean pCreateOrder) {
        Logger.i("Google Billing：onError;;" + response + ";;" + pCreateOrder);
    }

    public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> details, boolean pCreateOrder) {
        // Only the list size is logged, so details must not be null.
        Logger.i("Google Billing：onQuerySuccess;;" + skuType + ";;" + details.size() + ";;" + pCreateOrder);
    }

    public void onConsumeSuccess(@NonNull String purchaseToken, boolean pCreateOrder) {
        Logger.i("Google Billing：onConsumeSuccess;;" + purchaseToken + ";;" + pCreateOrder);
    }

    public void onPurchaseSuccess(@NonNull List<Purchase> pPurchases, boolean pCreateOrder) {
        // Only the purchase count is logged, so the list must not be null.
        Logger.i("Google Billing：onPurchaseSuccess;;" + pPurchases.size() + ";;" + pCreateOrder);
    }

    public void onSetupSuccess(boolean isLogin) {
        Logger.i("Google Billing：onSetupSuccess;;" + isLogin);
    }

    public void onBillingServiceDisconnected() {

    }
}
