// Stand-in for the Unity engine's player (a whole engine, not rebuilt): a plain view that logs
// what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    static final String TAG = "UnityStandIn";

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(0xFF263238);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    private boolean log(String what) {
        Log.i(TAG, what);
        return true;
    }

    public void start() {
        log("start");
    }

    public void resume() {
        log("resume");
    }

    public void pause() {
        log("pause");
    }

    public void stop() {
        log("stop");
    }

    public void destroy() {
        log("destroy");
    }

    public void quit() {
        log("quit");
    }

    public void lowMemory() {
        log("lowMemory");
    }

    public void newIntent(Intent intent) {
        log("newIntent " + intent);
    }

    public void configurationChanged(Configuration configuration) {
        log("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        log("windowFocusChanged " + hasFocus);
    }

    /**
     * Every event counts as handled, while the real player reports whether it handled the event.
     */
    public boolean injectEvent(InputEvent event) {
        return log("injectEvent " + event.getClass().getSimpleName());
    }
}
