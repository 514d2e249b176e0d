/*
 * Listens for one broadcast action and, on each delivery, evaluates c_2.cl on the context, logs
 * the result, calls h_2.asg only when it is true, then passes a second cl result to aa.a_2.gr().b
 * under b_2.wx.
 */
package com.appsflyer.widget;

import aa.b_2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import b.a_2;

import is.h_2;

import jb.c_2;

public class AppsFlyerNetworkChangedReceiver extends BroadcastReceiver {

    private static String TAG = "";

    static {
        TAG = a_2.c(new byte[]{  }, "");
    }

    public AppsFlyerNetworkChangedReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(a_2.c(new byte[]{  }, ""));
        // Registration happens as a side effect of construction, so each new instance adds its own
        // registration on the given context.
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean isNetworkInfoAvailable = c_2.cl(context);
            Log.d(TAG, a_2.c(new byte[]{  }, "") + isNetworkInfoAvailable);
            if (isNetworkInfoAvailable) {
                // The inner try keeps an exception from asg from skipping the forwarding call
                // below.
                try {
                    h_2.asg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // cl is called again rather than reusing the logged value, so the two can differ if
            // state changes in between.
            aa.a_2.gr().b(b_2.wx, c_2.cl(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
