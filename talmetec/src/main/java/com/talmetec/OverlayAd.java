package com.talmetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.Serializable;
import java.util.ArrayList;

public class OverlayAd extends Ad implements Serializable {
    private static final long serialVersionUID = -8464357692783762981L;
    public static final int TYPE_ID = 7;

    private String[] thirdPartyImpressionEvents;
    private String[] thirdPartyClickEvents;
    private String apImpressionEvent;
    private String apClickEvent;

    private String content;
    private String closeButtonUrl;
    private String closeButtonLocalUri;

    private boolean containsOptOut = false;
    private boolean isFullPage;
    private int width;
    private int height;
    private String apiUrl;
    private boolean needAddClose;
    private boolean isDialog = false;
    private long closeDelay;

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public boolean containsOptOut() {
        return containsOptOut;
    }

    @Override
    public Class<? extends OverlayParser> getParser() {
        return null;
    }

    @Override
    @WorkerThread
    public boolean prepare(@NonNull Context context) {
        if (closeButtonUrl != null && !closeButtonUrl.isEmpty()) {
            closeButtonLocalUri = ImageDownloader.download(context, closeButtonUrl);
            if (closeButtonLocalUri == null) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public Bitmap getCloseButtonImage() {
        return BitmapLoader.load(closeButtonLocalUri);
    }

    public void setCloseButtonUrl(String closeButtonUrl) {
        this.closeButtonUrl = closeButtonUrl;
    }

    /**
     * Milliseconds after showing before the page may close the overlay.
     */
    public long getCloseDelay() {
        return closeDelay;
    }

    public void setCloseDelay(long closeDelay) {
        this.closeDelay = closeDelay;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setDialog(boolean dialog) {
        isDialog = dialog;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public boolean isFullPage() {
        return isFullPage;
    }

    public void setFullPage(boolean fullPage) {
        isFullPage = fullPage;
    }

    public boolean isNeedAddClose() {
        return needAddClose;
    }

    public void setNeedAddClose(boolean needAddClose) {
        this.needAddClose = needAddClose;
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

    public void setContainsOptOut(boolean containsOptOut) {
        this.containsOptOut = containsOptOut;
    }

    public void setThirdPartyImpressionEvents(String[] thirdPartyImpressionEvents) {
        this.thirdPartyImpressionEvents = thirdPartyImpressionEvents;
    }

    public void setThirdPartyClickEvents(String[] thirdPartyClickEvents) {
        this.thirdPartyClickEvents = thirdPartyClickEvents;
    }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public void setApClickEvent(String apClickEvent) {
        this.apClickEvent = apClickEvent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Request[] getImpressionEvents() {
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(Request.ofPost(apImpressionEvent));
        for (String event : thirdPartyImpressionEvents) {
            requests.add(Request.ofGet(event));
        }
        return requests.toArray(new Request[0]);
    }

    public Request[] getClickEvents() {
        ArrayList<Request> requests = new ArrayList<>();
        requests.add(Request.ofPost(apClickEvent));
        for (String event : thirdPartyClickEvents) {
            requests.add(Request.ofGet(event));
        }
        return requests.toArray(new Request[0]);
    }
}
