package com.appsflyer.plugin;

// the engine callback: hands a callback's name and its JSON to the game
public interface AppsFlyerCallPluginApi {

    boolean callPlugin(String method, String jsonData);
}
