/*
 * Tracks app usage sessions from activity lifecycle callbacks and reports them to a
 * SessionListener. startTracking must run first: it registers a broadcast receiver and lifecycle
 * callbacks, starts the first session and arms a heartbeat on the EventContext handler. Each
 * resume records a start time per activity class, and the matching pause turns it into a duration.
 * The session ends when the current, non-finishing activity stops or the last activity is
 * destroyed, and the next resume starts another. While a session is active the heartbeat reports
 * back-to-back intervals every timeoutSeconds, and a resume more than timeoutSeconds plus 10
 * seconds after the last reported event begins a session with a new id.
 */
package session;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.appsflyer.events.EventContext;

import strings.StringDecoder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SessionTracker {
    /**
     * Static, so the guard in startTracking holds for the whole process, across every
     * SessionTracker instance; it is set only once registration has finished.
     */
    private static boolean isInit = false;
    private final Random random = new Random();
    private final String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Holds the time each activity class was resumed, keyed by class name, so a second resume of
     * the same class overwrites the first.
     */
    private final Map<String, Long> pausedTimes = new LinkedHashMap();
    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            SessionTracker.this.sendHeartbeat();
        }
    };
    private ActionReceiver receiver;
    private boolean DEBUG = false;
    private boolean sessionActive = true;
    /**
     * When true, a stop of currentActivity does not end the session.
     */
    private boolean activityChanging = false;
    private Activity currentActivity = null;
    /**
     * Set when the activity stack empties, which forces the next resume to start a new session
     * even if one is still marked active.
     */
    private boolean noActivities = false;
    private long sessionStartTime = 0;
    private long elapsedBase = 0;
    private long wallClockBase = 0;
    private List<Activity> activityStack = null;
    private SessionListener listener = null;
    private String sessionId = StringDecoder.decode(new byte[]{}, "");
    /**
     * Always set to the same value as sessionStartTime, and passed to the listener as the session
     * start.
     */
    private long sessionElapsedStart = 0;
    /**
     * End of the last reported heartbeat interval, so each interval begins where the previous one
     * ended.
     */
    private long lastEventTime = 0;
    /**
     * Both the heartbeat period (30 s = 30000 ms) and the base of the inactivity limit in
     * checkSessionTimeout.
     */
    private long timeoutSeconds = 30;

    public void startTracking(Context context, SessionListener sessionListener) {
        if (isInit) {
            Log.e(this.TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        this.receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
        intentFilter.addAction(StringDecoder.decode(new byte[]{}, ""));
        context.getApplicationContext().registerReceiver(this.receiver, intentFilter);
        captureBaseTimes();
        final Application application = (Application) context.getApplicationContext();
        this.DEBUG = isDebug(context);
        // Clears any earlier stack before a fresh list replaces it, so stale activities are not
        // carried over.
        List<Activity> list = this.activityStack;
        if (list != null) {
            list.clear();
        }
        this.activityStack = new LinkedList();
        this.listener = sessionListener;
        startNewSession();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                SessionTracker.this.logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                SessionTracker.this.removeActivity(activity);
                // When no created activity remains, the app has no UI left, so the session is
                // closed and the next resume must open a new one.
                if (SessionTracker.this.getTopActivity() == null) {
                    SessionTracker.this.noActivities = true;
                    if (SessionTracker.this.sessionActive) {
                        SessionTracker.this.endSession(StringDecoder.decode(new byte[]{}, ""));
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                String className = activity.getComponentName().getClassName();
                SessionTracker.this.logDebug(StringDecoder.decode(new byte[]{}, "") + className);
                // Reports how long this activity was resumed before the listener hears about the
                // pause.
                SessionTracker.this.finishActivity(className);
                if (SessionTracker.this.listener != null) {
                    SessionTracker.this.listener.onActivityPaused();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String className = activity.getComponentName().getClassName();
                SessionTracker.this.logDebug(StringDecoder.decode(new byte[]{}, "") + className);
                Activity activityTopActivity = SessionTracker.this.getTopActivity();
                SessionTracker.this.pausedTimes.put(className, Long.valueOf(SessionTracker.this.getElapsedTime()));
                // Flags a switch when a different, non-finishing activity sits on top of the
                // stack, so the coming stop is not taken for the app leaving the foreground.
                if (activityTopActivity != null && !activityTopActivity.isFinishing() && activityTopActivity != activity) {
                    SessionTracker.this.activityChanging = true;
                } else {
                    SessionTracker.this.activityChanging = false;
                }
                SessionTracker.this.currentActivity = activity;
                if (!SessionTracker.this.sessionActive || SessionTracker.this.noActivities) {
                    SessionTracker.this.noActivities = false;
                    SessionTracker.this.startNewSession();
                }
                // Right after a new session lastEventTime equals now, so this only matters for a
                // session that was kept alive across a long gap.
                SessionTracker.this.checkSessionTimeout();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                SessionTracker.this.logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                SessionTracker.this.logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                // Only a stop of the activity last resumed, not finishing and with no switch
                // flagged, ends the session.
                if (SessionTracker.this.currentActivity != null && SessionTracker.this.currentActivity == activity && !SessionTracker.this.currentActivity.isFinishing() && !SessionTracker.this.activityChanging) {
                    SessionTracker.this.endSession(StringDecoder.decode(new byte[]{}, ""));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                SessionTracker.this.logDebug(StringDecoder.decode(new byte[]{}, "") + activity.getComponentName().getClassName());
                // Appended at the end, so getTopActivity returns the most recently created
                // activity that has not been destroyed.
                SessionTracker.this.activityStack.add(activity);
            }
        });
        EventContext.getHandler().postDelayed(this.heartbeatTask, this.timeoutSeconds * 1000);
        isInit = true;
    }

    // Checks ApplicationInfo.FLAG_DEBUGGABLE.
    private boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & 2) != 0;
    }

    private void logDebug(String message) {
        if (!this.DEBUG) {
            return;
        }
        Log.v(this.TAG, message);
    }

    /**
     * Returns null both before startTracking and when every activity has been destroyed.
     */
    private Activity getTopActivity() {
        List<Activity> list = this.activityStack;
        if (list != null && list.size() > 0) {
            return this.activityStack.get(this.activityStack.size() - 1);
        }
        return null;
    }

    private boolean removeActivity(Activity activity) {
        List<Activity> list = this.activityStack;
        if (list != null && list.size() > 0) {
            return this.activityStack.remove(activity);
        }
        return false;
    }

    private void captureBaseTimes() {
        this.elapsedBase = SystemClock.elapsedRealtime();
        this.wallClockBase = System.currentTimeMillis();
    }

    // Wall-clock time advanced by the monotonic clock since the base was captured.
    private long getElapsedTime() {
        return this.wallClockBase + (SystemClock.elapsedRealtime() - this.elapsedBase);
    }

    /**
     * Unlike checkSessionTimeout, which calls beginSession directly, this path also notifies the
     * listener through onSessionStart.
     */
    private void startNewSession() {
        logDebug(StringDecoder.decode(new byte[]{}, "") + this.sessionStartTime);
        SessionListener sessionListener = this.listener;
        if (sessionListener != null) {
            sessionListener.onSessionStart();
        }
        beginSession();
    }

    private void beginSession() {
        this.sessionStartTime = getElapsedTime();
        this.random.setSeed(System.currentTimeMillis() + SystemClock.elapsedRealtime());
        // String concatenation, not addition: start 1700 and random 42 give the id "170042"; the
        // random part ranges from 0 to 999.
        this.sessionId = "" + this.sessionStartTime + this.random.nextInt(1000);
        long startTime = this.sessionStartTime;
        this.lastEventTime = startTime;
        this.sessionElapsedStart = startTime;
        this.sessionActive = true;
        // Restarts the heartbeat chain, which sendHeartbeat stops rescheduling once the session is
        // inactive.
        scheduleHeartbeat();
    }

    private void checkSessionTimeout() {
        // The limit is (30 + 10) * 1000 = 40000 ms; a gap of 40001 ms or more begins a fresh
        // session without reporting an end for the old one.
        if (getElapsedTime() - this.lastEventTime <= (this.timeoutSeconds + 10) * 1000) {
            return;
        }
        beginSession();
    }

    private void endSession(String reason) {
        // Makes repeated end triggers harmless: only the first one reports, and the flag stays
        // false until beginSession runs.
        if (!this.sessionActive) {
            return;
        }
        long elapsedTime = getElapsedTime();
        if (this.listener != null) {
            // Example: session started at 10,000 and ended at 95,000 gives a duration of 85,000
            // ms.
            long duration = elapsedTime - this.sessionStartTime;
            logDebug(StringDecoder.decode(new byte[]{}, "") + reason + StringDecoder.decode(new byte[]{}, "") + duration);
            this.listener.reportSessionEnd(this.sessionId, this.sessionElapsedStart, duration);
        }
        // Cleared even without a listener, so activity reports and heartbeats stop in both cases.
        this.sessionActive = false;
    }

    private void finishActivity(String className) {
        try {
            // With no recorded resume for this class, remove returns null, longValue throws, and
            // the catch drops the report silently.
            long resumedAt = this.pausedTimes.remove(className).longValue();
            // Example: resumed at 10,000 and paused at 13,500 gives 3,500 ms spent in the
            // activity.
            long elapsedTime = getElapsedTime() - resumedAt;
            if (this.listener != null) {
                reportActivityEvent(this.sessionId, this.sessionElapsedStart, className, resumedAt, elapsedTime);
            }
        } catch (Exception unused) {
        }
    }

    private void reportActivityEvent(String sessionId, long sessionStart, String className, long resumeTime, long duration) {
        if (!this.sessionActive) {
            return;
        }
        this.listener.reportActivityTime(sessionId, sessionStart, className, resumeTime, duration);
        // Closes the current heartbeat interval at this event and restarts the heartbeat timer
        // from now.
        sendHeartbeat();
    }

    private void sendHeartbeat() {
        if (!this.sessionActive) {
            return;
        }
        long elapsedTime = getElapsedTime();
        SessionListener sessionListener = this.listener;
        if (sessionListener != null) {
            long intervalStart = this.lastEventTime;
            // The interval runs from the previous event to now; lastEventTime advances only when a
            // listener received it.
            sessionListener.reportInterval(this.sessionId, this.sessionElapsedStart, intervalStart, elapsedTime - intervalStart);
            this.lastEventTime = elapsedTime;
        }
        // Reached only while the session is active, so the repeating heartbeat stops by itself
        // after endSession.
        scheduleHeartbeat();
    }

    private void scheduleHeartbeat() {
        try {
            // Removing pending copies first keeps repeated scheduling from stacking several
            // heartbeats on the handler.
            EventContext.getHandler().removeCallbacks(this.heartbeatTask);
        } catch (Exception unused) {
        }
        try {
            EventContext.getHandler().postDelayed(this.heartbeatTask, this.timeoutSeconds * 1000);
        } catch (Exception unused) {
        }
    }

    private void clearState() {
    }

    private class ActionReceiver extends BroadcastReceiver {
        /**
         * Keeps the action of the most recently received broadcast.
         */
        private String lastAction;

        private ActionReceiver() {
            this.lastAction = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.lastAction = intent.getAction();
            // Of the two registered actions, the first only logs and the second also ends the
            // session; any other action is ignored.
            if (StringDecoder.decode(new byte[]{}, "").equals(this.lastAction)) {
                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            } else if (StringDecoder.decode(new byte[]{}, "").equals(this.lastAction)) {
                Log.v(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                SessionTracker.this.endSession(StringDecoder.decode(new byte[]{}, ""));
            }
        }
    }
}
