/*
 * Stores the registration method from the starting Intent, then loads the page in a WebView. Any
 * link with the SDK scheme is handed to the system, and the screen then closes.
 */
package net.teldalix.did.common.registration.agreement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the terms page given in "agreementURL". Its accept and decline links are deep links to
 * AgreementBroadcast, which reads the registration method stored here.
 */
public class AgreementActivity extends Activity {

    private static final String AGREEMENT_SCHEME = "net.teldalix.did";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit writes synchronously, so the method is stored before any deep link is handled; a
        // missing extra stores 0.
        getSharedPreferences("preferences", MODE_PRIVATE).edit()
                .putInt("registration_method", getIntent().getIntExtra("registration_method", 0))
                .commit();

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every other link itself.
                if (!url.startsWith(AGREEMENT_SCHEME + ":")) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("agreementURL"));
    }
}
