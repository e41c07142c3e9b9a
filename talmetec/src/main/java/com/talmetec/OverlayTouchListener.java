/*
 * Consumes every touch while the page is not yet loaded or has failed, by returning true;
 * otherwise it returns false and the web view handles the touch.
 */
package com.talmetec;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows touches until the page has loaded, or after it failed.
 */
final class OverlayTouchListener implements View.OnTouchListener {

    final OverlayWebView webView;

    OverlayTouchListener(OverlayWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return !webView.loaded || webView.failed;
    }
}
