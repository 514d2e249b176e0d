/*
 * Reads and writes strings in one private preferences file named "events".
 */
package com.appsflyer.events;

import android.content.Context;
import android.content.SharedPreferences;

// the events' string preferences
public class EventPrefs {

    private static SharedPreferences prefs(Context context) {
        // Every getString and putString shares this one file, so keys must not clash across
        // callers.
        return context.getSharedPreferences("events", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
