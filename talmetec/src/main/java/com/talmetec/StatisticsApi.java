/*
 * One call takes any number of requests, or a null array.
 */
package com.talmetec;

import android.support.annotation.Nullable;

/**
 * Queues tracking requests for delivery.
 */
public interface StatisticsApi {
    void send(@Nullable Request... requests);
}
