/*
 * A FrameLayout holding an AdViewContainer with a full-size ImageView for a BannerAd. show
 * prepares the ad on a new thread and posts the result back to the main looper. There, display
 * sets the image and background, sends the impression events, and schedules when clicks become
 * allowed and when the close button appears. Clicks, closes and tracked events all go through one
 * BannerEventListener, and each show gets a new AdLogger.
 */
package com.talmetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image banner that an app adds to its layout. It starts showing its ad at once, and again on
 * each refresh.
 */
public class BannerView extends FrameLayout {

    final AdViewContainer container;
    /**
     * All delayed work goes through this handler, and show clears it, so a refresh cancels the
     * previous show's pending clickable and close-button posts.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final BannerAd ad;
    final ImageView view;
    final BannerEventListener listener = new BannerEventListener(this);
    AdLogger logger;
    /**
     * The flag stays false until the clickable delay has passed after display, and clicks before
     * then are dropped.
     */
    boolean clickable;

    public BannerView(Context context, BannerAd ad) {
        super(context);
        this.ad = ad;
        container = new AdViewContainer(context);
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable) {
                    return;
                }
                // When the ad asks for an alert, the click goes through only after the user picks
                // Yes.
                if (BannerView.this.ad.isNeedAlertBeforeAction()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Open this ad?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    click();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    click();
                }
            }
        });
        container.addView(view, new AdViewContainer.LayoutParams(AdViewContainer.LayoutParams.MATCH_PARENT, AdViewContainer.LayoutParams.MATCH_PARENT));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // show runs from the constructor, so preparing starts as soon as the view is built, before
        // it is added to any layout.
        show();
    }

    private void click() {
        // Click events are tracked before the click itself is passed to the listener.
        for (Request event : ad.getClickEvents()) {
            listener.onTrackEvent(event);
        }
        listener.onAdClick(new AdClick(ad.getUrl()));
    }

    /**
     * Prepares the ad off the main thread, then shows it.
     */
    final void show() {
        handler.removeCallbacksAndMessages(null);
        logger = new AdLogger();
        setVisibility(VISIBLE);
        view.setVisibility(INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare runs off the main thread, and its result is posted back because views
                // may only change on the main thread.
                final boolean prepared = ad.prepare(getContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (prepared) {
                            display();
                        } else if (ad.isErrorReporting()) {
                            listener.onTrackEvent(Request.ofPost(ad.getApErrorEvent()));
                        }
                    }
                });
            }
        }).start();
    }

    private void display() {
        view.setImageBitmap(ad.getImage());
        container.setBackgroundColor(ad.getBannerBackgroundColor());
        for (Request event : ad.getImpressionEvents()) {
            listener.onTrackEvent(event);
        }
        // Every display blocks clicks again and frees them after getClickableDelayMills
        // milliseconds.
        clickable = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable = true;
            }
        }, ad.getClickableDelayMills());
        listener.onAdShow();
        // Clears the previous show's close button and timer before a new close button is
        // scheduled.
        container.removeCloseButtonAndTimer();
        if (ad.isNeedAddCloseButton()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Corner 2 is the top-right corner.
                    container.addCloseButton(2, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close event is optional, and onAdClose runs either way.
                            Request close = ad.getApCloseEvent();
                            if (close != null) {
                                listener.onTrackEvent(close);
                            }
                            listener.onAdClose();
                        }
                    });
                }
            }, ad.getClosableDelay());
        }
    }
}
