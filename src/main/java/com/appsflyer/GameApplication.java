package com.appsflyer;

import android.app.Application;
import android.util.Log;

// the start: the host application initialises the SDK
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GameSdk.init(this, false);
        Log.i("GameApplication", "GameSdk.init done");
    }
}
