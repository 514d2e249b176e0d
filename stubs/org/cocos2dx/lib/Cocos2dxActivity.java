// Stand-in for the Cocos2d-x engine (a whole engine, not rebuilt): plain; it logs what the game would receive.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    // the stand-in's GL thread is the main thread
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
