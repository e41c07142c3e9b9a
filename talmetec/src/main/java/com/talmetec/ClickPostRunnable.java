/*
 * A Runnable that clears the owning BannerView's clickable flag, reaching it through the
 * BannerEventListener's owner.
 */
package com.talmetec;

/**
 * Takes no further click until the banner refreshes.
 */
final class ClickPostRunnable implements Runnable {

    final BannerEventListener listener;

    ClickPostRunnable(BannerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.clickable = false;
    }
}
