/*
 * Singleton that owns a BillingManager2 client, receives its callbacks and records which SKUs
 * belong to the in-app and subscription types. setSkus records each list, clears that type's ready
 * flag and queries SKU details; the response sets the flag again and calls the listener's onReady
 * once both flags are true. onPurchased matches each purchase against the recorded SKU sets and
 * passes it to the listener held in BillingState. release destroys and drops the client, and init
 * creates a new one.
 */
package app.billing2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.events.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import strings.StringDecoder;

class BillingManager implements BillingManager2.BillingCallback {
    private static String TAG = "";


    static {
        // TAG is assigned in the static block after its empty initializer, so it holds the decoded
        // value before any instance logs with it.
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    private BillingManager2 billingClient;
    /**
     * Both flags start true so a type for which setSkus received no array never blocks readiness;
     * setSkus clears a flag only for a non-null array.
     */
    private boolean inAppReady = true;
    private boolean subsReady = true;
    /**
     * Entries are only added, never removed, so repeated setSkus calls accumulate SKUs, and
     * ArraySet drops duplicates.
     */
    private Set<String> inAppSkus = new ArraySet<>();
    private Set<String> subsSkus = new ArraySet<>();

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isBillingInitSuccess() {
        return billingClient != null && billingClient.isReady() &&inAppReady && subsReady;
    }

    public String getSkuPrice(String sku) {
        // Requires init to have run and release not to have run, because billingClient is used
        // here without a null check.
        return billingClient.getPrice(sku);
    }

    public String getSkuTitle(String sku) {
        return billingClient.getPriceCurrencyCode(sku);
    }

    public boolean launchPurchaseFlow(String sku) {
        return billingClient.isPurchased(sku);

    }

    public void setSkus(String[] inAppSkus, String[] shopSkus) {

        if (inAppSkus != null) {

            this.inAppSkus.addAll(Arrays.asList(inAppSkus));
            // Clearing the flag before querying keeps isBillingInitSuccess false until this type's
            // details response succeeds.
            inAppReady = false;
            querySkuDetailsAsync(StringDecoder.decode(new byte[]{}, ""), inAppSkus);
        }

        if (shopSkus != null) {
            subsSkus.addAll(Arrays.asList(shopSkus));
            subsReady = false;
            querySkuDetailsAsync(StringDecoder.decode(new byte[]{}, ""), shopSkus);
        }
    }

    private void querySkuDetailsAsync(final String skuType, String[] skus) {
        // Queries only when the client exists and its connection state is above UNSET; otherwise
        // the flag cleared in setSkus stays false and onReady is never reached from here.
        if (billingClient != null && billingClient.getConnectionState() > BillingManager2.UNSET) {
            ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));

            billingClient.querySkuDetails(skuType, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                    // Marks the queried type ready; the listener is told once both types are ready
                    if (result.getResponseCode() != 0) {
                        // On a nonzero response code only a debug line is logged and the flag
                        // stays false, yet the both-ready check below still runs.
                        DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + skuType + StringDecoder.decode(new byte[]{}, "") + result.getResponseCode() + StringDecoder.decode(new byte[]{}, "") + result.getDebugMessage());
                    } else {
                        // skuType is compared with one decoded type string; any other value,
                        // including the second type passed from setSkus, marks subscriptions
                        // ready.
                        if (TextUtils.equals(skuType, StringDecoder.decode(new byte[]{}, ""))) {
                            inAppReady = true;
                        } else {
                            subsReady = true;
                        }
                    }
                    // Example: with both arrays given, the first successful response sets one flag
                    // while the other is still false, so onReady fires only on the second; with
                    // only in-app SKUs given, subsReady is already true and the single response
                    // fires it.
                    if (inAppReady && subsReady) {
                        BillingState.listener.onReady();
                    }
                }
            });
        }
    }

    @Override
    public void onConsumed(String token, int resultCode) {
        // Only logs the token and result code; no listener method is called for a consume.
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + token + StringDecoder.decode(new byte[]{}, "") + resultCode);
    }

    @Override
    public void onPurchased(Purchase purchase) {
        DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, "") + purchase.toString());

        // A purchase without a SKU is dropped before any set lookup or listener call.
        if (purchase.getSku() == null) {
            return;
        }
        // The subscription branch needs both the client's subscription check and membership in
        // subsSkus; a subscription purchase whose SKU is missing from subsSkus falls through to
        // the in-app check.
        if (billingClient.isSubscription(purchase) && subsSkus.contains(purchase.getSku())) {

            EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);

            String payload = "";

            // Parses the original JSON and adds a field holding the app package name; if that
            // fails, the stack trace is printed and an empty payload is still sent.
            try {
                JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                jsonObject.put(StringDecoder.decode(new byte[]{}, ""), BillingState.activity.getPackageName());
                payload = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            BillingState.listener.onPurchaseJson(payload);
        } else {
            // A purchase whose SKU is in neither set reaches no listener call.
            if (inAppSkus.contains(purchase.getSku())) {
                EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                BillingState.listener.onPurchase(purchase.getOriginalJson(), purchase.getSignature());
            }
        }

    }

    @Override
    public void onResponseCode(int code) {
        // Forwards each response code unchanged to the listener's onError.
        BillingState.listener.onError(code);
    }

    public void queryPurchases() {
        // Runs only when the connection state is exactly 0, then issues two asynchronous purchase
        // queries, each with a decoded type string.
        if (billingClient != null && billingClient.getConnectionState() == 0) {
            billingClient.queryPurchasesAsync(StringDecoder.decode(new byte[]{}, ""));
            billingClient.queryPurchasesAsync(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void init(Activity activity) {
        // Passes this as the callback target, so client events arrive in onPurchased, onConsumed,
        // onResponseCode and onReady.
        billingClient = new BillingManager2(activity, this);
    }

    public void onResume(Activity activity) {

    }

    public void release(Activity activity) {
        if (billingClient != null) {
            // Destroys and then nulls the client, so the methods that null-check it afterwards
            // report not ready or not purchased.
            billingClient.destroy();
            billingClient = null;
        }
    }

    public boolean isPurchased(String sku) {

        // False when the client is absent; otherwise the answer comes from the client's
        // subscription SKU check.
        return billingClient != null && billingClient.isSubscriptionSku(sku);
    }

    @Override
    public void onReady() {
    }


    /**
     * The holder defers creating the singleton until getInstance first touches it, and JVM class
     * initialization ensures it is created once.
     */
    private static final class InstanceHolder {
        static final BillingManager INSTANCE = new BillingManager();
    }
}
