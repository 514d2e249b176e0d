/*
 * Implemented by whatever EventBus.post calls; the data arrives as an Object and the listener
 * casts it.
 */
package eventbus;

public interface EventListener {

    void onEvent(EventType type, Object data);
}
