/*
 * Receives one agreement's status as an int code.
 */
package com.ap.gdpr.consent;

/**
 * The user's choice: 1 agreed, 2 refused, 0 unknown.
 */
public interface StatusCallback {
    void onStatus(int status);
}
