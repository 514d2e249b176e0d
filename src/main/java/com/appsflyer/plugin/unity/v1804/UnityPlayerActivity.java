/*
 * Hosts a Unity player as the activity's whole content and forwards lifecycle, memory,
 * configuration, focus and input events to it, then notifies the plugin core. onCreate first drops
 * a duplicate launch, passes the command-line extra through updateUnityCommandLineArguments,
 * creates the player and then calls the core's init and onActivityCreated. Each lifecycle override
 * calls super first, then the player, then the core.
 */
package com.appsflyer.plugin.unity.v1804;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.unity3d.player.UnityPlayer;

import strings.StringDecoder;
import unity.PluginCallbacks;

public class UnityPlayerActivity extends Activity {
    /**
     * Stays null when onCreate returns early for a duplicate launch; the lifecycle hooks check for
     * null before using it.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        // Has to be requested before setContentView installs the player view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Not the task root and the existing task was brought to front: close this duplicate.
        if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Logs an error, then finishes without creating the player or calling the core.
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            finish();
            return;
        }
        String cmdLine = getIntent().getStringExtra(StringDecoder.decode(new byte[]{}, ""));
        // The extra is rewritten in the intent before the player is constructed; a missing extra
        // is passed on as null.
        getIntent().putExtra(StringDecoder.decode(new byte[]{}, ""), updateUnityCommandLineArguments(cmdLine));
        this.mUnityPlayer = new UnityPlayer(this);
        setContentView(this.mUnityPlayer);
        // Focus goes to the player view so key events reach it.
        this.mUnityPlayer.requestFocus();

        // The player doubles as the host view handed to the ad manager.
        AppsFlyerPluginCore.getInstance().init(this, new PluginCallbacks(), this.mUnityPlayer);

        AppsFlyerPluginCore.getInstance().onActivityCreated(this, bundle);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the stored intent is replaced; the player is not told of the new one.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {

        // Any exception from teardown is swallowed, so onDestroy never throws.
        try {

            if (this.mUnityPlayer != null) {
                try {
                    this.mUnityPlayer.destroy();
                } catch (final Exception e) {
                    try {
                        // Fallback when destroy throws; a failure here is ignored too.
                        this.mUnityPlayer.quit();
                    } catch (final Exception e1) {
                        // ignore
                    }
                }
            }

            // Runs after the player is torn down; if it throws, the core's destroy hook is
            // skipped.
            super.onDestroy();

            AppsFlyerPluginCore.getInstance().onActivityDestroyed(this);
        } catch (final Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mUnityPlayer != null) {
            // Player pauses before the core's pause hook runs.
            this.mUnityPlayer.pause();
        }

        AppsFlyerPluginCore.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.resume();
        }

        AppsFlyerPluginCore.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.mUnityPlayer != null) {
            // Player starts before the core's start hook.
            this.mUnityPlayer.start();
        }

        AppsFlyerPluginCore.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.stop();
        }

        AppsFlyerPluginCore.getInstance().onActivityStopped(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical trim level reaches the player; every other level is handled by the
        // superclass alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL && this.mUnityPlayer != null) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.configurationChanged(configuration);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // Only ACTION_MULTIPLE goes straight to the player here; other keys take normal
            // dispatch and reach onKeyDown or onKeyUp.
            return this.mUnityPlayer.injectEvent(keyEvent);
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // The player's return value decides whether the event counts as consumed.
        return this.mUnityPlayer.injectEvent(keyEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return this.mUnityPlayer.injectEvent(keyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touch events go to the player, which reports whether it consumed them.
        return this.mUnityPlayer.injectEvent(motionEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return this.mUnityPlayer.injectEvent(motionEvent);
    }

    /**
     * Returns the argument unchanged; a subclass can override it to rewrite the command line
     * before the player starts.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
