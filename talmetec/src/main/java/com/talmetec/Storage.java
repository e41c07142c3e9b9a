/*
 * Event queue for the send loop: peekEvent gives the next event or null when empty, and the other
 * calls act on an event by its id.
 */
package com.talmetec;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface Storage {
    void insert(@NonNull Request request);

    @Nullable
    Request peekEvent();

    boolean removeEvent(int id);

    void incrementEventRetries(int id);

    void resetEventLock(int id);
}
