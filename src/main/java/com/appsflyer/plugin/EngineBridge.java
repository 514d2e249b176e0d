package com.appsflyer.plugin;

// an engine callback that an engine bridge implements through callEngine
public abstract class EngineBridge implements AppsFlyerCallPluginApi {

    @Override
    public boolean callPlugin(String method, String jsonData) {
        return callEngine(method, jsonData);
    }

    protected abstract boolean callEngine(String method, String jsonData);
}
