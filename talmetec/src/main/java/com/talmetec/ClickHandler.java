/*
 * Opens a click's url in whatever activity handles ACTION_VIEW.
 */
package com.talmetec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the url of a click.
 */
final class ClickHandler {

    static void handle(Context context, AdClick click) {
        // A null or empty url, or no activity to take it, is only logged.
        if (click.url == null || click.url.isEmpty()) {
            Logger.log();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click.url));
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log();
        }
    }
}
