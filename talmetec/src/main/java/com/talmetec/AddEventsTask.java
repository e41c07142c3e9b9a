/*
 * Runs on a worker thread started by StatisticsManager.send: it stores each non-null request in
 * the manager's storage, then calls sendNextEvent to start draining the queue.
 */
package com.talmetec;

final class AddEventsTask implements Runnable {

    final StatisticsManager manager;
    final Request[] events;

    AddEventsTask(final StatisticsManager manager, final Request[] events) {
        this.manager = manager;
        this.events = events;
    }

    @Override
    public final void run() {
        for (Request request : events) {
            if (request == null)
                continue;

            Logger.log();

            manager.storage.insert(request);
        }

        manager.sendNextEvent();
    }
}
