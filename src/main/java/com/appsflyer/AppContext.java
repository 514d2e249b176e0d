package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppContext {
    private static Context context;

    // true while the game's activity is in the foreground
    public static boolean gameInForeground = false;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
