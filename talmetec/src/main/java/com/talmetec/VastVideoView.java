/*
 * Wraps a VideoView that starts playing the media url as soon as it is built.
 * setVastEventsListener wires the end of playback and clicks on the view to the presenter's
 * VastEventsHandler. getRemainVideoTime feeds ShownRunnable's polling.
 */
package com.talmetec;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays a video ad's media file.
 */
public final class VastVideoView extends VideoAdView {

    final VideoView videoView;
    final String clickUrl;

    public VastVideoView(Context context, String mediaUrl, String clickUrl) {
        super(context);
        this.clickUrl = clickUrl;
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.setVideoURI(Uri.parse(mediaUrl));
        videoView.start();
    }

    public void setVastEventsListener(final VastEventsHandler handler) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                handler.onComplete();
            }
        });
        sendClicksTo(handler, clickUrl);
    }

    @Override
    public void release() {
        // Stops playback only; the video view stays in the layout.
        videoView.stopPlayback();
    }

    @Override
    public long getVideoDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getRemainVideoTime() {
        int duration = videoView.getDuration();
        // VideoView reports a non-positive duration until the media is prepared, so -1 signals
        // unknown. Example: a 15000 ms duration at position 4000 ms gives 11000.
        return duration <= 0 ? -1 : duration - videoView.getCurrentPosition();
    }
}
