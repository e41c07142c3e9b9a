/*
 * Close button listener for InterstitialAd. It logs the close, releases the presenter, then tells
 * the AdContext that the presenter finished, in that order.
 */
package com.talmetec;

import android.view.View;

/**
 * The interstitial's close button: ends the show and tells the host.
 */
final class CloseButtonCallback implements View.OnClickListener {

    final InterstitialAd owner;

    CloseButtonCallback(InterstitialAd owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.logger.logClose();
        owner.release();
        owner.ad.onPresenterFinished();
    }
}
