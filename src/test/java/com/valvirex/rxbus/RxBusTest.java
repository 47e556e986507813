/*
 * Checks RxBus filtering by event code and its sticky events. Both buses use the trampoline
 * scheduler, so delivery runs on the posting thread and the assertions right after a post already
 * see its effect. One consumer records every delivered event in received, in arrival order.
 */
package com.valvirex.rxbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {
    private final List<BusEvent> received = new ArrayList<>();
    /**
     * Appends in delivery order. The tests check list positions, not just counts.
     */
    private final Consumer<BusEvent> consumer = new Consumer<BusEvent>() {
        @Override
        public void accept(BusEvent event) {
            received.add(event);
        }
    };

    @Test
    public void deliversPostedEventsOfInterestOnly() {
        RxBus bus = new RxBus.Builder().setScheduler(Schedulers.trampoline()).build();
        bus.subscribe3(new Integer[]{1, 3}, consumer);

        BusEvent one = new BusEvent(1);
        bus.post(one);
        // Code 2 is not in {1, 3}, so this event is never added to received.
        bus.post(new BusEvent(2));
        BusEvent three = new BusEvent(3);
        bus.post(three);

        assertEquals(2, received.size());
        assertEquals(one, received.get(0));
        assertEquals(three, received.get(1));
    }

    @Test
    public void stickyEventReachesLaterSubscribersUntilRemoved() {
        RxBus bus = new RxBus.Builder().setScheduler(Schedulers.trampoline()).build();
        BusEvent old = new BusEvent(7);
        BusEvent latest = new BusEvent(7);
        bus.postSticky(old);
        // A second sticky event with the same code replaces the first: the subscriber below
        // receives only latest.
        bus.postSticky(latest);

        bus.subscribe3(new Integer[]{7}, consumer);
        assertEquals(1, received.size());
        assertEquals(latest, received.get(0));
        // observe(7) replays the stored sticky event. take(1) lets blockingFirst return at once
        // instead of waiting for a new post.
        assertEquals(latest, bus.observe(7).take(1).blockingFirst());

        bus.removeAllStickies();
        received.clear();
        // The earlier subscription is still active but nothing new is posted. With the stickies
        // removed, the fresh subscription receives nothing either.
        bus.subscribe3(new Integer[]{7}, consumer);
        assertEquals(0, received.size());
    }
}
