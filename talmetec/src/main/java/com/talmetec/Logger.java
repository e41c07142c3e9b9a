/*
 * Lazily creates one instance under the class lock. report shows text as a long Toast, which needs
 * a thread with a Looper, normally the main thread.
 */
package com.talmetec;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's log hooks carry no text, so log() writes nothing. The integration report is shown to the
 * integrating developer.
 */
final class Logger {

    private static Logger instance;

    static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    static void log() {
    }

    void report(Context context, String report) {
        Toast.makeText(context, report, Toast.LENGTH_LONG).show();
    }
}
