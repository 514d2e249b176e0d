/*
 * Reports whether the app was built debuggable, by testing FLAG_DEBUGGABLE in its application
 * flags.
 */
package app.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtils {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
