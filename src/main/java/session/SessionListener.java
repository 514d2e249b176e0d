/*
 * Callbacks through which SessionTracker reports session starts, activity pauses, heartbeat
 * intervals, per-activity durations and session ends, with times in milliseconds.
 */
package session;

public interface SessionListener {
    void reportInterval(String sessionId, long sessionStart, long intervalStart, long intervalLength);

    void reportActivityTime(String sessionId, long sessionStart, String activityName, long resumeTime, long duration);

    void reportSessionEnd(String sessionId, long sessionStart, long duration);

    void onSessionStart();

    void onActivityPaused();
}
