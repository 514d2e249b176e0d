/*
 * Stores its values in static fields, so one copy is shared across the whole process.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

// keeps what it is given: the game's activity, the default params and the resumed activity
public class ActivityHolder {
    private static Activity activity;
    private static Application application;
    private static Map<String, String> defaults;
    private static Activity resumed;

    public static void setGameActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static void init(Application app, Map<String, String> defaultParams) {
        application = app;
        defaults = defaultParams;
    }

    public static void onResume(Activity resumedActivity) {
        resumed = resumedActivity;
    }

    public static void onPause(Activity pausedActivity) {
        // The comparison is by identity, so a pause from some other activity leaves the stored
        // resumed activity in place.
        if (resumed == pausedActivity) {
            resumed = null;
        }
    }
}
