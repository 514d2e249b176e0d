// Stand-in for the Cocos Creator engine (a whole engine, not rebuilt): plain; it logs what the game would receive.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    // the stand-in's game thread is the main thread
    private static final Handler gameThread = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        gameThread.post(runnable);
    }
}
