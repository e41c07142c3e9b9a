/*
 * A thread that sends one consent choice, with its user, app, agreement id and timestamp, to the
 * consent save endpoint. When that request succeeds, it marks the manager's stored upload flag as
 * done.
 */
package com.ap.gdpr;

import com.talmetec.ApSdk;

import java.io.IOException;
import java.util.Locale;

/**
 * Uploads one choice. Once the server has it, the stored state says so and nothing is resent.
 */
final class AgreementSyncTask extends Thread {

    private final GdprConsentManager manager;
    private final String type;
    private final long timestamp;
    private final boolean agree;

    AgreementSyncTask(GdprConsentManager manager, String type, long timestamp, boolean agree) {
        this.manager = manager;
        this.type = type;
        this.timestamp = timestamp;
        this.agree = agree;
    }

    @Override
    public void run() {
        // Locale.US keeps the %d timestamp in ASCII digits whatever the device locale is.
        final String url = String.format(Locale.US,
                "https://%s/consent/status/save?userId=%s&appId=%s&consentId=%s&agree=%s&timestamp=%d",
                "gdpr.adnetwork.example", manager.userId, ApSdk.getAppId(), type, agree, timestamp);
        try {
            GdprConsentManager.download(url);
            // The flag is set only after download returns without an exception, so true means the
            // server took the request.
            manager.preferences.edit().putBoolean(GdprConsentManager.AGREEMENT_SERVER_STATE, true).apply();
        } catch (IOException ignored) {
            // stays unsent: the next GdprConsentManager sends it again
        }
    }
}
