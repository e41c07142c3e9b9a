/*
 * Receives the overlay page's close and open calls and replays them on the main looper, because
 * bridge methods are invoked on a WebView background thread. Close goes through requestClose,
 * which OverlayChromeClient also uses, and open reports a click through
 * OverlayWebViewClient.click.
 */
package com.talmetec;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The overlay page's calls, as "Overlay": run on the main thread.
 */
final class OverlayJsInterface {

    final OverlayWebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    OverlayJsInterface(OverlayWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestClose(webView);
            }
        });
    }

    @JavascriptInterface
    public void open(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OverlayWebViewClient.click(webView, url);
            }
        });
    }

    /**
     * The page closes the overlay once, and only after the close delay.
     */
    static void requestClose(OverlayWebView webView) {
        // The dismissed flag lives on the shared OverlayWebView, so once it is set, later calls
        // from either path do nothing; while isClosable is false, the call is dropped rather than
        // kept for later.
        if (!webView.dismissed.get() && webView.listener.isClosable()) {
            webView.dismissed.set(true);
        }
    }
}
