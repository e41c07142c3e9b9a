/*
 * Callbacks an ad view reports: clicks, closing, tracking requests, showing.
 */
package com.talmetec;

public interface AdListener {

    void onAdClick(AdClick click);

    void onAdClose();

    void onTrackEvent(Request request);

    void onAdShow();
}
