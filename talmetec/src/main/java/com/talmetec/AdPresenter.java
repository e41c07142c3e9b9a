/*
 * Binds an AdContext, a view, its container and a logger for one show, and leaves showing and
 * readiness to subclasses. Both release and destroy end by clearing the container, so overriding
 * destroy also changes release.
 */
package com.talmetec;

import android.view.View;

/**
 * Shows one ad's view in its container.
 */
public abstract class AdPresenter<V extends View, C extends AdViewContainer> {

    final AdContext ad;
    final V view;
    final C container;
    final AdLogger logger;

    public AdPresenter(AdContext ad, V view, C container, AdLogger logger) {
        this.ad = ad;
        this.view = view;
        this.container = container;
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
