/*
 * Holds process-wide SDK state in static fields and performs one-time setup. init runs once per
 * process, because the atomic flag makes any later call log a warning and return. It checks the
 * manifest and the parser lookup and gathers the problems into a numbered report, which is logged
 * and sent but never stops setup. It then stores the key and app id and starts the other
 * subsystems in a fixed order. getApiKey and getAppId throw until init has stored their values,
 * while test mode is a separate flag that can be read at any time.
 */
package com.talmetec;

import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApSdk {

    private static String apiKey = null;
    private static String appId = null;

    private static boolean testMode;

    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static AtomicBoolean consent = null;

    /**
     * Throws NotInitializedException while apiKey is still null, which is the case until init
     * reaches its assignment.
     */
    public static String getApiKey() {
        if (apiKey == null) throw new NotInitializedException();

        return apiKey;
    }

    public static String getAppId() {
        if (appId == null) throw new NotInitializedException();

        return appId;
    }

    public static boolean isInited() {
        return initialized.get();
    }

    @MainThread
    public static void init(@NonNull Context cntx, @NonNull String key, @NonNull String newAppId) {
        // compareAndSet flips the flag before any check runs, so a second call, even one made
        // concurrently with the first, returns here. isInited therefore reports true from this
        // point, although the key and app id are stored later.
        if (!initialized.compareAndSet(false, true)) {
            Log.w("AP-SDK-X", StringCodec.decode("QWlycHVzaCBpcyBhbHJlYWR5IGluaXRpYWxpemVk"));
            return;
        }

        // The application context goes to every subsystem below, so those long-lived objects keep
        // no reference to a shorter-lived caller context such as an activity.
        Context context = cntx.getApplicationContext();

        final ManifestChecker checker = new ManifestChecker(context);
        final List<String> errors = new ArrayList<>();

        // The theme is checked only when the activity is declared, so at most one of these two
        // errors is recorded.
        if (!checker.hasActivity()) {
            errors.add("ApActivity not exists in AndroidManifest.xml");
        } else if (!checker.hasValidTheme()) {
            errors.add("ApActivity have not valid theme");
        }

        final String[] permissions = ManifestChecker.getPermissions(checker.context);

        String requiredPermission = "android.permission.INTERNET";

        if (!ManifestChecker.hasPermission(permissions, requiredPermission)) {
            errors.add("Required " + requiredPermission + " not exists in AndroidManifest.xml");
        }

        requiredPermission = "android.permission.ACCESS_NETWORK_STATE";
        if (!ManifestChecker.hasPermission(permissions, requiredPermission)) {
            errors.add("Required " + requiredPermission + " not exists in AndroidManifest.xml");
        }

        // A null parser lookup for ContentAd is reported with the keep-rule advice below.
        if (Ad.findCreativeParserClass(ContentAd.class) == null) {
            errors.add("SDK was corrupted after obfuscation. You need to add \"-keep class com.ap.** {*;}\" " +
                    "and \"-keepattributes Signature\" to your proguard-rules.pro");
        }

        // Errors are reported but never abort init. With two errors, the text is the header
        // followed by the lines "1) ..." and "2) ...", each ending in a newline.
        if (!errors.isEmpty()) {
            final StringBuilder sb = new StringBuilder(StringCodec.decode("QWlycHVzaCBpbnRlZ3JhdGlvbiBlcnJvcnM6IAo="));
            for (int i = 0; i < errors.size(); i++) {
                sb.append(i + 1)
                        .append(") ")
                        .append(errors.get(i))
                        .append('\n');
            }
            Logger.getInstance().report(context, sb.toString());
            Log.w("AP-SDK-X", sb.toString());
        }

        // These are assigned only after the checks, so getApiKey and getAppId still throw while
        // the manifest checks run.
        apiKey = key;
        appId = newAppId;

        ConfigLoader.init(context);

        StatisticsManager.init(context);
        // The location is stored before the preloader's look-ups read it.
        DeviceInfo.init(context);
        AdPreloader.init(context);
        SessionTracker.init(context);
        ImageDownloader.init(context);

        CrashReporter.start(context);

        // Starts a crash-reporting library through reflection when its classes are present. A
        // one-element Crashlytics array is built to match the Kit varargs parameter of
        // Fabric.with. Any failure, including absent classes, is swallowed so that init still
        // completes.
        try {
            final Class<?> fabric = Class.forName("crash.io.fabric.sdk.android.Fabric");
            final Class<?> kit = Class.forName("crash.io.fabric.sdk.android.Kit");
            final Class<?> crashlytics = Class.forName("crash.com.crashlytics.android.Crashlytics");
            final Method withMethod = fabric.getMethod("with", Context.class, Array.newInstance(kit, 0).getClass());
            final Object crashlyticsInstance = crashlytics.getConstructor().newInstance();
            final Object varargs = Array.newInstance(crashlytics, 1);
            Array.set(varargs, 0, crashlyticsInstance);
            withMethod.invoke(null, context, varargs);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Test mode can be switched on but is never switched off here, and the flag does not depend on
     * init.
     */
    public static void enableTestMode() {
        testMode = true;
    }

    public static boolean isTestModeEnabled() {
        return testMode;
    }
}
