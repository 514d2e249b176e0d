/*
 * Sends debug and verbose messages straight to Android's log, with no debug switch.
 */
package com.appsflyer;

import android.util.Log;

public class SdkLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
