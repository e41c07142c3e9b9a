/*
 * Tests OverlayPresenter with a full-screen video view played to its end and a still banner view
 * that ends on its timer or on a click, both shown inside an AdModel that is the activity's
 * content view. The host AdContext only counts onPresenterFinished calls. Tracking is read from
 * the server log: the AdModel's EventList supplies the /vast-imp request, and a /lifetime POST
 * carries a JSON summary of the ad's run.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayPresenterTest extends TestSdk {

    private Activity activity;
    private final AtomicInteger finished = new AtomicInteger();
    /**
     * The host has no api url; it only counts finishes.
     */
    private final AdContext host = new AdContext(null, 0) {
        @Override
        public void onPresenterFinished() {
            finished.incrementAndGet();
        }
    };

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdModel model(boolean fullScreen) {
        AdModel model = new AdModel(activity, fullScreen, new EventList(List.of(server.url("/vast-imp"))));
        activity.setContentView(model);
        // Orientation 0 (landscape) is requested up front so a test can see what show does with
        // it: the full-screen video sets -1 (unspecified), the still image keeps 0.
        activity.setRequestedOrientation(0);
        return model;
    }

    @Test
    public void fullScreenVideoPlaysToTheEndAndPostsItsLifetimeEvents() throws Exception {
        AdModel model = model(true);
        VastVideoView video = new VastVideoView(activity, server.url("/video.mp4"), "https://advertiser.example/");
        OverlayPresenter presenter = new OverlayPresenter(host, video, model, new AdLogger());
        // The model is empty here; the second test shows that a model holding a child makes
        // isReady false.
        assertTrue(presenter.isReady());
        presenter.show();
        assertSame(model, video.getParent());
        assertNotNull(find(model, "AdChoices"));
        assertEquals(-1, activity.getRequestedOrientation());
        await(() -> count("GET /vast-imp") == 1);

        // A 15000 ms duration set before completion comes back in the lifetime JSON as both
        // adduration and adRemainingTime.
        shadowOf(video.videoView).setDuration(15000);
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(1, finished.get());
        assertEquals(0, model.getChildCount());
        await(() -> count("POST /lifetime") == 1);
        // A recorded request starts with its method and path, so the JSON body is cut out from the
        // first brace.
        String body = server.requests().stream().filter(r -> r.startsWith("POST /lifetime")).findFirst().get();
        JSONObject events = new JSONObject(body.substring(body.indexOf('{')));
        assertEquals(1, events.getInt("impression"));
        assertEquals(15000, events.getInt("adduration"));
        assertEquals(15000, events.getInt("adRemainingTime"));
    }

    @Test
    public void stillImageEndsWhenItsTimeRunsOutOrOnAClick() throws Exception {
        // Test mode is on for this test, which the last check proves: neither a /vast-imp nor a
        // /lifetime request is ever sent.
        ApSdk.enableTestMode();
        AdModel model = model(false);
        VastBannerView banner = new VastBannerView(activity, server.url("/still.png"), 3000, "https://advertiser.example/");
        OverlayPresenter presenter = new OverlayPresenter(host, banner, model, new AdLogger());
        // An extra child makes isReady false; it is removed again before show.
        model.addView(new android.widget.ImageView(activity));
        assertFalse(presenter.isReady());
        model.removeViewAt(0);
        presenter.show();
        assertEquals(0, activity.getRequestedOrientation());
        await(presenter::isReady);
        // The still image's 3000 ms timer ends it on its own; the one-second looper step moves the
        // clock past it within the polling.
        await(() -> finished.get() == 1, Duration.ofSeconds(1));

        VastBannerView clicked = new VastBannerView(activity, server.url("/still.png"), 3000, "https://advertiser.example/");
        new OverlayPresenter(host, clicked, model(false), new AdLogger()).show();
        // A click ends the second presenter at once, bringing finishes to two, and opens the
        // advertiser URL.
        clicked.performClick();
        assertEquals(2, finished.get());
        assertEquals("https://advertiser.example/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        Thread.sleep(300);
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("GET /vast-imp") || r.startsWith("POST /lifetime")));
    }
}
