/*
 * Runnable that, when run, calls finish(true) on the OverlayPresenter it was constructed with, so
 * that call can be handed to anything expecting a Runnable.
 */
package com.talmetec;

final class TimeoutRunnable implements Runnable {

    final OverlayPresenter presenter;

    TimeoutRunnable(OverlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.finish(true);
    }
}
