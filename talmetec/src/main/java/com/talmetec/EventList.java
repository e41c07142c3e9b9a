/*
 * Wraps a list of impression url strings, holding the caller's list without copying it.
 */
package com.talmetec;

import java.util.List;

/**
 * A video ad's impression urls.
 */
public final class EventList {

    final List<String> items;

    public EventList(List<String> items) {
        this.items = items;
    }
}
