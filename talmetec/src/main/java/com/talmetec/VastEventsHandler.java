/*
 * Presenter-side target of VastVideoView and VastBannerView events. Both paths finish the
 * presenter with true; a click first opens the ad's url through ClickHandler and records a
 * lifetime click.
 */
package com.talmetec;

/**
 * A video ad's end and click: both end the show.
 */
final class VastEventsHandler {

    final OverlayPresenter presenter;

    VastEventsHandler(OverlayPresenter presenter) {
        this.presenter = presenter;
    }

    void onComplete() {
        presenter.finish(true);
    }

    void onClick(String clickUrl) {
        ClickHandler.handle(presenter.view.getContext(), new AdClick(clickUrl));
        presenter.container.addLifeTimeEvent("click", 1);
        presenter.finish(true);
    }
}
