/*
 * Keeps the overlay page's load state on the shared OverlayWebView and turns every navigation into
 * a reported click. The first successful finish reports the impression and tells the listener the
 * ad is shown. A main-frame error marks the view failed, which also makes OverlayTouchListener
 * block touches.
 */
package com.talmetec;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The overlay page's load and links.
 */
final class OverlayWebViewClient extends WebViewClient {

    final OverlayWebView webView;
    final OverlayAd ad;

    OverlayWebViewClient(OverlayWebView webView, OverlayAd ad) {
        this.webView = webView;
        this.ad = ad;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Repeated onPageFinished calls return here, so the impression is reported once, and never
        // after a main-frame error.
        if (webView.failed || webView.loaded) {
            return;
        }
        webView.loaded = true;
        webView.reportImpression();
        webView.listener.onAdShown();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors on subresources are ignored; only a failure of the main document counts.
        if (request.isForMainFrame()) {
            webView.failed = true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        click(webView, url);
        // Returning true keeps the overlay web view on its page instead of navigating away.
        return true;
    }

    static void click(OverlayWebView webView, String url) {
        webView.reportClick();
        webView.listener.onAdClick(new AdClick(url));
    }
}
