/*
 * Holds one queued event: its name and callback, plus a timestamp and retry counter that start at
 * 0 and change only through setters, and an id fixed at construction.
 */
package com.appsflyer.events;

import tracking.EventCallback;

class EventTask {
    private String name;
    private EventCallback callback;
    private long timestamp = 0;
    private int retryCount = 0;
    /**
     * Taken from AndroidUtils.currentTimeSeconds() once per instance and never reassigned.
     */
    private int id = AndroidUtils.currentTimeSeconds();

    EventTask(String name, EventCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    long getTimestamp() {
        return this.timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    int getId() {
        return this.id;
    }

    String getName() {
        return this.name;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    EventCallback getCallback() {
        return callback;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
