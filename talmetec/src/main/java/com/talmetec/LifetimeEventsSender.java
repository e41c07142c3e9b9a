/*
 * Serializes a map of event names to long values as one JSON object and queues it through
 * StatisticsManager as a POST to a fixed endpoint.
 */
package com.talmetec;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Posts a show's lifetime events as one JSON body through the event queue.
 */
final class LifetimeEventsSender {

    final URL url;

    LifetimeEventsSender() throws IOException {
        // The address is fixed, so the declared IOException can only be a malformed-URL error.
        url = new URL("https://events.adnetwork.example/lifetime");
    }

    void send(Map<String, Long> events) {
        byte[] body = new JSONObject(events).toString().getBytes();
        StatisticsManager.getInstance().send(Request.ofPostWithBody(url.toString(), body));
    }
}
