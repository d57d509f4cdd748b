/*
 * Keeps one BillingClient and one callback at a time in a singleton. start replaces any earlier
 * connection, and the setup result arrives as onSetupSuccess or onFail(SETUP). launchPurchase then
 * queries the SKU and opens the purchase flow, onPurchasesUpdated receives the outcome and
 * consumes what was bought, and queryPurchases consumes leftover INAPP purchases. Every listener
 * reposts to the main Handler, so callbacks run on the main thread in the order the billing
 * service delivered them.
 */
package com.evbenia.layout.util.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pudding.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One Google Play billing connection for one BillingCallback (GooglePayment): connect, query the
 * SKU, launch the purchase flow, and consume the new and the older unconsumed INAPP purchases.
 * Every event reaches the callback on the main thread. Without a Play Store the setup fails, and
 * the callback ends the purchase as failed.
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /** The steps a failure or error is reported for. */
    public enum Step {
        SETUP("setup"), QUERY("query"), PURCHASE("purchase"), COMSUME("consume");

        public String tag;

        Step(String tag) {
            this.tag = tag;
        }
    }

    private static BillingHelper instance;
    /**
     * This Handler runs on the main looper, and every BillingClient callback is reposted through
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BillingClient client;
    private BillingCallback callback;

    public static synchronized BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }

    /**
     * Starts one purchase of skuId for the order cpOrderId; GooglePayment reports its end to the
     * game's pay callback.
     */
    public static void start(Activity activity, String skuId, String cpOrderId) {
        getInstance().connect(activity, new GooglePayment(activity, skuId, cpOrderId));
    }

    private void connect(Activity activity, final BillingCallback cb) {
        // Any earlier client is ended first, so only one connection and one purchase listener
        // exist at a time. The callback is then replaced for everything that follows.
        endConnection();
        callback = cb;
        // enablePendingPurchases must be called before build, or the billing library refuses to
        // build the client. The helper itself is registered as the PurchasesUpdatedListener.
        client = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this)
                .enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult result) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            cb.onSetupSuccess(false);
                        } else {
                            cb.onFail(Step.SETUP, result.getResponseCode(), false, null);
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        cb.onBillingServiceDisconnected();
                    }
                });
            }
        });
    }

    public static void endConnection() {
        // The method is static, so callers can end the connection without a reference. Once client
        // is cleared, launchPurchase reports onError(QUERY) and consumeAll skips every purchase.
        if (instance != null && instance.client != null) {
            instance.client.endConnection();
            instance.client = null;
        }
    }

    /**
     * The purchases of skuType still owned (never null). INAPP ones that are paid are consumed
     * here; each result reaches the callback as onConsumeSuccess or onFail(COMSUME).
     */
    public List<Purchase> queryPurchases(String tag, String skuType) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        // When the client is absent or not ready, or the response is not OK, the list stays empty
        // rather than null.
        if (client != null && client.isReady()) {
            Purchase.PurchasesResult result = client.queryPurchases(skuType);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        Logger.i("Google Billing：queryPurchases " + tag + ";;" + purchases.size());
        // Only one-time INAPP products are consumed, so subscriptions are returned untouched.
        if (BillingClient.SkuType.INAPP.equals(skuType)) {
            consumeAll(purchases);
        }
        return purchases;
    }

    public void launchPurchase(final Activity activity, String skuId, String developerPayload) {
        // The callback is captured now, so the results of this launch reach it even if a new
        // connect replaces callback in the meantime.
        final BillingCallback cb = callback;
        if (client == null || !client.isReady()) {
            mainHandler.post(new Runnable() {
                public void run() {
                    cb.onError(Step.QUERY, false);
                }
            });
            return;
        }
        // Exactly one SKU, of type INAPP, is queried.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(skuId))
                .setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult result, final List<SkuDetails> details) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || details == null || details.isEmpty()) {
                            cb.onFail(Step.QUERY, result.getResponseCode(), false, null);
                            return;
                        }
                        cb.onQuerySuccess(BillingClient.SkuType.INAPP, details, false);
                        // The client may have been ended between the query and this post. In that
                        // case the purchase step is reported as an error.
                        if (client == null) {
                            cb.onError(Step.PURCHASE, false);
                            return;
                        }
                        // Only the first details entry is bought. A non-OK launch code ends as
                        // onFail(PURCHASE), while an OK one waits for onPurchasesUpdated.
                        BillingResult launched = client.launchBillingFlow(activity,
                                BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            cb.onFail(Step.PURCHASE, launched.getResponseCode(), false, null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
        // callback is read when the update arrives, so the update goes to whichever callback the
        // current connection holds.
        final BillingCallback cb = callback;
        mainHandler.post(new Runnable() {
            public void run() {
                // Any other response code, such as the user cancelling, or a null list becomes
                // onFail(PURCHASE).
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    cb.onPurchaseSuccess(purchases, false);
                    // Consumption starts after the success report, so the callback hears of the
                    // purchase before its onConsumeSuccess or consume failure.
                    consumeAll(purchases);
                } else {
                    cb.onFail(Step.PURCHASE, result.getResponseCode(), false, null);
                }
            }
        });
    }

    private void consumeAll(List<Purchase> purchases) {
        final BillingCallback cb = callback;
        for (Purchase purchase : purchases) {
            // Purchases that are still pending are skipped and left for a later call that finds
            // them PURCHASED.
            if (client == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // The token is captured so each posted result names its own purchase.
            final String token = purchase.getPurchaseToken();
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(final BillingResult result, String purchaseToken) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                cb.onConsumeSuccess(token, false);
                            } else {
                                // A failed consume leaves the purchase owned, so the next INAPP
                                // queryPurchases tries to consume it again.
                                cb.onFail(Step.COMSUME, result.getResponseCode(), false, token);
                            }
                        }
                    });
                }
            });
        }
    }
}
