package com.valvirex.rxbus;

/**
 * An event on the {@link RxBus}: subscribers choose events by id; a sticky event is kept per id.
 */
public class BusEvent {
    private final int id;

    public BusEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "BusEvent{id=" + id + "}";
    }
}
