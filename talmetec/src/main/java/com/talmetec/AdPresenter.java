package com.talmetec;

import android.view.View;

/**
 * Shows one ad's view in its container. The interstitial reads its parts as ad, view, container and
 * logger, the video presenter as controller, adView, adModel and container: both sets of names hold
 * the same values.
 */
public abstract class AdPresenter<V extends View, C extends AdViewContainer> {

    final AdContext ad;
    final AdContext controller;
    final V view;
    final V adView;
    final C container;
    final C adModel;
    final AdLogger logger;

    public AdPresenter(AdContext ad, V view, C container, AdLogger logger) {
        this.ad = ad;
        this.controller = ad;
        this.view = view;
        this.adView = view;
        this.container = container;
        this.adModel = container;
        this.logger = logger;
    }

    public abstract boolean show();

    public abstract boolean isReady();

    /**
     * Ends the show.
     */
    public void release() {
        destroy();
    }

    public void destroy() {
        container.destroy();
    }
}
