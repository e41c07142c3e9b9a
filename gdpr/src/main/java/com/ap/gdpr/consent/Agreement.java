/*
 * An agreement is told apart from others by its string id.
 */
package com.ap.gdpr.consent;

/**
 * A text the user agrees to, or not.
 */
public interface Agreement {
    String getId();
}
