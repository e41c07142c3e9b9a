/*
 * Checks StatisticsManager's queue of tracking requests: with no active network, events go into an
 * SQLite table and are only sent once a network returns; a failing request is kept with a rising
 * count and dropped after its third failure; HttpCommunicator treats an HTTP 500 reply as
 * undelivered; and test mode stores and sends nothing. Rows are read through storedEvents, and
 * await steps of minutes move the main looper's clock so delayed work runs without real waiting.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest extends TestSdk {


    @Test
    public void eventsAreStoredEncryptedUntilANetworkIsThereThenDeliveredAndRemoved() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // The null among the requests is skipped: three rows are stored, not four.
        StatisticsManager.getInstance().send(Request.ofPost(server.url("/impression?id=1")),
                Request.ofPostWithBody(server.url("/lifetime"), "{\"a\":1}".getBytes()), null,
                Request.ofGet(server.url("/tp?x=2")));
        await(() -> storedEvents().size() == 3);
        List<String> rows = storedEvents();
        // A new POST is stored with count 0 in the url|method|count row.
        assertTrue(rows.get(0).endsWith("|POST|0"));
        // No stored url contains the server's address in plain text.
        assertFalse(rows.toString().contains("127.0.0.1"));
        assertTrue(server.requests().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network starts delivery; the ten-minute step moves the clock past any
        // wait, and requests must arrive in the order sent with the POST body intact.
        await(() -> server.requests().size() == 3, Duration.ofMinutes(10));
        assertEquals(List.of("POST /impression?id=1", "POST /lifetime {\"a\":1}", "GET /tp?x=2"), server.requests());
        await(() -> storedEvents().isEmpty());
    }

    @Test
    public void aFailedEventIsRetriedAndDroppedAfterItsThirdFailure() throws Exception {
        StatisticsManager.getInstance().send(Request.ofPost(deadUrl("/impression")));
        // Each failed attempt raises the stored count by one, checked in turn from 1 to 3; a later
        // request to the live server then succeeds and the table empties, so the failing row was
        // dropped, not kept.
        for (int failures = 1; failures <= 3; failures++) {
            String counted = "|POST|" + failures;
            await(() -> {
                List<String> rows = storedEvents();
                return rows.size() == 1 && rows.get(0).endsWith(counted);
            }, Duration.ofMinutes(3));
        }
        StatisticsManager.getInstance().send(Request.ofPost(server.url("/next")));
        await(() -> storedEvents().isEmpty(), Duration.ofMinutes(3));
        assertEquals(List.of("POST /next"), server.requests());
    }

    @Test
    public void anErrorStatusIsAnUndeliveredEvent() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // send returns false when the reply status is 500.
        assertFalse(new HttpCommunicator().send(Request.ofPost("http://127.0.0.1:" + failing.getAddress().getPort() + "/impression"), "agent"));
        failing.stop(0);
    }

    @Test
    public void testModeStoresNothing() throws Exception {
        ApSdk.enableTestMode();
        StatisticsManager.getInstance().send(Request.ofPost(server.url("/impression")));
        // The sleep leaves time for background work, so the empty checks show nothing was stored
        // or sent.
        Thread.sleep(300);
        assertTrue(storedEvents().isEmpty());
        assertTrue(server.requests().isEmpty());
    }
}
