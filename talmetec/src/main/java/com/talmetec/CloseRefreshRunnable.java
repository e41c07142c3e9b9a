/*
 * A RefreshRunnable for the close case with no behaviour of its own.
 */
package com.talmetec;

final class CloseRefreshRunnable extends RefreshRunnable {

    CloseRefreshRunnable(BannerEventListener listener) {
        super(listener);
    }
}
