/*
 * A Runnable that sets the owning BannerView to GONE; the next show sets it back to VISIBLE.
 */
package com.talmetec;

import android.view.View;

/**
 * Hides the banner until it refreshes.
 */
final class ClosePostRunnable implements Runnable {

    final BannerEventListener listener;

    ClosePostRunnable(BannerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.setVisibility(View.GONE);
    }
}
