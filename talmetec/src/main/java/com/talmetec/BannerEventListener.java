/*
 * Reacts to a banner's ad events for its BannerView owner, reading the owner's ad, container,
 * handler and logger fields. Clicks and closes post follow-up work to the main thread and schedule
 * a refresh after the ad's delay in seconds. Showing sends an impression, makes the view visible
 * and schedules the periodic refresh when one is configured.
 */
package com.talmetec;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

final class BannerEventListener implements AdListener {

    final BannerView owner;

    BannerEventListener(BannerView view) {
        owner = view;
    }

    @Override
    public void onAdClick(AdClick source) {
        ClickHandler.handle(owner.container.getContext(), source);

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ClickPostRunnable(this));

        // refresh after some time
        owner.handler.postDelayed(new ClickRefreshRunnable(this), owner.ad.getClickRefreshTime() * 1000L);

        owner.logger.logClick();
    }

    @Override
    public void onAdClose() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ClosePostRunnable(this));

        // refresh after some time
        owner.handler.postDelayed(new CloseRefreshRunnable(this), owner.ad.getCloseRefreshTime() * 1000L);

        owner.logger.logClose();
    }

    @Override
    public void onTrackEvent(Request event) {
        StatisticsManager.getInstance().send(event);
    }

    @Override
    public void onAdShow() {
        // An impression request with event 90 is sent only when the logger still allows
        // impressions and the ad has a non-empty API URL.
        if (owner.logger.isImpressionAllowed() && owner.ad.getApiUrl() != null && !owner.ad.getApiUrl().isEmpty()) {
            final Request r = Request.withEvent(owner.ad.getApiUrl(), 90);
            StatisticsManager.getInstance().send(r);
        }

        owner.view.setVisibility(View.VISIBLE);

        owner.container.showAdChoiceButton(BannerAd.TYPE_ID);

        // A refresh time of zero or less turns periodic refresh off, while a value of 30 schedules
        // the refresh 30000 ms later.
        if (owner.ad.getRefreshTime() > 0) {
            owner.handler.postDelayed(new RefreshRunnable(this), owner.ad.getRefreshTime() * 1000L);
        }
    }
}
