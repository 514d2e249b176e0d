package billing;

import app.settings.StuffController;
import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;
import hg.StuffSettings.StuffConfig;

// on each resume, asks for the subscriptions to be synced when the stuff config holds subscription items
public class SubscriptionManager implements EventListener {
    private static final SubscriptionManager instance = new SubscriptionManager();

    public static SubscriptionManager getInstance() {
        return instance;
    }

    public void init() {
        EventBus.getInstance().register(this, EventType.ACTIVITY_RESUMED);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        StuffConfig config = StuffController.getInstance().stuffConfig;
        if (config != null && config.items != null && !config.items.isEmpty()) {
            EventBus.getInstance().post(EventType.SUBSCRIPTIONS_UPDATED, null);
        }
    }
}
