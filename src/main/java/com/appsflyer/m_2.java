package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class m_2 {
    private static Context context;

    // true while the game's activity is in the foreground
    public static boolean SQ = false;

    public static void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context mL() {
        return context;
    }
}
