/*
 * Relays the overlay events of a content ad to the statistics sender, the click handler and the
 * logger held by its ContentAdPresenter.
 */
package com.talmetec;

final class ContentAdListener implements OverlayListener {
    final ContentAdPresenter presenter;

    ContentAdListener(ContentAdPresenter contentAdPresenter) {
        presenter = contentAdPresenter;
    }

    @Override
    public void onAdShown() {
        // Impression requests and the close button are both gated by the logger, and the button is
        // added only when the container does not already have one.
        if (presenter.logger.isImpressionAllowed()) {
            StatisticsManager.getInstance().send(presenter.ad.getImpressionEvents());

            if (!presenter.container.isCloseButtonAdded()) {
                ContentAdPresenter.addCloseButton(presenter);
            }
        }
    }

    @Override
    public void onEvent(Request event) {
        StatisticsManager.getInstance().send(event);
    }

    @Override
    public void onAdClick(AdClick click) {
        StatisticsManager.getInstance().send(presenter.ad.getClickEvents());

        ClickHandler.handle(presenter.container.getContext(), click);

        presenter.logger.logClick();
    }

    @Override
    public void onAdClosed() {
        presenter.view.hide();

        presenter.logger.logClose();
    }

    @Override
    public boolean isClosable() {
        // Closing is allowed only once the close delay has passed since startTime. With a delay of
        // 5000 and a start at 1000, a call at 6001 hides the view and returns true, while a call
        // at 6000 returns false.
        if (presenter.startTime + presenter.ad.getCloseDelay() < System.currentTimeMillis()) {
            presenter.view.hide();
            presenter.logger.logClose();

            return true;
        }

        return false;
    }
}
