/*
 * Sends each callback to the Unity object "GameSdk" as a message, with the callback's name as the
 * method and its JSON as the one string argument. It always returns true, because UnitySendMessage
 * returns nothing.
 */
package unity;

import com.appsflyer.plugin.AppsFlyerCallPluginApi;
import com.unity3d.player.UnityPlayer;

// hands the callbacks to the Unity game's object
public class PluginCallbacks implements AppsFlyerCallPluginApi {
    private static final String GAME_OBJECT = "GameSdk";

    @Override
    public boolean callPlugin(String method, String jsonData) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, jsonData);
        return true;
    }
}
