// Stand-in for Adjust (ad attribution, not rebuilt): plain, called members only.
// It logs what it tracks, and attributes the install at the first session (a resume after onCreate).
package com.adjust.sdk;

import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "AdjustStandIn";
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "started in " + adjustConfig.environment + " with app token '" + adjustConfig.appToken + "'");
    }

    public static void onResume() {
        Log.i(TAG, "session resumed");
        if (config != null && attribution == null) {
            attribution = new AdjustAttribution();
            attribution.adid = UUID.randomUUID().toString();
            if (config.attributionListener != null) {
                config.attributionListener.onAttributionChanged(attribution);
            }
        }
    }

    public static void onPause() {
        Log.i(TAG, "session paused");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.eventToken + (event.revenue == null ? ""
                : " revenue " + event.revenue + " " + event.currency + " order " + event.orderId));
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }
}
