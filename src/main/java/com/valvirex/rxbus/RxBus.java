package com.valvirex.rxbus;

import android.log.L;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link RxBus} is an {@link Observable} that
 * - supports posting an event to interested subscriber
 * - the subscriber can choose which event is interested
 * <p>
 * A {@link RxBus} is also able to dispatch sticky events
 * - sticky events are posted by {@link #postSticky(BusEvent)} and can be
 * looked up by {@link #observe(Integer)}. The subscriber will observe
 * the sticky event before observing other emitted events.
 */
public class RxBus {

    /**
     * Holds the last sticky event for each id; a new postSticky with the same id replaces the
     * older one.
     */
    private final Map<Integer, BusEvent> stickies;

    private final Subject<BusEvent> bus;
    private final Scheduler scheduler;

    // for debug purpose
    private final boolean logging;
    private final boolean checkOrder;

    private RxBus(@NonNull Scheduler scheduler,
                  final boolean logging, final boolean checkOrder) {
        this.scheduler = scheduler;
        this.logging = logging;
        this.checkOrder = checkOrder;
        this.bus = PublishSubject.create();
        this.stickies = new ConcurrentHashMap<>();
    }

    public void post(@NonNull BusEvent event) {
        L.i("Rxbus", "post: " + event);
        this.bus.onNext(event);
    }

    public void postSticky(@NonNull BusEvent event) {
        L.i("Rxbus", "postSticky: " + event);
        // The event is stored before it is emitted, so any subscription that begins during
        // emission can already find it.
        stickies.put(event.getId(), event);
        bus.onNext(event);
    }

    /**
     * The subscriber will be notified on the bus's default scheduler.
     *
     * @param consumer  the {@link Consumer} to consum the matched events
     * @param interests the interested event ID
     * @return a {@link Disposable} whose {@link Disposable#isDisposed()}
     * reflects if the subscription is disposed.
     */
    @NonNull
    public Disposable subscribe3(@NonNull final Integer[] interests,
                                 @NonNull final Consumer<BusEvent> consumer) {
        // Uses the scheduler the bus was built with, which is Schedulers.io() unless the Builder
        // set one.
        return subscribe2(interests, consumer, scheduler);
    }

    /**
     * The subscriber will be notified on the provided scheduler.
     *
     * @param consumer  the {@link Consumer} to consum the matched events
     * @param interests the interested event ID
     * @return a {@link Disposable} whose {@link Disposable#isDisposed()}
     * reflects if the subscription is disposed.
     */
    @NonNull
    public Disposable subscribe2(@NonNull final Integer[] interests,
                                 @NonNull final Consumer<BusEvent> consumer,
                                 @Nullable final Scheduler scheduler) {
        final Scheduler bindScheduler;
        if (checkOrder) {
            // Only runs when checkOrder is enabled; an array that is not ascending throws
            // IllegalArgumentException.
            checkInterestOrder(interests);
        }

        if (scheduler == null) {
            bindScheduler = this.scheduler;
        } else {
            bindScheduler = scheduler;
        }

        // Sticky lookups run on the target scheduler, so stored events reach the consumer on the
        // same thread as live ones.
        final Observable<Integer> ids = Observable.fromArray(interests).observeOn(bindScheduler);
        // The map is read when the lookup runs, not when subscribing, so a sticky posted in
        // between may be delivered both as sticky and live.
        final Observable<BusEvent> stickyEvent = ids.filter(stickies::containsKey)
                .map(stickies::get)
                .filter(b -> b != null);

        // subscribe to sticky events notice it's possible to observe multiple sticky events
        // from the same subscription if the interests contain multiple sticky evetn IDs
        final Disposable stickySubscription = subscribeTo(consumer, stickyEvent);

        final Observable<BusEvent> sequence = filterOn(given -> isInterested(interests, given), bindScheduler);
        // currentSubscription notice it's possible to observe multiple events
        // from the same subscription if the interests contain multiple event IDs
        final Disposable currentSubscription = subscribeTo(consumer, sequence);

        // Only the live subscription is returned; disposing it leaves the sticky one running,
        // though that one completes once the interest array is used up.
        return currentSubscription;
    }

    private boolean isInterested(Integer[] interests, BusEvent given) throws Exception {
        return indexOfInterest(interests, given.getId()) >= 0;
    }

    private int indexOfInterest(final Integer[] interests, final int id) {
        int index = -1;
        for (int i = 0; i < interests.length; i++) {
            // Compares a boxed Integer with an int, so it unboxes, and a null entry in interests
            // throws NullPointerException.
            if (interests[i] == id) {
                index = i;
                break;
            }
        }

        return index;
    }

    private Disposable subscribeTo(@NonNull Consumer<BusEvent> consumer,
                                   Observable<BusEvent> matchedEvent) {
        final Disposable currentSubscription;
        // Logging adds a debug line before each delivery; errors are only logged, which also ends
        // that subscription.
        if (logging) {
            final Observable<BusEvent> loggedEvent = matchedEvent
                    .doOnNext(wrapWithLogging(consumer));
            currentSubscription = loggedEvent.subscribe(consumer,
                    RxBus::logSubscribeError);
        } else {
            currentSubscription = matchedEvent.subscribe(consumer,
                    RxBus::logSubscribeFailure);
        }

        return currentSubscription;
    }

    private static void logSubscribeError(Throwable given) throws Exception {
        L.i("Rxbus", "logSubscribe error: " + given.getMessage());
    }

    private static void logSubscribeFailure(Throwable given) throws Exception {
        L.i("Rxbus", "logSubscribe2 error: " + given.getMessage());
    }

    @NonNull
    private Consumer<BusEvent> wrapWithLogging(@NonNull Consumer<BusEvent> consumer) {
        return given -> logDispatchTo(consumer, given);
    }

    private static void logDispatchTo(Consumer consumer, BusEvent given) throws Exception {
        L.d("Rxbus", String.format("dispatch event %s to %s", given, consumer));
    }

    /**
     * The returned {@link Observable} will also emit the relevant {@link BusEvent}
     * that has been sticked with the event ID.
     *
     * @param interest the event to interest.
     * @return a {@link Observable} that emits the sticky {@link BusEvent} first,
     * followed by the events posted afterwards.
     */
    @NonNull
    public Observable<BusEvent> observe(@NonNull Integer interest) {
        // Unlike subscribe2, this observable is cold, so nothing is looked up until someone
        // subscribes.
        Observable<Integer> interests = Observable.just(interest);
        final Observable<BusEvent> stickyEvents = interests.filter(stickies::containsKey)
                .map(stickies::get)
                .filter(RxBus::isNonNull);
        final Observable<BusEvent> currentEvents = filterOn(given -> matchesId(interest, given),
                this.scheduler);

        // concatWith subscribes to live events only after the sticky part completes, so an event
        // posted in that gap is not seen.
        final Observable<BusEvent> catInterested = stickyEvents.concatWith(currentEvents);
        if (logging) {
            return catInterested.doOnNext(RxBus::logDispatchEvent);
        }

        return catInterested;
    }

    private static boolean matchesId(Integer interest, BusEvent given) throws Exception {
        // Unboxes interest, so a null interest throws here even though the parameter is boxed.
        return interest == given.getId();
    }

    private static void logDispatchEvent(BusEvent given) throws Exception {
        L.d("Rxbus", String.format("dispatch event %s", given));
    }

    @NonNull
    private Observable<BusEvent> filterOn(Predicate<BusEvent> matcher, Scheduler scheduler) {
        // PublishSubject replays nothing, so subscribers see only events posted after they
        // subscribe, apart from stickies.
        return this.bus.observeOn(scheduler).filter(matcher);
    }


    private void checkInterestOrder(final Integer[] interests) {
        // Sorts a copy so that the caller's array, which the subscription still uses, stays
        // unchanged.
        final Integer[] userProvided = Arrays.copyOf(interests, interests.length);
        Arrays.sort(userProvided);
        if (!Arrays.equals(userProvided, interests)) {
            throw new IllegalArgumentException("interests should be ordered");
        }
    }

    /**
     * Clear all current sticky events.
     */
    public void removeAllStickies() {
        L.i("Rxbus", "removeAllStickies");
        // Only the stored stickies are cleared; current subscriptions and events already emitted
        // are unaffected.
        stickies.clear();
    }

    private static boolean isNonNull(BusEvent given) throws Exception {
        return given != null;
    }

    public static class Builder {

        private boolean logging;
        private Scheduler scheduler;
        private boolean checkOrder;

        public Builder setScheduler(Scheduler scheduler) {
            this.scheduler = scheduler;
            return this;
        }

        public RxBus build() {
            // Falls back to Schedulers.io() when no scheduler was given, so consumers run off the
            // main thread by default.
            final Scheduler bindScheduler = this.scheduler == null ? Schedulers.io() : this.scheduler;

            return new RxBus(bindScheduler,
                    logging,
                    checkOrder);
        }
    }

}
