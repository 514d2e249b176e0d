// Stand-in for the Laya engine's native runtime (a whole engine, not rebuilt): plain; it logs
// the JavaScript the game would run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {

    public static void RunJS(String script) {
        Log.i("LayaStandIn", "RunJS " + script);
    }
}
