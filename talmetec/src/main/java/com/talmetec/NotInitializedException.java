package com.talmetec;

/**
 * Thrown when the SDK is used before ApSdk.init has stored the key and app id.
 */
public class NotInitializedException extends RuntimeException {
}
