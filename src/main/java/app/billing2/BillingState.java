/*
 * Static fields shared by the billing classes; BillingFacade.init sets activity and listener
 * before the manager's callbacks read them.
 */
package app.billing2;

import android.app.Activity;

public class BillingState {
    public static Activity activity;
    public static String userId = "";
    public static BillingListener listener;
}
