/*
 * Calls DeviceInfo.getDeviceHash once at start and keeps no result; the context argument is not
 * read.
 */
package com.talmetec;

import android.content.Context;

/**
 * Starts the session: its id, the sessionId of every ad request, is taken now.
 */
final class SessionTracker {

    static void init(Context context) {
        DeviceInfo.getDeviceHash();
    }
}
