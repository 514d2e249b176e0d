package com.appsflyer.events;

import android.content.Context;
import android.content.SharedPreferences;

// the events' string preferences
public class h_2 {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("events", Context.MODE_PRIVATE);
    }

    public static String d(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void c(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
