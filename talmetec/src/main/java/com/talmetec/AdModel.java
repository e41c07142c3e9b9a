/*
 * An AdViewContainer that also carries a fullscreen flag, an EventList and a map of named long
 * values recorded during the show.
 */
package com.talmetec;

import android.content.Context;

import java.util.HashMap;

/**
 * A video ad: the container it shows in, its impression urls and the lifetime events of its show.
 */
public class AdModel extends AdViewContainer {

    private final boolean needFullscreen;
    private final EventList events;
    /**
     * The map is keyed by event name, and adding a name again replaces its value. The getter
     * returns this same map, so changes made by callers show up here.
     */
    private final HashMap<String, Long> lifetimeEvents = new HashMap<>();

    public AdModel(Context context, boolean needFullscreen, EventList events) {
        super(context);
        this.needFullscreen = needFullscreen;
        this.events = events;
    }

    public boolean isNeedFullscreen() {
        return needFullscreen;
    }

    public EventList getEvents() {
        return events;
    }

    public void addLifeTimeEvent(String name, long value) {
        lifetimeEvents.put(name, value);
    }

    public HashMap<String, Long> getLifetimeEvents() {
        return lifetimeEvents;
    }
}
