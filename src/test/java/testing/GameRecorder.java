package testing;

import com.appsflyer.plugin.AppsFlyerCallPluginApi;

import java.util.ArrayList;
import java.util.List;

// the game's side of the engine callback: records each callback as "name json"
public class GameRecorder implements AppsFlyerCallPluginApi {
    public final List<String> calls = new ArrayList<>();

    @Override
    public boolean callPlugin(String method, String jsonData) {
        calls.add(method + " " + jsonData);
        return true;
    }
}
