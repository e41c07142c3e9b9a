/*
 * Sends one stored request; true means delivered, so SendEventTask removes it.
 */
package com.talmetec;

import android.support.annotation.NonNull;

import java.io.IOException;

public interface Communicator {
    boolean send(@NonNull Request request, @NonNull String userAgent) throws IOException;
}
