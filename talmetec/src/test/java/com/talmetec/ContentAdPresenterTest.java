/*
 * Drives an OverlayAd through ContentAdPresenter in Robolectric: it prepares the ad against an
 * activity, shows it in a dialog, then fires the page's web view client and chrome client
 * callbacks by hand to check tracking, link handling and closing. Tracking is read from the shared
 * server's request log, and await polls until the background requests arrive. The close steps must
 * run in this order: a close before the delay has passed leaves the dialog visible, and only after
 * startTime is moved back does closing hide it.
 */
package com.talmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContentAdPresenterTest extends TestSdk {


    @Test
    public void overlayShowsTracksLinksAndClosesAfterItsDelay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OverlayAd ad = new OverlayAd();
        ad.setContent("<html><body><a href='https://advertiser.example/'>ad</a></body></html>");
        ad.setApiUrl(server.url("/api?e=%event%"));
        ad.setApImpressionEvent(server.url("/imp"));
        ad.setThirdPartyImpressionEvents(new String[]{server.url("/tp-imp")});
        ad.setApClickEvent(server.url("/click"));
        ad.setThirdPartyClickEvents(new String[]{server.url("/tp-click")});
        ad.setCloseButtonUrl(server.url("/close.png"));
        ad.setCloseDelay(60_000);
        assertTrue(ad.prepare(activity));

        ContentAdPresenter presenter = new ContentAdPresenter(activity, ad);
        presenter.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        OverlayWebView page = (OverlayWebView) presenter.container.getChildAt(0);
        // The page must receive the ad's HTML itself through loadDataWithBaseURL, not a URL load.
        assertEquals(ad.getContent(), shadowOf(page).getLastLoadDataWithBaseURL().data);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(page.dispatchTouchEvent(touch));

        // onPageFinished runs twice so the counts below prove that a second finish sends no second
        // round of tracking: each request must appear exactly once.
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        await(() -> count("POST /api?e=25") == 1 && count("GET /tp-imp") == 1);
        assertEquals(1, count("POST /imp"));
        assertNotNull(presenter.container.closeButton.getBackground());
        assertEquals(2, presenter.container.getChildCount());
        // Once the page has finished, its touch listener returns false for the same touch that was
        // consumed before loading.
        assertFalse(shadowOf(page).getOnTouchListener().onTouch(page, touch));

        // Clearing the log makes the click message the first entry under the tag.
        ShadowLog.clear();
        // Returning true means the web view does not load the link itself; instead an activity is
        // started with the link as its data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://advertiser.example/"));
        assertEquals("https://advertiser.example/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertEquals("Ad clicked", ShadowLog.getLogsForTag("AP-SDK-X").get(0).msg);
        await(() -> count("POST /api?e=24") == 1 && count("GET /tp-click") == 1);

        OverlayJsInterface overlay = (OverlayJsInterface) shadowOf(page).getJavascriptInterface("Overlay");
        overlay.close();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());
        // Moving startTime back by the 60 000 ms close delay makes the delay count as elapsed
        // without waiting; both this close and onCloseWindow then ask to close, yet only one "Ad
        // closed" may be logged.
        presenter.startTime -= 60_000;
        overlay.close();
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, dialog.getWindow().getDecorView().getVisibility());
        assertTrue(page.dismissed.get());
        assertEquals(1, ShadowLog.getLogsForTag("AP-SDK-X").stream().filter(log -> log.msg.equals("Ad closed")).count());

        // Showing the dialog again checks that the close button hides it as well, apart from the
        // page's own close paths.
        dialog.show();
        presenter.container.closeButton.performClick();
        assertEquals(View.GONE, dialog.getWindow().getDecorView().getVisibility());
    }
}
