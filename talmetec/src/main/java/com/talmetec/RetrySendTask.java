/*
 * Posted with a delay on the main-thread handler, it restarts the send loop through sendNextEvent.
 */
package com.talmetec;

final class RetrySendTask implements Runnable {

    final StatisticsManager manager;

    RetrySendTask(final StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.sendNextEvent();
    }
}
