/*
 * Tracks one display: only the first impression check succeeds, and clicks and closes are written
 * to the Android log.
 */
package com.talmetec;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One display's log: its impression counts once.
 */
public final class AdLogger {

    private final AtomicBoolean impressionLogged = new AtomicBoolean(false);

    boolean isImpressionAllowed() {
        // compareAndSet returns true to just one caller, even when several threads call at once.
        return impressionLogged.compareAndSet(false, true);
    }

    void logClick() {
        Log.i("AP-SDK-X", "Ad clicked");
    }

    void logClose() {
        Log.i("AP-SDK-X", "Ad closed");
    }
}
