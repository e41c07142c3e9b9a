/*
 * Starts a background thread that calls AdRequestBuilder.buildRequestParams with the SDK's api key
 * and app id and drops the result. ApSdk must hold the key and app id by the time that thread
 * runs.
 */
package com.talmetec;

import android.content.Context;

/**
 * Builds the ad request parameters once off the main thread, so the slow look-ups are cached before
 * the first ad request.
 */
final class AdPreloader {

    static void init(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdRequestBuilder.buildRequestParams(context, ApSdk.getApiKey(), ApSdk.getAppId());
            }
        }).start();
    }
}
