package laya;

import com.appsflyer.plugin.AppsFlyerCallPluginApi;

import layaair.game.browser.ConchJNI;

// hands the callbacks to the Laya game as a JavaScript call of the callback's name
public class LayaCallPluginApi implements AppsFlyerCallPluginApi {

    @Override
    public boolean callPlugin(String method, String jsonData) {
        ConchJNI.RunJS(method + "(" + jsonData + ")");
        return true;
    }
}
