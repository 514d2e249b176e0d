/*
 * Registers itself for one broadcast action as soon as it is constructed. On each broadcast it
 * logs the connectivity state and notifies EventTracker when the device is connected.
 */
package com.appsflyer.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import strings.StringDecoder;

public class NetworkChangedReceiver extends BroadcastReceiver {

    private static String TAG = "";

    static {
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    public NetworkChangedReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
        // Registration happens in the constructor, so creating the object starts delivery.
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isConnected is called twice, so the logged value and the branch below can disagree if
        // connectivity changes between the calls.
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + NetworkState.isConnected(context));
        if (NetworkState.isConnected(context)) {
            EventTracker.onNetworkAvailable();
        }
    }
}
