/*
 * Holds one shared instance with one engine handle, set through setCallPluginApi. Every callback
 * goes through send, which serialises its argument with the SDK's Gson and passes the method name
 * and JSON to the handle. Calls made before the handle is set are logged and dropped.
 */
package com.appsflyer.plugin;

import android.util.Log;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;

import java.util.List;

// the callbacks to the game: each hands its name and its argument as JSON to the engine
public class GameCallbacks {
    /**
     * Used only for the warning logged when no engine handle is set.
     */
    private static final String TAG = "PluginCallbacks";
    private static final GameCallbacks instance = new GameCallbacks();
    /**
     * Replaced on each setCallPluginApi, so only the latest handle gets the callbacks; until one
     * is set, it stays null.
     */
    private AppsFlyerCallPluginApi api;

    public static GameCallbacks getInstance() {
        return instance;
    }

    public void setCallPluginApi(AppsFlyerCallPluginApi callPluginApi) {
        this.api = callPluginApi;
    }

    /**
     * The method name is passed as given, so the engine sees these exact callback names.
     */
    private void send(String method, Object argument) {
        if (api == null) {
            Log.w(TAG, "no engine to hear " + method);
            return;
        }
        // Gson serialises a String as a quoted JSON string, so ad unit "u1" arrives as "\"u1\"",
        // and a list of items as a JSON array of objects. The boolean returned by callPlugin is
        // ignored.
        api.callPlugin(method, GameSdk.getGson().toJson(argument));
    }

    /**
     * Every ad callback sends just the ad unit id.
     */
    public void onRewardedVideoAdPlayStart(String adUnitId) {
        send("onRewardedVideoAdPlayStart", adUnitId);
    }

    public void onRewardedVideoAdPlayClicked(String adUnitId) {
        send("onRewardedVideoAdPlayClicked", adUnitId);
    }

    public void onReward(String adUnitId) {
        send("onReward", adUnitId);
    }

    public void onRewardedVideoAdClosed(String adUnitId) {
        send("onRewardedVideoAdClosed", adUnitId);
    }

    public void onInterstitialAdShow(String adUnitId) {
        send("onInterstitialAdShow", adUnitId);
    }

    public void onInterstitialAdClicked(String adUnitId) {
        send("onInterstitialAdClicked", adUnitId);
    }

    public void onInterstitialAdClose(String adUnitId) {
        send("onInterstitialAdClose", adUnitId);
    }

    public void onBannerShow(String adUnitId) {
        send("onBannerShow", adUnitId);
    }

    public void onBannerClicked(String adUnitId) {
        send("onBannerClicked", adUnitId);
    }

    public void onBannerClose(String adUnitId) {
        send("onBannerClose", adUnitId);
    }

    /**
     * The item and subscription callbacks send their whole list as one JSON array, using the
     * public fields of each item.
     */
    public void onBillingIapItemDetails(List<BillingItemDetails> details) {
        send("onBillingIapItemDetails", details);
    }

    public void onBillingSubscribeItemDetails(List<BillingItemDetails> details) {
        send("onBillingSubscribeItemDetails", details);
    }

    public void onBillingIapUnconsumedItemUpdated(List<BillingIapUnconsumedItem> items) {
        send("onBillingIapUnconsumedItemUpdated", items);
    }

    public void onBillingSubscribeUpdated(List<BillingSubscriptionItem> items) {
        send("onBillingSubscribeUpdated", items);
    }

    /**
     * Sent as the JSON literal true or false.
     */
    public void onStuffTurnChanged(boolean stuffTurn) {
        send("onStuffTurnChanged", stuffTurn);
    }

    /**
     * Sent as a quoted JSON string, or as null when code is null.
     */
    public void onInviteCode(String code) {
        send("onInviteCode", code);
    }
}
