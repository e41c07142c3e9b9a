/*
 * Shows a downloaded still image as a timed, video-style ad. The constructor fetches the bitmap on
 * a new thread and posts it back to the main looper. show records the start time and posts the
 * completion callback after durationMillis. getRemainVideoTime reports -1 until the image is on
 * screen, which keeps ShownRunnable polling; if the download yields null, the image is never shown
 * and the value stays -1.
 */
package com.talmetec;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * A still image shown for its duration.
 */
public final class VastBannerView extends VideoAdView {

    final ImageView imageView;
    final int durationMillis;
    final String clickUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means not yet shown. The value is set on the main thread from SystemClock.uptimeMillis,
     * which does not advance during deep sleep.
     */
    private long shownAt = -1;
    private VastEventsHandler listener;

    public VastBannerView(Context context, final String imageUrl, int durationMillis, String clickUrl) {
        super(context);
        this.durationMillis = durationMillis;
        this.clickUrl = clickUrl;
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap image = ImageLoader.load(imageUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            show(image);
                        }
                    }
                });
            }
        }).start();
    }

    private void show(Bitmap image) {
        imageView.setImageBitmap(image);
        shownAt = SystemClock.uptimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is read only when the delay ends; if none has been set by then,
                // completion is never reported.
                if (listener != null) {
                    listener.onComplete();
                }
            }
        }, durationMillis);
    }

    /**
     * The parameter shadows the main-thread handler field, so both the click routing and the
     * completion call use the events handler.
     */
    public void setVastEventsListener(final VastEventsHandler handler) {
        listener = handler;
        sendClicksTo(handler, clickUrl);
    }

    @Override
    public void release() {
        // Removing every callback cancels a pending completion and an image post that has not run
        // yet.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getVideoDuration() {
        return durationMillis;
    }

    @Override
    public long getRemainVideoTime() {
        // Example: an image shown at 10000 ms with a 5000 ms duration gives 3000 at 12000 ms, and
        // 0 from 15000 ms on.
        return shownAt < 0 ? -1 : Math.max(0, shownAt + durationMillis - SystemClock.uptimeMillis());
    }
}
