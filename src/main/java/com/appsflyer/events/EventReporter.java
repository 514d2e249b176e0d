/*
 * EventTracker feeds events in through add, and the session and login hooks call send. Both post
 * runnables to the shared handler, so queue, privateTasks and flag are only ever touched on that
 * one thread. report snapshots the queue, builds the JSON body with build and posts it
 * synchronously through OkHttp, which blocks the handler while the request runs.
 */
package com.appsflyer.events;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helper.AppUtils;
import tracking.EventCallback;

/**
 * The event reporter: queues the events and sends them as one JSON report to the report server
 * that the manifest's meta-data names. A report that fails keeps its events for the next one.
 * All its work runs on EventContext's handler.
 */
class EventReporter {
    private static final String TAG = "EventReporter";
    private static final String REPORT_URL_KEY = "report_server_url";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One client is reused for every report, so connections are pooled.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Holds the events waiting to be sent, in arrival order; it is not thread-safe, which is why
     * every access is posted to the handler.
     */
    private final List<EventTask> queue = new LinkedList<>();
    /**
     * Marks the queued tasks that were added as private; build reads it to set each event's
     * "private" field.
     */
    private final Set<EventTask> privateTasks = new HashSet<>();
    /**
     * Sent as the top-level "flag" field of every report; it starts as true and changes only
     * through L.
     */
    private boolean flag = true;

    void add(String name, EventCallback callback, final boolean privateEvent) {
        final EventTask task = new EventTask(name, callback);
        // The timestamp is taken on the caller's thread, so it records when the event happened and
        // not when the handler got to it.
        task.setTimestamp(System.currentTimeMillis());
        // The task joins the queue only once this runnable runs, so a send posted earlier will not
        // include it.
        EventContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                queue.add(task);
                if (privateEvent) {
                    privateTasks.add(task);
                }
            }
        });
    }

    /**
     * The network, pause, session-start and login hooks all do the same thing and just trigger a
     * report.
     */
    void onNetworkAvailable() {
        send();
    }

    void onPause() {
        send();
    }

    void onSessionStart() {
        send();
    }

    void onLogin() {
        send();
    }

    /**
     * The new value only shows up in reports built after this call.
     */
    void L(boolean b) {
        flag = b;
    }

    void onResume() {
    }

    /**
     * Posting keeps report on the handler thread, in order with the add runnables posted before
     * it.
     */
    private void send() {
        EventContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private void report() {
        // An empty queue means there is no request at all, so the hooks are cheap to call often.
        if (queue.isEmpty()) {
            return;
        }
        // Takes a snapshot, so that on success only the events in this report leave the queue.
        List<EventTask> tasks = new ArrayList<>(queue);
        Context context = EventContext.getContext();
        // The base URL comes from the manifest meta-data, with the fixed client-events path
        // appended.
        String url = AppUtils.getMetaDataString(context, REPORT_URL_KEY) + ReportConstants.REPORT_CLIENT_EVENTS_PATH;
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(build(context, tasks).toString(), JSON)).build();
            try (Response response = client.newCall(request).execute()) {
                // Only a 2xx response counts as delivered; then the events drop out of both the
                // queue and the private set.
                if (response.isSuccessful()) {
                    queue.removeAll(tasks);
                    privateTasks.removeAll(tasks);
                    return;
                }
                Log.w(TAG, "report refused: " + response.code());
            }
        } catch (Exception e) {
            Log.w(TAG, "report failed: " + e);
        }
        // Reached after a refused or failed request. The events stay queued and their retry count
        // grows, so an event that failed twice goes out with "retry" 2 on its third attempt.
        for (EventTask task : tasks) {
            task.setRetryCount(task.getRetryCount() + 1);
        }
    }

    /**
     * Builds a body with a type, the flag, an app block, a device block and an events array; each
     * event carries its name, id, time, retry count, private mark and its callback's JSON.
     */
    private JSONObject build(Context context, List<EventTask> tasks) throws JSONException {
        JSONArray events = new JSONArray();
        for (EventTask task : tasks) {
            events.put(new JSONObject()
                    .put("name", task.getName())
                    .put("id", task.getId())
                    .put("time", task.getTimestamp())
                    .put("retry", task.getRetryCount())
                    .put("private", privateTasks.contains(task))
                    .put("data", task.getCallback().toJson()));
        }
        // App and device details are read afresh for every report.
        JSONObject app = new JSONObject()
                .put("package", AppInfo.getPackageName(context))
                .put("versionName", AppInfo.getVersionName(context))
                .put("versionCode", AppInfo.getVersionCode(context))
                .put("osVersion", AppInfo.getSystemVersion())
                .put("language", AppInfo.getLocaleLanguage());
        JSONObject device = new JSONObject()
                .put("manufacturer", DeviceInfo.getManufacturer())
                .put("model", DeviceInfo.getModel())
                .put("androidId", DeviceInfo.getAndroidId(context))
                .put("network", DeviceInfo.getDeviceIdentifier(context))
                .put("rooted", DeviceInfo.isRooted());
        return new JSONObject()
                .put("type", ReportConstants.DEFAULT_REPORT_TYPE)
                .put("flag", flag)
                .put("app", app)
                .put("device", device)
                .put("events", events);
    }
}
