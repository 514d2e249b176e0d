package com.appsflyer.events;

import android.content.Context;
import android.net.NetworkInfo;

public class g_2 {

    // whether a network is connected
    public static boolean w(Context context) {
        NetworkInfo info = AndroidUtils.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
