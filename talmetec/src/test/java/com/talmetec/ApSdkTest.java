/*
 * Tests ApSdk.init's manifest report, its once-only start, and the crash handler that
 * CrashReporter installs. The report is both shown as a toast and logged under AP-SDK-X, with one
 * numbered line per problem. Robolectric's default manifest has no ApActivity and neither required
 * permission, so the first test sees all three problems. The second test adds those entries, to
 * see the theme check alone and then no report at all.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApSdkTest {

    @Test
    public void initReportsTheMissingManifestEntriesAndStartsTheSdk() throws Exception {
        TestSdk.reset();
        // After TestSdk.reset, reading the key or the app id before init throws.
        assertThrows(NotInitializedException.class, ApSdk::getApiKey);
        assertThrows(NotInitializedException.class, ApSdk::getAppId);

        TestSdk.init();

        String report = ShadowToast.getTextOfLatestToast();
        assertTrue(report.endsWith("=1) ApActivity not exists in AndroidManifest.xml\n"
                + "2) Required android.permission.INTERNET not exists in AndroidManifest.xml\n"
                + "3) Required android.permission.ACCESS_NETWORK_STATE not exists in AndroidManifest.xml\n"));
        // The logged entry carries exactly the toast text.
        assertTrue(ShadowLog.getLogsForTag("AP-SDK-X").stream().anyMatch(log -> log.msg.equals(report)));
        assertEquals("test-key", ApSdk.getApiKey());
        assertEquals("test-app", ApSdk.getAppId());
        assertNotNull(StatisticsManager.getInstance());
        assertTrue(TestSdk.storedEvents().isEmpty());
        // init also installs CrashReporter as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);

        // A second init is ignored: the first key stays and no new report toast appears.
        ApSdk.init(RuntimeEnvironment.getApplication(), "other-key", "other-app");
        assertEquals("test-key", ApSdk.getApiKey());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anActivityWithoutThemeIsReportedAndAFullManifestIsNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo activity = new ActivityInfo();
        activity.name = "com.example.ApActivity";
        activity.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Declares both required permissions, so only the theme problem remains.
        info.requestedPermissions = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE"};

        TestSdk.init();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("=1) ApActivity have not valid theme\n"));

        activity.theme = android.R.style.Theme_Translucent;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        // The toasts are cleared first, so a null latest toast proves that a full manifest
        // produces no report.
        ShadowToast.reset();
        TestSdk.init();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void crashHandlerLogsCrashesThroughTheSdkAndHandsEveryCrashOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        // Clears CrashReporter's started flag, so start installs its handler over the recording
        // handler set above.
        TestSdk.set(CrashReporter.class, "started", false);
        CrashReporter.start(RuntimeEnvironment.getApplication());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ShadowLog.clear();

        RuntimeException appCrash = new RuntimeException("app");
        // The replaced stack holds a single com.example frame, so this crash carries no SDK frames
        // and is not logged.
        appCrash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.example.App", "run", "App.java", 1)});
        handler.uncaughtException(Thread.currentThread(), appCrash);
        assertTrue(ShadowLog.getLogsForTag("AP-SDK-X").isEmpty());

        // Built inside this com.talmetec test, this exception's stack trace holds SDK frames, so
        // the handler logs it with the crash as the throwable.
        RuntimeException sdkCrash = new RuntimeException("sdk", new IllegalStateException());
        handler.uncaughtException(Thread.currentThread(), sdkCrash);
        assertSame(sdkCrash, ShadowLog.getLogsForTag("AP-SDK-X").get(0).throwable);
        // Both crashes, logged or not, are passed to the previous handler in order.
        assertEquals(List.of(appCrash, sdkCrash), handedOn);

        CrashReporter.start(RuntimeEnvironment.getApplication());
        // A second start leaves the installed handler in place.
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(Ad.findCreativeParserClass(ContentAd.class) == null);
    }
}
