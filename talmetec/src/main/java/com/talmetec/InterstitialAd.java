/*
 * Presents a full-screen web ad inside its container and builds event requests from the ad's API
 * URL template. show sets the placement, the sizing and a VideoAdListener on the view, then loads
 * it and adds it to the container with a close timer. It also records startTime, which the
 * listener later compares with the close delay. destroy clears pending handler work and releases
 * the view.
 */
package com.talmetec;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

public final class InterstitialAd extends AdPresenter<WebAdView, AdViewContainer> {

    private Handler handler;
    long startTime;

    public InterstitialAd(AdContext ad, WebAdView view, AdViewContainer container, AdLogger logger) {
        super(ad, view, container, logger);

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Puts the event id into the "%event%" placeholder, so a URL ending in "id=%event%" with id 90
     * becomes a POST ending in "id=90". An empty URL, or one without the placeholder, gives null.
     */
    @Nullable
    final Request buildEventUrl(int eventId) {
        final String url = ad.getApiUrl();
        if (url == null || url.isEmpty()) return null;

        if (url.contains("%event%")) {
            return Request.ofPost(url.replace("%event%", String.valueOf(eventId)));
        }

        return null;
    }

    @Override
    public boolean show() {
        container.showAdChoiceButton(0);

        ad.setPlacementType("interstitial");

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(param);
        view.setListener(new VideoAdListener(this));

        // An impression is sent here only if the view had already loaded before show.
        if (view.getIsAlreadyLoaded() && logger.isImpressionAllowed()) {
            StatisticsManager.getInstance().send(buildEventUrl(90));
        }

        view.load(true);

        container.addView(view);
        // The timer runs for the close delay converted to whole seconds, so 5500 ms becomes 5.
        container.addTimer(
                2,
                (int) (ad.getCloseDelay() / 1000L),
                new CloseTimerCallback(this)
        );

        // startTime is set after the view is added, and the close checks measure the delay from
        // this point.
        startTime = System.currentTimeMillis();

        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        view.release();
    }
}
