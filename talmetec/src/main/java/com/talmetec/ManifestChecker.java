/*
 * Reads the app's own package info. findActivity scans declared activities for the first class
 * name ending in ApActivity. hasActivity reports whether one exists, and hasValidTheme also
 * requires that activity to set a theme. The static helpers read the requested permissions and
 * search them by exact string match. A missing package or missing list gives null or an empty
 * array rather than an exception.
 */
package com.talmetec;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the integrating app's manifest.
 */
final class ManifestChecker {

    final Context context;

    ManifestChecker(Context context) {
        this.context = context;
    }

    boolean hasActivity() {
        return findActivity() != null;
    }

    boolean hasValidTheme() {
        ActivityInfo activity = findActivity();
        // theme is 0 when the activity element sets no theme of its own.
        return activity != null && activity.theme != 0;
    }

    private ActivityInfo findActivity() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    // Suffix match, so both ApActivity and MyApActivity match; the first one in
                    // the array wins.
                    if (activity.name.endsWith("ApActivity")) {
                        return activity;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log();
        }
        return null;
    }

    static String[] getPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // The array is null when the manifest requests no permissions.
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log();
        }
        // An empty array lets hasPermission loop without a null check.
        return new String[0];
    }

    static boolean hasPermission(String[] permissions, String permission) {
        for (String p : permissions) {
            // Exact, case-sensitive match. permission must not be null, while null entries in the
            // array simply do not match.
            if (permission.equals(p)) {
                return true;
            }
        }
        return false;
    }
}
