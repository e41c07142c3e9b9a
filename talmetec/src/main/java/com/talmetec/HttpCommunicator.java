/*
 * Sends one request over HttpURLConnection with the given user agent, writing the body only when
 * it is non-empty and reporting success only for status 200. Any other status, such as 201 or 204,
 * returns false, which SendEventTask treats as a failed attempt to retry later.
 */
package com.talmetec;

import android.net.TrafficStats;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpCommunicator implements Communicator {
    @Override
    public final boolean send(@NonNull Request request, @NonNull String userAgent) throws IOException {
        // Tags traffic from this thread by its hash code, so Android's network statistics group it
        // per sending thread.
        TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());

        URL url = new URL(request.url);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        InputStream stream = null;
        try {
            con.setRequestProperty("Accept-Charset", "UTF-8");
            con.setRequestProperty("connection", "close");
            con.addRequestProperty("User-Agent", userAgent);
            con.setRequestMethod(request.method);
            con.setUseCaches(false);
            con.setDoOutput(true);
            // Connect and read each time out after 5 seconds; a timeout surfaces as an IOException
            // to the caller.
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (request.body != null && request.body.length > 0) {
                con.getOutputStream().write(request.body);
                con.getOutputStream().close();
            }

            int responseCode = con.getResponseCode();
            Logger.log();
            // getInputStream throws for an error status, whose body is the error stream (or none).
            stream = responseCode < 400 ? con.getInputStream() : con.getErrorStream();

            return responseCode == 200;
        } finally {
            if (stream != null) {
                stream.close();
            }
            con.disconnect();
        }
    }
}
