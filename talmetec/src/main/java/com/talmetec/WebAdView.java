/*
 * Hosts an HTML creative in a JavaScript-enabled WebView and forwards its events to a
 * VideoAdCallback. The page is loaded once, on the first load call; each later call only updates
 * the visible flag, which onPageFinished reads to decide whether to call onVisible. Link
 * navigations, full-screen custom views and the ApAd bridge calls all go to the listener. Only
 * onPageFinished checks the listener for null, so setListener must run before the page can fire
 * any of the others. release detaches and destroys the web view, after which it must not be used.
 */
package com.talmetec;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web view that shows an HTML creative and joins its page, links, full-screen video and
 * JavaScript interface ("ApAd") to its listener.
 */
public class WebAdView extends FrameLayout {

    final WebView webView;
    final AdContext adContext;
    private final String html;
    private final Handler handler = new Handler(Looper.getMainLooper());
    VideoAdCallback listener;
    /**
     * Guards the single loadDataWithBaseURL call; because it is set before the load starts, a
     * repeated load never reloads the page.
     */
    private boolean loadStarted;
    /**
     * Set on the first page finish and never reset; getIsAlreadyLoaded reports it.
     */
    private boolean loaded;
    private boolean visible;

    public WebAdView(Context context, AdContext adContext, String html) {
        super(context);
        this.adContext = adContext;
        this.html = html;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes while not visible fires no onVisible, and a later
                // load(true) does not fire it either, because load never calls the listener.
                loaded = true;
                if (visible && listener != null) {
                    listener.onVisible();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link becomes a click for the listener, and returning true keeps the
                // creative's page in place.
                listener.onAdClick(new AdClick(url));
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                listener.onViewAttached(view);
            }

            @Override
            public void onHideCustomView() {
                listener.onDetach();
            }
        });
        webView.addJavascriptInterface(new Bridge(), "ApAd");
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setListener(VideoAdCallback listener) {
        this.listener = listener;
    }

    /**
     * Loads the creative unless already loaded, and marks whether it is on screen.
     */
    public void load(boolean visible) {
        this.visible = visible;
        if (!loadStarted) {
            loadStarted = true;
            // With a null base url, the page gets an about:blank origin.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    public boolean getIsAlreadyLoaded() {
        return loaded;
    }

    public void release() {
        // The web view is removed from the layout first, so a destroyed view is never left
        // attached.
        removeView(webView);
        webView.destroy();
    }

    /**
     * The creative's calls, run on the main thread.
     */
    final class Bridge {

        /**
         * Bridge methods run on a WebView background thread, so listener calls are posted to the
         * main looper; the listener field is read when each runnable runs.
         */
        private void onMain(Runnable action) {
            handler.post(action);
        }

        @JavascriptInterface
        public void close() {
            onMain(() -> listener.onAdClose());
        }

        @JavascriptInterface
        public void open(final String url) {
            onMain(() -> listener.onAdClick(new AdClick(url)));
        }

        @JavascriptInterface
        public void expand(final String url) {
            onMain(() -> listener.loadUrl(url));
        }

        @JavascriptInterface
        public void resize(final int width, final int height) {
            onMain(() -> listener.onSizeChanged(new AdSize(width, height)));
        }

        @JavascriptInterface
        public void useCustomClose(final boolean custom) {
            // The value is inverted: a creative that draws its own close button (true) hides the
            // SDK's button.
            onMain(() -> listener.setCloseButtonVisible(!custom));
        }

        @JavascriptInterface
        public void track(final int event) {
            onMain(() -> listener.onTrackEvent(event));
        }

        @JavascriptInterface
        public String getPlacementType() {
            // Answered directly on the bridge thread, because the page needs the return value
            // synchronously.
            return adContext.getPlacementType();
        }
    }
}
