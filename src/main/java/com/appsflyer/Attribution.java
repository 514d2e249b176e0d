/*
 * Wraps the Adjust SDK. It holds a listener that init passes to the SDK config and an
 * event-name-to-token map that decides which events get tracked. Call the setters before the
 * matching work: the listener before init, and the tokens before any trackEvent or trackRevenue.
 */
package com.appsflyer;

import android.app.Application;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;

import java.util.HashMap;
import java.util.Map;

// attribution: tracks the events whose tokens the server config gives
public class Attribution {
    /**
     * Read only inside init, so a listener set after init is never handed to Adjust.
     */
    private static OnAttributionChangedListener attributionListener;
    /**
     * Starts empty, so every track call is dropped until setEventTokens supplies tokens.
     */
    private static Map<String, String> eventTokens = new HashMap<>();

    public static void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionListener = listener;
    }

    /**
     * Always configures the production environment.
     */
    public static void init(Application application, String token) {
        AdjustConfig config = new AdjustConfig(application, token, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(attributionListener);
        Adjust.onCreate(config);
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void onPause() {
        Adjust.onPause();
    }

    // event name to event token, from the server config's params
    public static void setEventTokens(Map<String, String> tokens) {
        // Takes a copy, so later changes to the caller's map have no effect here; each call
        // replaces all earlier tokens.
        eventTokens = new HashMap<>(tokens);
    }

    /**
     * Names with no token, or with an empty one, are skipped without any error.
     */
    public static void trackEvent(String eventName) {
        String token = eventTokens.get(eventName);
        if (!TextUtils.isEmpty(token)) {
            Adjust.trackEvent(new AdjustEvent(token));
        }
    }

    /**
     * Attaches the revenue, currency and order id to the event. For example, eventName "purchase"
     * mapped to token "abc" sends one Adjust event "abc" carrying these values.
     */
    public static void trackRevenue(String eventName, double revenue, String currency, String orderId) {
        String token = eventTokens.get(eventName);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }

    // the attribution id, "" before there is one
    public static String getAttributionId() {
        // Returns "" both while Adjust has no attribution yet and when the attribution has no
        // adid.
        AdjustAttribution attribution = Adjust.getAttribution();
        return attribution == null || attribution.adid == null ? "" : attribution.adid;
    }
}
