/*
 * EventBus is one process-wide registry. Listeners join a type's set through register, and post
 * walks that set, so a listener registered after a post misses it. An exception thrown by one
 * listener is logged, and the loop goes on to the others.
 */
package eventbus;

import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers each posted event, on the posting thread, to the listeners registered for its type.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final EventBus instance = new EventBus();
    private final Map<EventType, Set<EventListener>> listeners = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void init() {
    }

    /**
     * The set holds each listener once, so registering the same listener twice for a type still
     * gets it one call per post.
     */
    public void register(EventListener listener, EventType type) {
        Set<EventListener> set = listeners.get(type);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(type, set);
        }
        set.add(listener);
    }

    /**
     * A type with no registered listeners drops the post silently. The copy-on-write set's
     * iterator is a snapshot, so a listener that registers others while an event is delivered does
     * not disturb the loop, and the new ones miss that event.
     */
    public void post(EventType type, Object data) {
        Set<EventListener> set = listeners.get(type);
        if (set == null) {
            return;
        }
        for (EventListener listener : set) {
            try {
                listener.onEvent(type, data);
            } catch (Exception e) {
                Log.e(TAG, type + " listener failed", e);
            }
        }
    }
}
