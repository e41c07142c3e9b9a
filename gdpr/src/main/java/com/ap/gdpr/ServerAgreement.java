/*
 * An Agreement that holds an id and the url its text is fetched from, both fixed when it is built.
 */
package com.ap.gdpr;

import com.ap.gdpr.consent.Agreement;

/**
 * An agreement whose text is served at its url.
 */
public final class ServerAgreement implements Agreement {

    private final String id;
    private final String url;

    public ServerAgreement(String id, String url) {
        this.id = id;
        this.url = url;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
