/*
 * Holds a content ad's URL and event URLs and builds its impression requests. It needs no
 * preparation, so prepare reports ready at once, and it names no parser class. The class is
 * Serializable with a fixed serialVersionUID, which makes its field layout part of any stored
 * form.
 */
package com.talmetec;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentAd extends Ad<ContentAdParser> implements Serializable {

    private static final long serialVersionUID = 4842015671243278196L;

    /**
     * Type id 5, returned by getAdTypeId.
     */
    public static final int TYPE_ID = 5;

    private String apImpressionEvent;
    private String contentUrl;

    private String[] thirdPartyImpressionEvents;

    private boolean containsOptOut = false;

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public boolean containsOptOut() {
        return containsOptOut;
    }

    @Override
    public Class<? extends ContentAdParser> getParser() {
        return null;
    }

    @Override
    public boolean prepare(@NonNull Context context) {
        return true;
    }

    public void setThirdPartyImpressionEvents(String[] thirdPartyImpressionEvents) {
        this.thirdPartyImpressionEvents = thirdPartyImpressionEvents;
    }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * The own event is always posted first, followed by one GET per third-party URL.
     * thirdPartyImpressionEvents has no default value, so it must be set before this runs or the
     * loop fails on null.
     */
    public Request[] getImpressionEvents() {
        final List<Request> events = new ArrayList<>();
        events.add(Request.ofPost(apImpressionEvent));

        for (String event : thirdPartyImpressionEvents) {
            events.add(Request.ofGet(event));
        }

        return events.toArray(new Request[0]);
    }

    public void setContainsOptOut(boolean containsOptOut) {
        this.containsOptOut = containsOptOut;
    }
}
