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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdNetworkStub;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    private AdNetworkStub server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = new AdNetworkStub(0);
        TestSdk.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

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

        TestSdk.await(() -> TestSdk.count(server, "POST /api?e=90") == 1 && TestSdk.count(server, "GET /tp-imp") == 1);
        assertEquals(1, TestSdk.count(server, "POST /imp"));
        assertEquals(View.VISIBLE, banner.view.getVisibility());
        assertNotNull(banner.view.getDrawable());
        assertNotNull(TestSdk.find(banner, "AdChoices"));

        banner.view.performClick();
        shadowOf(activity.getMainLooper()).idle();
        banner.view.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://advertiser.example/landing", opened.getDataString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        TestSdk.await(() -> TestSdk.count(server, "POST /click") == 1);

        TestSdk.await(() -> TestSdk.count(server, "GET /banner.png") == 2, Duration.ofSeconds(5));
        TestSdk.await(() -> TestSdk.count(server, "POST /api?e=90") == 2);

        TestSdk.find(banner, "Close").performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        TestSdk.await(() -> TestSdk.count(server, "POST /close") == 1);
        TestSdk.await(() -> TestSdk.count(server, "GET /banner.png") == 3, Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void failedImageSendsTheErrorEventAndAdChoiceStoresTheOptOut() throws Exception {
        BannerAd failing = bannerAd(TestSdk.deadUrl("/banner.png"));
        failing.setErrorReporting(true);
        BannerView broken = new BannerView(activity, failing);
        TestSdk.await(() -> TestSdk.count(server, "POST /error") == 1);
        assertEquals(View.INVISIBLE, broken.view.getVisibility());

        BannerAd ad = bannerAd(server.url("/banner.png"));
        ad.setRefreshTime(30);
        BannerView banner = new BannerView(activity, ad);
        activity.setContentView(banner);
        TestSdk.await(() -> TestSdk.count(server, "POST /imp") == 1);
        TestSdk.await(() -> TestSdk.count(server, "POST /imp") == 2, Duration.ofSeconds(30));

        TestSdk.find(banner, "AdChoices").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(DeviceInfo2.isAdOptIn(activity));
        assertEquals("true", AdRequestBuilder.buildRequestParams(activity, "test-key", "test-app").get("optout"));
    }
}
