/*
 * The callbacks WebAdView makes into its listener from its web client, chrome client and ApAd
 * bridge, all on the main thread.
 */
package com.talmetec;

import android.view.View;

/**
 * What a WebAdView tells its presenter.
 */
interface VideoAdCallback {

    void onAdClose();

    void loadUrl(String url);

    void onAdClick(AdClick click);

    void onTick();

    void setCloseButtonVisible(boolean visible);

    void onVisible();

    void onSizeChanged(AdSize size);

    void onViewAttached(View view);

    void onDetach();

    void onTrackEvent(int event);
}
