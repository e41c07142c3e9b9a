package com.talmetec;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class OverlayWebView extends WebView {

    boolean loaded = false;
    boolean failed = false;
    OverlayAd ad;

    OverlayListener listener;
    AtomicBoolean dismissed = new AtomicBoolean(false);

    public OverlayWebView(@NonNull Context context, OverlayAd ad) {
        super(context);
        this.ad = ad;
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setWebChromeClient(new OverlayChromeClient(this));
        addJavascriptInterface(new OverlayJsInterface(this), "Overlay");

        setOnTouchListener(new OverlayTouchListener(this));
        setWebViewClient(new OverlayWebViewClient(this, ad));
        loadDataWithBaseURL(null, ad.getContent(), "text/html", "UTF-8", null);

        WebSettings settings = getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setAllowContentAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
    }

    protected final void reportImpression() {
        if (ad.isDialog()) {
            listener.onEvent(buildEventUrl("45"));
        } else {
            listener.onEvent(buildEventUrl("25"));
        }
    }

    final void reportClick() {
        if (ad.isDialog()) {
            listener.onEvent(buildEventUrl("44"));
        } else {
            listener.onEvent(buildEventUrl("24"));
        }
    }

    final Request buildEventUrl(String event) {
        if (ad.getApiUrl().contains("%event%")) {
            return Request.ofPost(ad.getApiUrl().replace("%event%", event));
        }
        return null;
    }

    public final void setListener(@NonNull OverlayListener listener) {
        this.listener = listener;
    }
}
