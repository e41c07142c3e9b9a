package com.talmetec;

import java.io.IOException;

/**
 * One send attempt for the head of the queue. Success chains on to the next event; failure
 * schedules a retry.
 */
final class SendEventTask implements Runnable {

    final StatisticsManager manager;

    SendEventTask(final StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {

// check running in one thread
        if (!manager.running.compareAndSet(false, true))
            return;

// load event from storage
        final Request requestEvent = manager.storage.peekEvent();

//  for empty storage no need to retry events schedule
        if (requestEvent == null) {
            manager.running.set(false);
            return;
        }

// check count of retries
        if (requestEvent.count >= 3) {
            // Once count reaches 3, the event is dropped without another send.
            manager.storage.removeEvent(requestEvent.id);  // skip failed event
            // running must be cleared before this call, or the next task's compareAndSet would
            // return at once.
            manager.running.set(false);
            new Thread(new SendEventTask(manager)).start(); // process next event
            return;
        }

// check for connection
        if (!CrashReporter.isNetworkAvailable(manager.context)) {
// stop sending to be processed later by RetrySendTask
            manager.running.set(false);
            // Clearing the handler first keeps at most one pending retry. 1000 * 60 * 10 ms is 10
            // minutes.
            manager.handler.removeCallbacksAndMessages(null);
            manager.handler.postDelayed(new RetrySendTask(manager), 1000 * 60 * 10);
            return;
        }

        try {
          Logger.log();

// call send from communication interface
            if (manager.communicator.send(requestEvent, CrashReporter.getUserAgent(manager.context))) {
// remove sent event
                manager.storage.removeEvent(requestEvent.id);

// process next event
                manager.running.set(false);
                // The next event goes on a new thread, so a long queue drains without nested calls.
                new Thread(new SendEventTask(manager)).start();

                Logger.log();

                return;
            } else {
                Logger.log();
            }
        } catch (IOException e) {
            Logger.log();
        }

        // A false result or an IOException releases the lock and counts a retry, then waits 1000 *
        // 180 ms, i.e. 3 minutes.
        manager.storage.resetEventLock(requestEvent.id);
        manager.storage.incrementEventRetries(requestEvent.id);

        manager.running.set(false);
        manager.handler.removeCallbacksAndMessages(null);
        manager.handler.postDelayed(new RetrySendTask(manager), 1000 * 180);
    }
}
