package com.appsflyer.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class AndroidUtils {

    static String normalizeSpaces(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    static String getNetworkName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
