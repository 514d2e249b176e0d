/*
 * The keys that EventBus files its listeners under; each post names one of them.
 */
package eventbus;

public enum EventType {
    SERVER_MESSAGE,
    SOCKET_STATE,
    SUBSCRIPTIONS_UPDATED,
    ACTIVITY_RESUMED,
    ACTIVITY_PAUSED
}
