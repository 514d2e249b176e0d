/*
 * Wraps Android logging so that debug, verbose and error messages are written only after debug has
 * been switched on.
 */
package app.billing2;

import android.util.Log;

public class DebugLog {
    /**
     * Off by default, so every log call is a no-op until setDebug(true); the flag is static and
     * process-wide.
     */
    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void logDebug(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (debug) {
            Log.v(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (debug) {
            Log.e(tag, msg);
        }
    }
}
