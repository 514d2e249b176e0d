package com.appsflyer.plugin;

// an engine callback that an engine bridge implements through h
public abstract class c_2 implements AppsFlyerCallPluginApi {

    @Override
    public boolean callPlugin(String method, String jsonData) {
        return h(method, jsonData);
    }

    protected abstract boolean h(String method, String jsonData);
}
