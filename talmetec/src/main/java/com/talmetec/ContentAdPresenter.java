/*
 * Builds a title-less dialog whose content is an AdViewContainer filled by an OverlayWebView for
 * the ad. The WebView's events go to a ContentAdListener made with this presenter. The dialog
 * content is sized from the ad's width and height unless the ad is full page. show stamps the
 * start time before showing. addCloseButton wires a close button to the same listener.
 */
package com.talmetec;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Presents an overlay ad's HTML in a dialog.
 */
public final class ContentAdPresenter {

    final OverlayAd ad;
    final AdViewContainer container;
    final AdLogger logger = new AdLogger();
    final Dialog view;
    /**
     * Built with this presenter, so it can reach the presenter's fields.
     */
    final ContentAdListener listener = new ContentAdListener(this);
    /**
     * Milliseconds since the epoch, set by show; zero before the first show.
     */
    long startTime;

    public ContentAdPresenter(Activity activity, OverlayAd ad) {
        this.ad = ad;
        container = new AdViewContainer(activity);
        OverlayWebView webView = new OverlayWebView(activity, ad);
        webView.setListener(listener);
        container.addView(webView, new AdViewContainer.LayoutParams(AdViewContainer.LayoutParams.MATCH_PARENT, AdViewContainer.LayoutParams.MATCH_PARENT));
        view = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        view.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.setContentView(container, new ViewGroup.LayoutParams(size(ad.getWidth()), size(ad.getHeight())));
    }

    private int size(int pixels) {
        // Full-page ads and non-positive sizes fill the parent. For example, a width of 320 gives
        // 320, and a width of 0 gives MATCH_PARENT.
        return ad.isFullPage() || pixels <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : pixels;
    }

    public void show() {
        startTime = System.currentTimeMillis();
        view.show();
    }

    /**
     * The close button, with the ad's close-button image when it has one.
     */
    static void addCloseButton(final ContentAdPresenter presenter) {
        presenter.container.addCloseButton(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.listener.onAdClosed();
            }
        });
        Bitmap image = presenter.ad.getCloseButtonImage();
        // Without an image the button keeps the container's own background.
        if (image != null) {
            presenter.container.closeButton.setBackground(new BitmapDrawable(presenter.container.getResources(), image));
        }
    }
}
