/*
 * Forwards a plain activity's lifecycle to the shared plugin core: onCreate runs init with a
 * call-plugin bridge and no host view, then onActivityCreated. Resume, start, pause, stop and
 * destroy each call the matching core hook after the superclass method.
 */
package com.appsflyer.plugin.laya.v1;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.appsflyer.plugin.AppsFlyerPluginCore;

import laya.LayaCallPluginApi;

public class LayaActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // null means the ad manager gets no host view; init runs before onActivityCreated, the
        // same order the Unity activities use.
        AppsFlyerPluginCore.getInstance().init(this, new LayaCallPluginApi(), null);

        AppsFlyerPluginCore.getInstance().onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerPluginCore.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppsFlyerPluginCore.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerPluginCore.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppsFlyerPluginCore.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppsFlyerPluginCore.getInstance().onActivityDestroyed(this);
    }
}
