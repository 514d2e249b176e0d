package com.appsflyer.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class g_2 {

    // whether a network is connected
    public static boolean w(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
