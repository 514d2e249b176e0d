/*
 * Keeps both values in static fields, so init must run before getContext or getHandler return
 * non-null.
 */
package com.appsflyer.events;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// the events' context and the worker thread that event work runs on
public class EventContext {
    private static Context context;
    private static Handler handler;

    public static synchronized void init(Application application) {
        context = application.getApplicationContext();
        // The thread and its handler are created only on the first init; a later init refreshes
        // the context but keeps the same thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("events");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
