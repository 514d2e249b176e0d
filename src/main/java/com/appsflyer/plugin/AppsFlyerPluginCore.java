/*
 * A single shared instance receives an activity's lifecycle callbacks and passes each one on to
 * the analytics, attribution, billing, ads and event-bus components. init must run first: it
 * registers the call-plugin bridge, stores the activity, sets activityInitSuccess and starts the
 * ad manager with the host view. Resume and pause flip the shared AppContext.gameInForeground
 * flag, post a bus event and then call each component in a fixed order. The first resume also
 * tries once to show a splash.
 */
package com.appsflyer.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.Attribution;
import com.appsflyer.ActivityHolder;
import com.appsflyer.Analytics;
import com.appsflyer.AppContext;

import ads.AdManager;
import app.billing.BillingManager;
import strings.StringDecoder;
import eventbus.EventBus;
import eventbus.EventType;
import app.billing2.BillingFacade;
import splash.SplashHelper;

public class AppsFlyerPluginCore {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * these fields.
     */
    private static AppsFlyerPluginCore INSTANCE = new AppsFlyerPluginCore();

    private AppsFlyerPluginCore() {
    }

    public static AppsFlyerPluginCore getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the activity from the latest init call; the lifecycle hooks receive their activity as
     * a parameter instead.
     */
    public Activity activity = null;
    public boolean activityInitSuccess = false;
    /**
     * Guards the single splash attempt in onActivityResumed and is never cleared, so a later
     * resume, even of a new activity, shows no splash.
     */
    private boolean splashIsShowed = false;
    public interface EventCallback {
        void onEvent(final String eventName, final String eventValues);
    }
    public boolean gameInitSuccess = false;

    /**
     * unityPlayer may be null, as the non-Unity activity passes; it goes to AdManager unchanged,
     * after the bridge is registered.
     */
    public void init(final Activity activity, final AppsFlyerCallPluginApi callPluginApi, final ViewGroup unityPlayer) {

        GameCallbacks.getInstance().setCallPluginApi(callPluginApi);

        this.activity = activity;

        this.activityInitSuccess = true;

        AdManager.getInstance().init(activity, unityPlayer);
    }

    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {
        BillingManager.getInstance().attach(activity);
    }

    public void onActivityResumed(@NonNull final Activity activity) {

        // Shared visibility flag for other components; cleared again in onActivityPaused.
        AppContext.gameInForeground = true;

        // Posted with no payload before the individual components are told.
        EventBus.getInstance().post(EventType.ACTIVITY_RESUMED, null);

        Analytics.onResume(activity);

        Attribution.onResume();

        BillingFacade.onResume(activity);

        ActivityHolder.onResume(activity);

        // Logs the simple class name of the resumed activity.
        Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + activity.getClass().getSimpleName());

        // The splash is attempted only once, even when showing it fails.
        if (!this.splashIsShowed) {
            try {
                // The splash goes into the window's content view; an exception is printed and not
                // rethrown, so the flag is still set and billing still resumes.
                SplashHelper.getInstance().show(activity, (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content));
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.splashIsShowed = true;
        }

        // The billing manager resumes last, after the splash attempt.
        BillingManager.getInstance().onResume(activity);
    }

    public void onActivityPaused(@NonNull final Activity activity) {

        // Cleared before any pause hook runs, mirroring the resume order.
        AppContext.gameInForeground = false;

        EventBus.getInstance().post(EventType.ACTIVITY_PAUSED, null);

        Analytics.onPause(activity);

        Attribution.onPause();

        ActivityHolder.onPause(activity);

        BillingManager.getInstance().onPause(activity);
    }

    /**
     * Called by every activity's onStart but does nothing here.
     */
    public void onActivityStarted(@NonNull final Activity activity) {

    }

    public void onActivityStopped(@NonNull final Activity activity) {

    }

    /**
     * Only the billing facade is released for the destroyed activity.
     */
    public void onActivityDestroyed(@NonNull final Activity activity) {
        BillingFacade.release(activity);
    }

    public void onActivityResult(@NonNull final Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
