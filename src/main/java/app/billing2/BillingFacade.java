/*
 * Static entry point that stores an Activity and BillingListener in shared BillingState and
 * forwards the remaining billing calls to the BillingManager singleton. init must run first: it
 * sets the debug flag, stores the activity and listener, creates the billing client and reports an
 * event map to EventTracker. Later calls such as setSkus, queryPurchases and launchBillingFlow
 * depend on the client and activity that init stored.
 */
package app.billing2;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.appsflyer.events.EventTracker;

import app.helper.DebugUtils;

import strings.StringDecoder;

public class BillingFacade {

    public static void init(Activity activity, BillingListener listener) {
        DebugLog.setDebug(DebugUtils.isDebug(activity));

        // The activity and listener are stored before the client is created because BillingManager
        // reads both from BillingState when client callbacks arrive.
        BillingState.activity = activity;
        BillingState.listener = listener;
        BillingManager.getInstance().init(activity);

        // Anonymous ArrayMap subclass whose instance initializer adds two key-value entries before
        // the map is passed to trackMapEvent.
        ArrayMap<String, Object> eventValues = new ArrayMap<String, Object>() {
            {
                put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));


            }

        };
        EventTracker.trackMapEvent(StringDecoder.decode(new byte[]{}, ""), eventValues);
    }

    public static void onResume(Activity activity) {
        BillingManager.getInstance().onResume(activity);
    }

    public static void release(Activity activity) {
        BillingManager.getInstance().release(activity);
    }

    public static void setUserId(String userId) {
        BillingState.userId = userId;
    }

    /**
     * True only when the client exists, reports ready and both SKU detail queries have completed
     * successfully.
     */
    public static boolean isBillingInitSuccess() {

        return BillingManager.getInstance().isBillingInitSuccess();
    }

    public static void setSkus(String[] inapp, String[] shops) {
        BillingManager.getInstance().setSkus(inapp, shops);
    }

    public static void queryPurchases() {
        BillingManager.getInstance().queryPurchases();
    }

    public static void launchBillingFlow(final String sku) {
        // Posts to the UI thread of the stored activity, so init must have set
        // BillingState.activity first or this throws NullPointerException.
        BillingState.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingManager.getInstance().launchPurchaseFlow(sku);
            }
        });
    }

    public static String getSkuPrice(String sku) {
        return BillingManager.getInstance().getSkuPrice(sku);
    }

    public static String getSkuTitle(String sku) {
        return BillingManager.getInstance().getSkuTitle(sku);
    }

    public static boolean isPurchased(String sku) {
        return BillingManager.getInstance().isPurchased(sku);
    }
}
