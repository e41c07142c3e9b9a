/*
 * Routes the overlay page's window.close() request into OverlayJsInterface.requestClose, so a
 * page-initiated close passes the same once-only, closable check as the bridge.
 */
package com.talmetec;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OverlayChromeClient extends WebChromeClient {

    final OverlayWebView webView;

    OverlayChromeClient(OverlayWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        OverlayJsInterface.requestClose(webView);
    }
}
