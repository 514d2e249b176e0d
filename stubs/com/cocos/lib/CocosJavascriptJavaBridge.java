// Stand-in for the Cocos Creator engine (a whole engine, not rebuilt): plain; it logs what the game would receive.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {

    public static int evalString(String script) {
        Log.i("CocosStandIn", "evalString " + script);
        return 0;
    }
}
