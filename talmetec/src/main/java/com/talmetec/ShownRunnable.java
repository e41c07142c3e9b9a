/*
 * Polls the view's remaining time every 1000 ms while it is negative, then passes it once to
 * presenter.scheduleTimeout and stops. Example: readings of -1 and -1, then 4000, end with
 * scheduleTimeout(4000).
 */
package com.talmetec;

/**
 * Schedules the timeout once the remaining time is known, asking again a second later until then.
 */
final class ShownRunnable implements Runnable {

    final OverlayPresenter presenter;

    ShownRunnable(OverlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        long remain = presenter.view.getRemainVideoTime();
        if (remain < 0) {
            presenter.timerHandler.postDelayed(this, 1000);
            return;
        }
        presenter.scheduleTimeout(remain);
    }
}
