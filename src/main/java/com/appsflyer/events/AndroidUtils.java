/*
 * Holds package-private helpers for text, connectivity and time that the event classes share.
 */
package com.appsflyer.events;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class AndroidUtils {

    static String normalizeSpaces(String text) {
        // Trims both ends and collapses each run of whitespace to one space, so "  a \n b "
        // becomes "a b"; null becomes "".
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "" : info.getTypeName();
    }

    /**
     * Divides by 1000 and truncates to an int, which stays in range until 2038.
     */
    static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
