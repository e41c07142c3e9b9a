/*
 * Media-player error callback that detaches the VideoAdListener it was given. Returning true stops
 * the player from also calling its completion listener.
 */
package com.talmetec;

import android.media.MediaPlayer;

/**
 * The moved video failed: it is removed, and the error counts as handled.
 */
final class ErrorListener implements MediaPlayer.OnErrorListener {

    final VideoAdListener listener;

    ErrorListener(VideoAdListener listener, VideoAdListener owner) {
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        listener.onDetach();
        return true;
    }
}
