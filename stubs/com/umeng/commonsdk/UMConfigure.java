// Stand-in for Umeng analytics (not served): plain, called members only; it logs what it is told.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UmengStandIn", "init with app key '" + appKey + "'");
    }
}
