/*
 * A MediaPlayer completion listener that calls the VideoAdListener's onDetach when playback
 * reaches the end.
 */
package com.talmetec;

import android.media.MediaPlayer;

/**
 * The moved video ended: it is removed.
 */
final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoAdListener listener;

    CompletionListener(VideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        listener.onDetach();
    }
}
