/*
 * Forwards app start and activity resume and pause to the Umeng analytics SDK.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

// analytics
public class Analytics {

    /**
     * Initialises Umeng as a phone, with the given app key and empty strings for the channel and
     * push secret.
     */
    public static void init(Application application, String key) {
        UMConfigure.init(application, key, "", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
