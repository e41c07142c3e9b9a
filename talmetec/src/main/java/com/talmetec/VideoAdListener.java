/*
 * Handles callbacks from an interstitial's web view for its InterstitialAd owner: clicks, closing,
 * close-button visibility, resizing and tracking events. It also handles native video that the web
 * content places in a FrameLayout. A VideoView found there is moved out of that frame into the
 * owner's container and played there, and onDetach removes and stops it. Tracking events go
 * through the owner's event URL template.
 */
package com.talmetec;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

final class VideoAdListener implements VideoAdCallback {
    private VideoView videoView;
    final InterstitialAd owner;

    VideoAdListener(InterstitialAd ad) {
        owner = ad;
    }

    @Override
    public void onAdClose() {
        owner.logger.logClose();
    }

    @Override
    public void loadUrl(String url) {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        owner.container.setLayoutParams(layout);
        // The container is set to fill its parent even when no URL is given, and only a non-empty
        // URL is loaded in the web view.
        if (url != null && !url.isEmpty()) {
            ((WebAdView) owner.view).webView.loadUrl(url);
        }
    }

    @Override
    public void onAdClick(AdClick c) {
        ClickHandler.handle(owner.container.getContext(), c);

        owner.logger.logClick();
    }

    @Override
    public void onTick() {
        // Logs a close on every tick that comes after the close delay has passed since show
        // recorded startTime.
        if (owner.startTime + owner.ad.getCloseDelay() < System.currentTimeMillis()) {
            owner.logger.logClose();
        }
    }

    @Override
    public void setCloseButtonVisible(boolean visible) {
        // Both branches first clear any existing button and timer, so showing the button never
        // leaves two in place.
        if (visible) {
            owner.container.removeCloseButtonAndTimer();
            owner.container.addCloseButton(2, new CloseButtonCallback(owner));
        } else {
            owner.container.removeCloseButtonAndTimer();
        }
    }

    @Override
    public void onVisible() {
        if (owner.logger.isImpressionAllowed()) {
            StatisticsManager.getInstance().send(owner.buildEventUrl(90));
        }
    }

    @Override
    public void onSizeChanged(AdSize size) {
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size.width, size.height);
        owner.container.setLayoutParams(param);
    }

    @Override
    public void onViewAttached(View view) {
        // Only a FrameLayout whose focused child is a VideoView is handled; anything else is
        // ignored.
        if (!(view instanceof FrameLayout)) return;

        final FrameLayout container = (FrameLayout) view;

        if (!(container.getFocusedChild() instanceof VideoView)) return;

        videoView = (VideoView) container.getFocusedChild();

        // The video is detached from its old parent before it is added to the container, because a
        // view can have only one parent.
        container.removeView(videoView);
        owner.container.addView(videoView);

        videoView.setOnCompletionListener(new CompletionListener(this));
        videoView.setOnErrorListener(new ErrorListener(this, this));

        videoView.start();
    }

    @Override
    public void onDetach() {
        // videoView is null when no video was ever attached, so detaching without a video does
        // nothing.
        if (videoView != null) {
            owner.container.removeView(videoView);
            videoView.stopPlayback();
        }
    }

    @Override
    public void onTrackEvent(int event) {
        final Request r = owner.buildEventUrl(event);
        // buildEventUrl gives null when the API URL has no usable placeholder. Nothing is sent
        // then.
        if (r != null) {
            StatisticsManager.getInstance().send(r);
        }
    }
}
