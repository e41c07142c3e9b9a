/*
 * Robolectric tests for the ad models' prepare step and their event lists, run against the test
 * server that TestSdk provides. Each model is prepared from a working url, then from a dead url so
 * that prepare fails. Event lists are compared as "METHOD url" strings; in every case here, the
 * SDK's own event comes first as a POST, and third-party events follow as GETs.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest extends TestSdk {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats each request as its method, a space and its url, so one list comparison checks
     * order, verb and address together.
     */
    private static List<String> describe(Request[] requests) {
        List<String> result = new ArrayList<>();
        for (Request request : requests) {
            result.add(request.method + " " + request.url);
        }
        return result;
    }

    @Test
    public void bannerDownloadsItsImageAndListsItsEvents() throws Exception {
        BannerAd banner = new BannerAd();
        banner.setAdImageUrl(server.url("/banner.png"));
        banner.setApImpressionEvent(server.url("/imp"));
        banner.setTpImpressionEvents(new String[]{server.url("/tp-imp")});
        banner.setApClickEvent(server.url("/click"));
        banner.setTpClickEvents(new String[]{server.url("/tp-click")});

        assertTrue(banner.prepare(app));
        // 32 is the width of the image the test server returns for /banner.png, which proves the
        // bitmap was really decoded.
        assertEquals(32, banner.getImage().getWidth());
        assertEquals(List.of("POST " + server.url("/imp"), "GET " + server.url("/tp-imp")), describe(banner.getImpressionEvents()));
        assertEquals(List.of("POST " + server.url("/click"), "GET " + server.url("/tp-click")), describe(banner.getClickEvents()));

        banner.setAdImageUrl(deadUrl("/banner.png"));
        // A failed prepare also clears the earlier bitmap, as the null image shows.
        assertFalse(banner.prepare(app));
        assertNull(banner.getImage());
    }

    @Test
    public void overlayDownloadsItsCloseButtonAndContentAdNeedsNothing() throws Exception {
        OverlayAd overlay = new OverlayAd();
        // With no close-button url there is nothing to fetch, so prepare succeeds and the image
        // stays null.
        assertTrue(overlay.prepare(app));
        assertNull(overlay.getCloseButtonImage());
        overlay.setCloseButtonUrl(server.url("/close.png"));
        assertTrue(overlay.prepare(app));
        assertEquals(32, overlay.getCloseButtonImage().getHeight());
        overlay.setCloseButtonUrl(deadUrl("/close.png"));
        assertFalse(overlay.prepare(app));

        overlay.setApImpressionEvent(server.url("/imp"));
        overlay.setThirdPartyImpressionEvents(new String[]{server.url("/tp")});
        overlay.setApClickEvent(server.url("/click"));
        // An empty third-party array leaves only the AP click in the list.
        overlay.setThirdPartyClickEvents(new String[0]);
        assertEquals(List.of("POST " + server.url("/imp"), "GET " + server.url("/tp")), describe(overlay.getImpressionEvents()));
        assertEquals(List.of("POST " + server.url("/click")), describe(overlay.getClickEvents()));

        ContentAd content = new ContentAd();
        // ContentAd needs no download, so prepare succeeds with no setup at all.
        assertTrue(content.prepare(app));
        content.setApImpressionEvent(server.url("/imp"));
        content.setThirdPartyImpressionEvents(new String[]{server.url("/tp")});
        assertEquals(List.of("POST " + server.url("/imp"), "GET " + server.url("/tp")), describe(content.getImpressionEvents()));
        // Only ContentAd maps to a creative parser; BannerAd has none.
        assertEquals(ContentAdParser.class, Ad.findCreativeParserClass(ContentAd.class));
        assertNull(Ad.findCreativeParserClass(BannerAd.class));
    }
}
