// Stand-in for Google Play Billing (the billing service is not served): plain, called members only.
// It answers unpaid: it offers no product and owns no purchase, and a purchase flow ends unpaid,
// unless a test's own call stocks a product (stock) or pays the next flow (payNextFlow).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNextFlow = false;
    private static int orders = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // a test's own call: the store offers this product
    public static void stock(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    // a test's own call: the next purchase flow is paid
    public static void payNextFlow() {
        payNextFlow = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult ok() {
        return BillingResult.of(OK, "");
    }

    /**
     * The real client connects to the Play service and calls back later; here the listener is
     * called at once, on the calling thread, always with OK.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature is reported as supported, whatever the device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(ok(), found);
    }

    /**
     * The real flow opens Google Play's purchase screen; here the listener hears the outcome
     * before this method returns.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!payNextFlow) {
            Log.i(TAG, "purchase flow for " + sku + " ends unpaid");
            listener.onPurchasesUpdated(BillingResult.of(USER_CANCELED, "not paid"), null);
            return ok();
        }
        payNextFlow = false;
        orders++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + orders)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PURCHASED)
                    .put("purchaseToken", "token-" + orders);
            Purchase purchase = new Purchase(json.toString(), "signature-" + orders);
            owned.put(purchase.getPurchaseToken(), purchase);
            Log.i(TAG, "purchase flow for " + sku + " paid");
            listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean wasOwned = owned.remove(params.purchaseToken) != null;
        responseListener.onConsumeResponse(wasOwned ? ok() : BillingResult.of(ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean isOwned = owned.containsKey(params.purchaseToken);
        responseListener.onAcknowledgePurchaseResponse(isOwned ? ok() : BillingResult.of(ITEM_NOT_OWNED, "not owned"));
    }

    /**
     * skuType is ignored: in-app and subscription queries both get every owned purchase.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ok(), new ArrayList<>(owned.values()));
    }

    /**
     * skuType is ignored. Unlike the real history, which keeps consumed purchases, only those
     * still owned are listed.
     */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
        }
        responseListener.onPurchaseHistoryResponse(ok(), records);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
