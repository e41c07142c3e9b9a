/*
 * Base for VastVideoView and VastBannerView: a frame layout that applies requestedOrientation to
 * its host activity when attached and routes clicks to a VastEventsHandler. Subclasses report
 * duration and remaining time in milliseconds for the presenter's timeout polling.
 */
package com.talmetec;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A video ad's view. Its requested orientation, when set, is applied to the host activity once
 * the view is attached.
 */
public abstract class VideoAdView extends FrameLayout {

    /**
     * -2 (ActivityInfo.SCREEN_ORIENTATION_UNSET) leaves the activity's orientation alone.
     */
    int requestedOrientation = -2;

    public VideoAdView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The orientation is applied only when the view's context is an Activity; with any other
        // context, the request is skipped without notice.
        if (requestedOrientation != -2 && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * A click on the view goes to the handler with the ad's click url.
     */
    final void sendClicksTo(final VastEventsHandler handler, final String clickUrl) {
        // A view holds one click listener, so a second call replaces the first handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClick(clickUrl);
            }
        });
    }

    public abstract void release();

    /**
     * In ms.
     */
    public abstract long getVideoDuration();

    /**
     * In ms, negative while not yet known.
     */
    public abstract long getRemainVideoTime();
}
