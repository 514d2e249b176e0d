// Stand-in for the Cocos2d-x engine (a whole engine, not rebuilt): plain; it logs what the game would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("Cocos2dxStandIn", "evalString " + script);
        return 0;
    }
}
