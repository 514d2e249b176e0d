/*
 * Reports whether the active network is connected; it is false when there is no active network.
 */
package com.appsflyer.events;

import android.content.Context;
import android.net.NetworkInfo;

public class NetworkState {

    // whether a network is connected
    public static boolean isConnected(Context context) {
        NetworkInfo info = AndroidUtils.activeNetwork(context);
        return info != null && info.isConnected();
    }
}
