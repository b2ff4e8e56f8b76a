/*
 * Opens the ad page named by the ads_url string resource in a full-screen WebView and finishes the
 * activity once its close button is released.
 */
package com.veltabex.nation;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * Shows the advertisement page, R.string.ads_url, with a button that closes it.
 */
public class AdsActivity extends NationNewsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        WebView adWebView = findViewById(R.id.ads_webview);
        // JavaScript is switched on before the load, so the ad page's scripts run from the first
        // page load.
        adWebView.getSettings().setJavaScriptEnabled(true);
        adWebView.loadUrl(getResources().getString(R.string.ads_url));

        ImageButton closeButton = findViewById(R.id.ads_close_button);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, including ACTION_DOWN, so the button gets
                // no event itself; only the lift ends the activity.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    finish();
                }
                return true;
            }
        });
    }
}
