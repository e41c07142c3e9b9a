/*
 * Starts the SDK, reads the first agreement's consent status on a background thread and shows a
 * banner. The banner's image, impression urls and event url are all built from one server base
 * passed in the launching intent. The status is stored in a field that ExampleRun polls from the
 * test thread.
 */
package com.example.apsdk;

import android.app.Activity;
import android.os.Bundle;

import com.ap.gdpr.GdprConsentManager;
import com.ap.gdpr.consent.StatusCallback;
import com.talmetec.ApSdk;
import com.talmetec.BannerAd;
import com.talmetec.BannerView;

/**
 * An app's activity that starts the SDK, asks the user's consent status and shows a banner. The ad
 * server's address comes as the extra "adServer".
 */
public class ExampleApActivity extends Activity {

    /**
     * The value is -1 until a status arrives, and 0 to 2 after that. It is volatile because
     * another thread writes it.
     */
    volatile int consentStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApSdk.init(this, "example-api-key", "example-app");

        final GdprConsentManager consent = new GdprConsentManager(this);
        // queryStatus reaches the network and calls back before it returns, so it runs on its own
        // thread rather than in onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                consent.queryStatus(consent.getAgreements()[0], new StatusCallback() {
                    @Override
                    public void onStatus(int status) {
                        consentStatus = status;
                    }
                });
            }
        }).start();

        String server = getIntent().getStringExtra("adServer");
        BannerAd ad = new BannerAd();
        ad.setAdImageUrl(server + "/banner.png");
        ad.setApImpressionEvent(server + "/impression");
        ad.setTpImpressionEvents(new String[]{server + "/partner-impression"});
        // ExampleRun waits for a request to this path with id=90 as its sign that the banner
        // reported its event.
        ad.setApiUrl(server + "/event?id=%event%");
        ad.setUrl("https://advertiser.example/");
        setContentView(new BannerView(this, ad));
    }
}
