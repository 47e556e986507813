/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.eventbus;

/**
 * The SDK's event bus: hands every call on to greenrobot's default EventBus (2.4), so
 * subscribers get events in their public onEvent / onEventMainThread / onEventBackgroundThread /
 * onEventAsync(EventType) methods. {@code RongContext.getEventBus()} is this same bus.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());
    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers a subscriber once; a second call for the same one is ignored. */
    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    public void postSticky(Object event) {
        bus.postSticky(event);
    }
}
