/*
 * Lends one main-thread Handler, made on first use, to every caller, so each runnable posted
 * through it runs on the UI thread. The synchronized getter keeps two first callers from making
 * two handlers.
 */
package handler;

import android.os.Handler;
import android.os.Looper;

public class HandlerProvider {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
