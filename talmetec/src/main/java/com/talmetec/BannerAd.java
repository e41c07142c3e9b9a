/*
 * Carries one banner ad's data as fields and turns its event URLs into requests. The setters are
 * filled from outside. prepare then downloads the image on a worker thread and reports success
 * only when a bitmap came back. Impression and click requests combine the ad's own event URL, sent
 * as POST, with any third-party URLs, sent as GET. The refresh times are in seconds, since the
 * listener multiplies them by 1000, while the clickable delay is already in milliseconds.
 */
package com.talmetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw Ad type, unlike ContentAd, which names its parser type.
 */
public class BannerAd extends Ad {

    /**
     * Type id 1 is returned by getAdTypeId and passed to showAdChoiceButton by the banner
     * listener.
     */
    public static final int TYPE_ID = 1;

    /**
     * Seconds to wait after a click or a close before the banner is refreshed; the listener
     * multiplies these values by 1000 before posting.
     */
    protected int clickRefreshTime;
    protected int closeRefreshTime;
    protected String apClickEvent;
    /**
     * Stays null when no close event URL is set, and getApCloseEvent then returns null instead of
     * a request.
     */
    @Nullable
    protected String apCloseEvent = null;
    protected String apImpressionEvent;
    protected String adImageUrl;
    /**
     * Filled by prepare; it is null until then, and stays null when the download fails.
     */
    protected Bitmap image;
    protected int bannerBackgroundColor;

    /**
     * These start as empty arrays so the loops in getImpressionEvents and getClickEvents run zero
     * times when no third-party URLs are set; those loops need the arrays to be non-null.
     */
    protected String[] tpClickEvents = new String[0];
    protected String[] tpImpressionEvents = new String[0];

    protected String apiUrl;
    protected String url;
    protected int refreshTime;
    protected String apErrorEvent;
    protected int width;
    protected int height;
    protected boolean errorReporting;
    protected long closableDelay;
    protected long clickableDelayMills;
    protected boolean needAlertBeforeAction;
    protected boolean needAddCloseButton = false;

    public boolean containsOptOut = false;

    /**
     * Check if close button should be added.
     *
     * @return true if button needs to be added, false otherwise
     */
    public boolean isNeedAddCloseButton() {
        return needAddCloseButton;
    }

    /**
     * Mark that close button needs to be added.
     *
     * @param needAddCloseButton true if button needs to be added
     */
    public void setNeedAddCloseButton(boolean needAddCloseButton) {
        this.needAddCloseButton = needAddCloseButton;
    }

    /**
     * Check if user should be alerted before moving to ad target.
     *
     * @return true if needed, false otherwise
     */
    public boolean isNeedAlertBeforeAction() {
        return needAlertBeforeAction;
    }

    /**
     * Mark that user needs to get an alert before moving to ad target.
     *
     * @param needAlert true if an alert is needed
     */
    public void setNeedAlertBeforeAction(boolean needAlert) {
        this.needAlertBeforeAction = needAlert;
    }

    /**
     * Get time in milliseconds, when click becomes enabled.
     *
     * @return click delay
     */
    public long getClickableDelayMills() {
        return clickableDelayMills;
    }

    /**
     * Set delay time for click events.
     *
     * @param delay delay in milliseconds
     */
    public void setClickableDelayMills(long delay) {
        this.clickableDelayMills = delay;
    }

    public int getClickRefreshTime() {
        return clickRefreshTime;
    }

    public void setClickRefreshTime(int clickRefreshTime) {
        this.clickRefreshTime = clickRefreshTime;
    }

    public int getCloseRefreshTime() {
        return closeRefreshTime;
    }

    public void setCloseRefreshTime(int closeRefreshTime) {
        this.closeRefreshTime = closeRefreshTime;
    }

    /**
     * Builds a new POST request on each call and returns null when no close event URL was set.
     */
    @Nullable
    public Request getApCloseEvent() {
        if (apCloseEvent == null) return null;

        return Request.ofPost(apCloseEvent);
    }

