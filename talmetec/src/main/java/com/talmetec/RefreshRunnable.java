/*
 * Posted to run the owning banner's show again, reached through its event listener.
 */
package com.talmetec;

/**
 * Shows the banner again.
 */
class RefreshRunnable implements Runnable {

    final BannerEventListener listener;

    RefreshRunnable(BannerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.show();
    }
}
