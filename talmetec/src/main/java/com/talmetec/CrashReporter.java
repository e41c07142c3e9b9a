/*
 * Installs itself once as the default uncaught-exception handler, wrapping whichever handler was
 * there before. Each uncaught exception is scanned through its cause chain for a frame in the
 * com.talmetec package; if one is found, it is logged under the AP-SDK-X tag. The exception is
 * then always handed to the previous handler, so the app's usual crash handling still runs. The
 * class also carries two static helpers: the user-agent string and a connectivity check.
 */
package com.talmetec;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebSettings;

/**
 * Network facts, and the crash handler that logs crashes passing through the SDK before handing
 * them on.
 */
final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static boolean started;

    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            // Used when the WebView default cannot be read, for example when it throws.
            return System.getProperty("http.agent");
        }
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // False when there is no connectivity service, no active network, or the network is not
        // connected.
        return network != null && network.isConnected();
    }

    static synchronized void start(Context context) {
        // The flag makes repeat calls no-ops, so the handler is never wrapped around itself.
        if (started) {
            return;
        }
        started = true;
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (passesThroughSdk(error)) {
            Log.e("AP-SDK-X", "Crash in the SDK", error);
        }
        // Null when no handler was installed before start; then nothing is passed on.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }

    private static boolean passesThroughSdk(Throwable error) {
        // Causes are walked too. For example, an app-level RuntimeException whose cause was thrown
        // inside com.talmetec still counts.
        for (Throwable t = error; t != null; t = t.getCause()) {
            for (StackTraceElement element : t.getStackTrace()) {
                if (element.getClassName().startsWith("com.talmetec.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
