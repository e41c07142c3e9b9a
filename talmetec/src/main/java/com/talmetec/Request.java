/*
 * Holds one HTTP call waiting to be sent: its URL, method, optional body, a retry count and the id
 * of its storage row. Each static factory checks the URL against Android's web-URL pattern and
 * returns null instead of a Request when the check fails. withEvent first puts the event id into
 * the URL's placeholder.
 */
package com.talmetec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;

import java.io.Serializable;

public final class Request implements Serializable {
    String url;
    @Nullable
    byte[] body;
    String method;
    /**
     * New requests start at zero here; the five-argument constructor carries values read back from
     * storage.
     */
    int count = 0;
    int id = 0;

    private Request(@NonNull String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * The method is always POST here, and a null body stays null.
     */
    private Request(@NonNull String url, byte[] body) {
        this.url = url;
        this.method = "POST";
        this.body = body;
    }

    protected Request(@NonNull String url, String method, byte[] body, int count, int id) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.count = count;
        this.id = id;
    }

    @Nullable
    public static Request ofPost(@NonNull String url) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            return new Request(url, "POST");
        }
        return null;
    }

    @Nullable
    public static Request ofPostWithBody(@NonNull String url, byte[] body) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            return new Request(url, body);
        }
        return null;
    }

    @Nullable
    public static Request ofGet(@NonNull String url) {
        if (Patterns.WEB_URL.matcher(url).matches()) {
            return new Request(url, "GET");
        }
        return null;
    }

    /**
     * An empty URL, or one without %event%, gives null even if it is valid. Every %event% is
     * replaced, so "x/%event%" with eventId 7 becomes "x/7" before the pattern check.
     */
    @Nullable
    public static Request withEvent(@NonNull String url, int eventId) {
        if (url.isEmpty()) {
            return null;
        }
        if (url.contains("%event%")) {
            Request request = ofPost(url.replace("%event%", String.valueOf(eventId)));
            if (request != null && Patterns.WEB_URL.matcher(request.url).matches()) {
                return request;
            }
        }
        return null;
    }
}
