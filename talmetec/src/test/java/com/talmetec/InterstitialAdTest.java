/*
 * Exercises InterstitialAd and WebAdView in a real activity layout: setup puts an AdViewContainer
 * inside a RelativeLayout content view and builds a WebAdView whose AdContext posts to the
 * server's api template and counts onPresenterFinished calls. One test follows show, load,
 * countdown and close; the other loads the page before show and then drives the ad through the
 * JavaScript bridge, including fullscreen video. Page loads are simulated by calling the web view
 * client's onPageFinished directly.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest extends TestSdk {

    private Activity activity;
    /**
     * Counts onPresenterFinished calls, so a test can check the presenter finished exactly once.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private AdViewContainer container;
    private WebAdView web;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The api url keeps the %event% placeholder; the requests show it replaced by a numeric
        // code, as in /api?e=90.
        AdContext host = new AdContext(server.url("/api?e=%event%"), 3500) {
            @Override
            public void onPresenterFinished() {
                finished.incrementAndGet();
            }
        };
        container = new AdViewContainer(activity);
        // The container is attached to the activity's content view so it has layout params that
        // the resize check in the second test can read.
        android.widget.RelativeLayout screen = new android.widget.RelativeLayout(activity);
        screen.addView(container);
        activity.setContentView(screen);
        web = new WebAdView(activity, host, "<html><body>ad</body></html>");
    }

    private void pageFinished() {
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "about:blank");
    }

    @Test
    public void interstitialLoadsCountsDownAndCloses() throws Exception {
        InterstitialAd interstitial = new InterstitialAd(web.adContext, web, container, new AdLogger());
        assertTrue(interstitial.show());
        assertSame(container, web.getParent());
        // -1 is MATCH_PARENT, so the web view fills the container.
        assertEquals(-1, web.getLayoutParams().width);
        assertEquals("<html><body>ad</body></html>", shadowOf(web.webView).getLastLoadDataWithBaseURL().data);
        // Two page finishes must still give a single e=90 post; the check after the sleep at the
        // end confirms no late duplicate arrives.
        pageFinished();
        pageFinished();
        await(() -> count("POST /api?e=90") == 1);

        // Each two-second idle moves the main looper's clock: after the first the countdown shows
        // "2" and no Close button yet; after the second "1" is gone and Close is there to click.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(find(container, "2"));
        assertNull(find(container, "Close"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(find(container, "1"));
        ShadowLog.clear();
        // Clicking Close finishes the presenter once, detaches the web view and logs "Ad closed"
        // as the first entry since the clear.
        find(container, "Close").performClick();
        assertEquals(1, finished.get());
        assertNull(web.webView.getParent());
        assertEquals("Ad closed", ShadowLog.getLogsForTag("AP-SDK-X").get(0).msg);
        Thread.sleep(300);
        assertEquals(1, count("POST /api?e=90"));
    }

    @Test
    public void aPageLoadedBeforeShowCountsOnceAndTheCreativeDrivesTheAd() throws Exception {
        // load(false) starts the page before show; the finish after show must not post e=90 a
        // second time.
        web.load(false);
        pageFinished();
        InterstitialAd interstitial = new InterstitialAd(web.adContext, web, container, new AdLogger());
        interstitial.show();
        pageFinished();
        await(() -> count("POST /api?e=90") == 1);

        // The bridge registered as "ApAd" is what the page's script calls, so each call below is
        // one the creative could make.
        WebAdView.Bridge creative = (WebAdView.Bridge) shadowOf(web.webView).getJavascriptInterface("ApAd");
        assertEquals("interstitial", creative.getPlacementType());
        creative.open("https://advertiser.example/");
        creative.expand("https://advertiser.example/expanded");
        creative.resize(320, 480);
        creative.track(7);
        creative.useCustomClose(false);
        // Idling runs any bridge work queued on the main thread before the started activity,
        // expand URL, container width and Close button are checked.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://advertiser.example/", opened.getDataString());
        assertEquals("https://advertiser.example/expanded", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(320, container.getLayoutParams().width);
        assertNotNull(find(container, "Close"));
        // useCustomClose(true) removes the built-in Close button.
        creative.useCustomClose(true);
        ShadowLooper.idleMainLooper();
        assertNull(find(container, "Close"));
        // track(7) posts code 7 through the api template.
        await(() -> count("POST /api?e=7") == 1);

        // The fullscreen video path runs twice, ending once by completion and once by error, where
        // the listener reports the error handled; either way the VideoView is moved into the
        // container while playing and out of it afterwards.
        for (boolean fails : new boolean[]{false, true}) {
            FrameLayout fullScreen = new FrameLayout(activity);
            VideoView video = new VideoView(activity);
            video.setFocusableInTouchMode(true);
            fullScreen.addView(video);
            activity.setContentView(fullScreen);
            video.requestFocus();
            shadowOf(web.webView).getWebChromeClient().onShowCustomView(fullScreen, null);
            assertSame(container, video.getParent());
            if (fails) {
                assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
            } else {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            assertFalse(video.getParent() == container);
        }
    }
}
