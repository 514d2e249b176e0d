/*
 * Forwards an engine call to the Cocos JavaScript runtime. callEngine refuses while the plugin
 * core reports that the game is not initialised. Otherwise it wraps the method name and JSON
 * payload into a script string and queues its evaluation on the Cocos game thread, but only when
 * the core's activity is a CocosActivity.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.EngineBridge;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import strings.StringDecoder;

public class CocosBridge extends EngineBridge {

    private final String tagName = StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean callEngine(final String method, final String jsonData) {
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        final String script = StringDecoder.decode(new byte[]{}, "") + method + StringDecoder.decode(new byte[]{}, "") +jsonData+ StringDecoder.decode(new byte[]{}, "");
        if (AppsFlyerPluginCore.getInstance().activity instanceof CocosActivity) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(script);
                }
            });
            // True means the script was queued, not that it has run or succeeded.
            return true;
        }
        return false;
    }
}