    public void setApCloseEvent(String apCloseEvent) {
        this.apCloseEvent = apCloseEvent;
    }

    /**
     * Get delay before close event becomes available.
     *
     * @return close delay
     */
    public long getClosableDelay() {
        return closableDelay;
    }

    /**
     * Set delay for close events.
     *
     * @param closableDelay close delay
     */
    public void setClosableDelay(long closableDelay) {
        this.closableDelay = closableDelay;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String[] getTpImpressionEvents() {
        return tpImpressionEvents;
    }

    public void setTpImpressionEvents(String[] tpImpressionEvents) {
        this.tpImpressionEvents = tpImpressionEvents;
    }

    public String[] getTpClickEvents() {
        return tpClickEvents;
    }

    public void setTpClickEvents(String[] tpClickEvents) {
        this.tpClickEvents = tpClickEvents;
    }

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    /**
     * Check if error reporting is enabled.
     *
     * @return true if errors reporting is enabled
     */
    public boolean isErrorReporting() {
        return errorReporting;
    }

    /**
     * Enable or disable errors reporting.
     *
     * @param errorReporting true to enable errors reporting
     */
    public void setErrorReporting(boolean errorReporting) {
        this.errorReporting = errorReporting;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getApImpressionEvent() {
        return apImpressionEvent;
    }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public void setApClickEvent(String apClickEvent) {
        this.apClickEvent = apClickEvent;
    }

    public String getApErrorEvent() {
        return apErrorEvent;
    }

    public void setApErrorEvent(String apErrorEvent) {
        this.apErrorEvent = apErrorEvent;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public int getBannerBackgroundColor() {
        return bannerBackgroundColor;
    }

    /**
     * Parses a hex colour and adds the leading '#' when it is missing, so "FF0000" becomes
     * "#FF0000" and parses to red. Empty text, or text that Color.parseColor rejects such as "zz",
     * falls back to black. The argument must be non-null because isEmpty is called on it.
     */
    public void setBannerBackgroundColor(String bannerBackgroundColor) {
        if (bannerBackgroundColor.isEmpty()) {
            this.bannerBackgroundColor = Color.BLACK;
            return;
        }

        if (!bannerBackgroundColor.startsWith("#")) {
            bannerBackgroundColor = "#" + bannerBackgroundColor;
        }
        try {
            this.bannerBackgroundColor = Color.parseColor(bannerBackgroundColor);
        } catch (Exception e) {
            this.bannerBackgroundColor = Color.BLACK;
        }
    }

    public void setContainsOptOut(boolean containsOptOut) {
        this.containsOptOut = containsOptOut;
    }

    @Override
    public boolean containsOptOut() {
        return containsOptOut;
    }

    /**
     * Returns null because this type names no parser class of its own.
     */
    @Override
    public Class<? extends AdParser> getParser() {
        return null;
    }

    /**
     * Downloads adImageUrl while blocking the thread, which is why the method is marked for a
     * worker thread. A false result means there is no image to show.
     */
    @Override
    @WorkerThread
    public boolean prepare(@NonNull Context context) {
        image = ImageLoader.load(adImageUrl);

        return image != null;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * The own impression event is optional and is left out when null. With only one third-party
     * URL set, the result holds one GET; with both set, the POST comes first and the GET follows.
     */
    public Request[] getImpressionEvents() {
        final List<Request> events = new ArrayList<>();

        if (apImpressionEvent != null) {
            events.add(Request.ofPost(getApImpressionEvent()));
        }

        for (String event : tpImpressionEvents) {
            events.add(Request.ofGet(event));
        }

        return events.toArray(new Request[0]);
    }

    /**
     * The click POST is added without the null check used for impressions, so the array always has
     * at least one entry and the POST comes first.
     */
    public Request[] getClickEvents() {
        final List<Request> events = new ArrayList<>();

        events.add(Request.ofPost(apClickEvent));

        for (String event : tpClickEvents) {
            events.add(Request.ofGet(event));
        }

        return events.toArray(new Request[0]);
    }
}
