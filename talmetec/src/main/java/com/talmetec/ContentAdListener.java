package com.talmetec;

/**
 * Overlay callbacks for a content ad presenter.
 */
final class ContentAdListener implements OverlayListener {
    final ContentAdPresenter ad;

    ContentAdListener(ContentAdPresenter contentAdPresenter) {
        ad = contentAdPresenter;
    }

    @Override
    public void onAdShown() {
        if (ad.logger.isImpressionAllowed()) {
            StatisticsManager.getInstance().send(ad.ad.getImpressionEvents());

            // The close button is added at most once, and only when impressions are allowed.
            if (!ad.container.isCloseButtonAdded()) {
                ContentAdPresenter.addCloseButton(ad);
            }
        }
    }

    @Override
    public void onEvent(Request event) {
        StatisticsManager.getInstance().send(event);
    }

    @Override
    public void onError(AdClick click) {
        // The ad's click events are sent before the click is handled.
        StatisticsManager.getInstance().send(ad.ad.getClickEvents());

        ClickHandler.handle(ad.container.getContext(), click);

        ad.logger.logClick();
    }

    @Override
    public void onAdClosed() {
        ad.view.hide();

        ad.logger.logClose();
    }

    @Override
    public boolean isClosable() {
        // Hides and logs a close only after the close delay has passed since startTime. Otherwise
        // returns false.
        if (ad.startTime + ad.ad.getCloseDelay() < System.currentTimeMillis()) {
            ad.view.hide();
            ad.logger.logClose();

            return true;
        }

        return false;
    }
}
