/*
 * Lists the agreements, records a timestamped yes or no on one of them, and reports its status
 * through a StatusCallback.
 */
package com.ap.gdpr.consent;

/**
 * The agreements an app shows, and the user's choices on them.
 */
public interface AgreementManager {
    Agreement[] getAgreements();

    void saveAgreement(Agreement agreement, long timestamp, boolean agree);

    String getAgreementId();

    void queryStatus(Agreement agreement, StatusCallback callback);
}
