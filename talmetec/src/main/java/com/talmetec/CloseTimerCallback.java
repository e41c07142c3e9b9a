/*
 * Called from AdViewContainer's countdown. At zero it adds the close button in corner 2,
 * top-right, with CloseButtonCallback as its listener.
 */
package com.talmetec;

/**
 * The interstitial's countdown: each tick goes to the web view's listener, at zero the close button
 * shows.
 */
final class CloseTimerCallback {

    final InterstitialAd owner;

    CloseTimerCallback(InterstitialAd owner) {
        this.owner = owner;
    }

    void onTick() {
        owner.view.listener.onTick();
    }

    void onFinish() {
        owner.container.addCloseButton(2, new CloseButtonCallback(owner));
    }
}
