package com.ap.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ap.gdpr.consent.Agreement;
import com.talmetec.ApSdk;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdNetworkStub;

@RunWith(RobolectricTestRunner.class)
public class GdprConsentManagerTest {

    /**
     * Polls every 50 ms for about five seconds at most, then asserts once more so that a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * This relies on queryStatus calling back before it returns; -1 would mean no callback came.
     */
    private static int status(GdprConsentManager manager, Agreement agreement) {
        AtomicInteger status = new AtomicInteger(-1);
        manager.queryStatus(agreement, status::set);
        return status.get();
    }

    @Test
    public void choicesAreStoredUploadedQueriedAndResentAfterAFailedUpload() throws Exception {
        AdNetworkStub server = new AdNetworkStub(0);
        AdNetworkStub.redirectAdNetworkHosts();
        Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ApSdk.init(app, "test-key", "test-app");
        GdprConsentManager manager = new GdprConsentManager(app);

        ServerAgreement agreement = (ServerAgreement) manager.getAgreements()[0];
        assertEquals("1fc54da2d68b7ff052bbb7667f4899e6", agreement.getId());
        assertEquals("https://gdpr.adnetwork.example/consent/agreement?appId=test-app&consentId=" + agreement.getId(), agreement.getUrl());
        assertEquals(0, status(manager, agreement));

        manager.saveAgreement(agreement, 1000L, true);
        // The upload runs on its own thread, so the test waits for the stored flag instead of
        // checking at once.
        await(() -> manager.preferences.getBoolean("agreement_server_state", false));
        assertEquals(1, status(manager, agreement));
        manager.saveAgreement(agreement, 2000L, false);
        await(() -> manager.preferences.getBoolean("agreement_server_state", false));
        assertEquals(2, status(manager, agreement));

        server.stop();
        assertEquals(0, status(manager, agreement));
        manager.saveAgreement(agreement, 3000L, true);
        Thread.sleep(500);
        // With a default of true, this passes only if the flag is stored as false, so saving a
        // choice must reset the flag before the upload is tried.
        assertFalse(manager.preferences.getBoolean("agreement_server_state", true));
        AdNetworkStub restarted = new AdNetworkStub(server.port());
        GdprConsentManager next = new GdprConsentManager(app);
        await(() -> next.preferences.getBoolean("agreement_server_state", false));
        assertTrue(restarted.requests().get(0).matches("GET /consent/status/save\\?userId=\\w{32}&appId=test-app&consentId=" + agreement.getId() + "&agree=true&timestamp=3000"));
        restarted.stop();
    }
}
