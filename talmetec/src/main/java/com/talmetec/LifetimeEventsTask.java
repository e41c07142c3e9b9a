/*
 * Runnable that hands its event map to the sender when run. The map is held by reference, so
 * changes made before run are sent.
 */
package com.talmetec;

import java.util.Map;

final class LifetimeEventsTask implements Runnable {

    final LifetimeEventsSender sender;
    final Map<String, Long> events;

    LifetimeEventsTask(LifetimeEventsSender sender, Map<String, Long> events) {
        this.sender = sender;
        this.events = events;
    }

    @Override
    public void run() {
        sender.send(events);
    }
}
