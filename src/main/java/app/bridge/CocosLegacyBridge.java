/*
 * Runs the same engine-call path for the older cocos2d-x runtime. Once the plugin core reports the
 * game initialised, the method name and JSON payload are spliced into a script that is evaluated
 * on the activity's GL thread, provided the core's activity is a Cocos2dxActivity.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.EngineBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import strings.StringDecoder;

public class CocosLegacyBridge extends EngineBridge {

	private final String tagName = StringDecoder.decode(new byte[]{}, "");

	@Override
	protected boolean callEngine(final String method, final String jsonData) {
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return false;
        }
        final String script = StringDecoder.decode(new byte[]{}, "") + method + StringDecoder.decode(new byte[]{}, "") + jsonData + StringDecoder.decode(new byte[]{}, "");
        // Any other activity type returns false, so the caller can tell nothing was queued.
        if (AppsFlyerPluginCore.getInstance().activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) AppsFlyerPluginCore.getInstance().activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
            return true;
        }
        return false;
    }
}
