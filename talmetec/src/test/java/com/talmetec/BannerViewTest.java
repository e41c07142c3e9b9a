/*
 * Robolectric tests that attach a BannerView to a real activity and watch the test server's
 * request counts. The image, impression, click, close and error urls, and the api url with its
 * %event% placeholder, are all served by TestSdk's server, so each behaviour shows up as a counted
 * request. Click and close delays run on the main looper's clock, which idleFor advances.
 * Refreshes are awaited in real time, with a timeout.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest extends TestSdk {

    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every url except the landing page points at the test server; the landing page is only
     * compared, never fetched.
     */
    private BannerAd bannerAd(String image) {
        BannerAd ad = new BannerAd();
        ad.setAdImageUrl(image);
        ad.setApiUrl(server.url("/api?e=%event%"));
        ad.setApImpressionEvent(server.url("/imp"));
        ad.setTpImpressionEvents(new String[]{server.url("/tp-imp")});
        ad.setApClickEvent(server.url("/click"));
        ad.setApCloseEvent(server.url("/close"));
        ad.setApErrorEvent(server.url("/error"));
        ad.setUrl("https://advertiser.example/landing");
        ad.setBannerBackgroundColor("336699");
        return ad;
    }

    @Test
    public void bannerShowsTracksClicksClosesAndRefreshes() throws Exception {
        BannerAd ad = bannerAd(server.url("/banner.png"));
        ad.setClickRefreshTime(5);
        ad.setCloseRefreshTime(7);
        ad.setNeedAddCloseButton(true);
        BannerView banner = new BannerView(activity, ad);
        activity.setContentView(banner);

        // The %event% placeholder is filled in, here as e=90. This request and the third-party GET
        // arrive off the main thread, so the test waits for them.
        await(() -> count("POST /api?e=90") == 1 && count("GET /tp-imp") == 1);
        assertEquals(1, count("POST /imp"));
        assertEquals(View.VISIBLE, banner.view.getVisibility());
        assertNotNull(banner.view.getDrawable());
        assertNotNull(find(banner, "AdChoices"));

        banner.view.performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The second click opens nothing and adds no click event: only one intent and one POST
        // /click follow.
        banner.view.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://advertiser.example/landing", opened.getDataString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        await(() -> count("POST /click") == 1);

        // The 5-second click refresh downloads the image again and resends the e=90 call.
        await(() -> count("GET /banner.png") == 2, Duration.ofSeconds(5));
        await(() -> count("POST /api?e=90") == 2);

        find(banner, "Close").performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Close hides the whole banner, not just its image, until the 7-second close refresh shows
        // it again after a third download.
        assertEquals(View.GONE, banner.getVisibility());
        await(() -> count("POST /close") == 1);
        await(() -> count("GET /banner.png") == 3, Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerWaitsForItsClickAndCloseDelaysAndAsksBeforeOpening() throws Exception {
        BannerAd ad = bannerAd(server.url("/banner.png"));
        ad.setClickableDelayMills(2000);
        ad.setClosableDelay(4000);
        ad.setNeedAlertBeforeAction(true);
        ad.setNeedAddCloseButton(true);
        BannerView banner = new BannerView(activity, ad);
        activity.setContentView(banner);
        await(() -> count("POST /imp") == 1);

        banner.view.performClick();
        // Within the 2000 ms clickable delay, a click does nothing, not even the alert.
        assertNull(ShadowAlertDialog.getLatestDialog());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 2 s the 4000 ms close delay has not passed, so there is no close button yet.
        assertNull(find(banner, "Close"));
        banner.view.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Choosing the negative button cancels the click, so no activity starts.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 4 s on the looper clock, the close button appears.
        assertNotNull(find(banner, "Close"));
        banner.view.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("https://advertiser.example/landing", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        await(() -> count("POST /click") == 1);
    }

    @Test
    public void failedImageSendsTheErrorEventAndAdChoiceStoresTheOptOut() throws Exception {
        BannerAd failing = bannerAd(deadUrl("/banner.png"));
        failing.setErrorReporting(true);
        BannerView broken = new BannerView(activity, failing);
        await(() -> count("POST /error") == 1);
        // This view is never attached, so loading starts in the constructor; with error reporting
        // on, the failure sends the error event and leaves the image invisible.
        assertEquals(View.INVISIBLE, broken.view.getVisibility());

        BannerAd ad = bannerAd(server.url("/banner.png"));
        ad.setRefreshTime(30);
        BannerView banner = new BannerView(activity, ad);
        activity.setContentView(banner);
        await(() -> count("POST /imp") == 1);
        // The 30-second refresh shows the banner again, which counts as a second impression.
        await(() -> count("POST /imp") == 2, Duration.ofSeconds(30));

        find(banner, "AdChoices").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Confirming the AdChoices dialog stores the opt-out, and later requests carry it as
        // optout=true.
        assertTrue(DeviceInfo.isAdOptOut(activity));
        assertEquals("true", AdRequestBuilder.buildRequestParams(activity, "test-key", "test-app").get("optout"));
    }
}
