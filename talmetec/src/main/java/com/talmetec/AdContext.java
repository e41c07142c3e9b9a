/*
 * Gives a presenter the ad's api url, close delay and placement type, and lets subclasses decide
 * what happens when the presenter finishes.
 */
package com.talmetec;

/**
 * What a presenter knows of the ad it shows, and of its host, which is told when the show is over.
 */
public abstract class AdContext {

    private final String apiUrl;
    private final long closeDelay;
    private String placementType;

    public AdContext(String apiUrl, long closeDelay) {
        this.apiUrl = apiUrl;
        this.closeDelay = closeDelay;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * In milliseconds.
     */
    public long getCloseDelay() {
        return closeDelay;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public String getPlacementType() {
        return placementType;
    }

    /**
     * Statistics are off before ApSdk is initialised and whenever test mode is on.
     */
    public boolean isStatisticsEnabled() {
        return ApSdk.isInited() && !ApSdk.isTestModeEnabled();
    }

    public abstract void onPresenterFinished();
}
