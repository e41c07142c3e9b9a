/*
 * A RefreshRunnable for the click case that adds nothing to its parent.
 */
package com.talmetec;

final class ClickRefreshRunnable extends RefreshRunnable {

    ClickRefreshRunnable(BannerEventListener listener) {
        super(listener);
    }
}
