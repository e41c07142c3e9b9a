package com.example.apsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.AdNetworkStub;

/**
 * Runs the example's activity in Robolectric against the stand-in ad network and prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, and url("") then gives the base url that the
        // activity appends its paths to.
        AdNetworkStub server = new AdNetworkStub(0);
        AdNetworkStub.redirectAdNetworkHosts();
        Application app = RuntimeEnvironment.getApplication();
        // A device has an Android id and a network with a type name; Robolectric's has neither.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // mTypeName has no public setter, so it is written by reflection.
        Field typeName = NetworkInfo.class.getDeclaredField("mTypeName");
        typeName.setAccessible(true);
        typeName.set(wifi, "WIFI");
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

        Intent intent = new Intent(app, ExampleApActivity.class).putExtra("adServer", server.url(""));
        ExampleApActivity activity = Robolectric.buildActivity(ExampleApActivity.class, intent).setup().get();
        // The loop runs at most 100 rounds of 100 ms, about ten seconds. Idling the main looper
        // runs the work that was posted to it, such as BannerView's display step.
        for (int i = 0; i < 100 && (activity.consentStatus < 0 || !server.requests().toString().contains("/event?id=90")); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(500);
        server.stop();

        String report = ShadowToast.getTextOfLatestToast();
        System.out.println("Integration report: " + (report == null ? "none" : report));
        System.out.println("Consent status: " + activity.consentStatus + " (1 agreed, 2 refused, 0 unknown)");
        System.out.println("Requests the ad network received:");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
    }
}
