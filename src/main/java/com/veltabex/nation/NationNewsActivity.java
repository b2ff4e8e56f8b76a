package com.veltabex.nation;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The base Activity of Nation Online Application for managing Ads.
 */
public class NationNewsActivity extends AppCompatActivity {
    /**
     * Shared by every subclass: incremented in onStart, decremented in onStop. It is zero only
     * once all counted screens have stopped, so the ad check runs when the app returns to the
     * foreground. Example: A starts (0, check runs, then 1), B starts (1, no check, then 2), A
     * stops (1).
     */
    private static int mActiveActivityCount = 0;
    private WebView mAdWebView;
    private boolean isCheckAdWebViewLoadFinished;

    @Override
    protected void onStart() {
        super.onStart();

        // AdsActivity never starts a check itself, so showing an ad cannot start another.
        if (mActiveActivityCount == 0 && !(this instanceof AdsActivity)) {
            isCheckAdWebViewLoadFinished = false;
            ViewGroup baseView = findViewById(android.R.id.content);

            if (mAdWebView == null) {
                // A hidden zero-size view, created once per activity and reused on later starts.
                mAdWebView = new WebView(getApplicationContext());
                mAdWebView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

                baseView.addView(mAdWebView);
            }

            mAdWebView.setVisibility(View.GONE);
            mAdWebView.getSettings().setJavaScriptEnabled(true);
            // The name must match window.HTMLOUT in the injected script.
            mAdWebView.addJavascriptInterface(new CustomJavaScriptInterface(), "HTMLOUT");
            mAdWebView.getSettings().setBuiltInZoomControls(false);
            mAdWebView.getSettings().setDomStorageEnabled(true);
            mAdWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mAdWebView.setWebViewClient(new ShowAdWebViewClient());

            mAdWebView.loadUrl(getResources().getString(R.string.ads_url));
        }

        mActiveActivityCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();

        mActiveActivityCount--;
    }

    /**
     * The WebViewClient checks whether the advertisement URL has loaded already or not.
     */
    private class ShowAdWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isCheckAdWebViewLoadFinished) {
                super.onPageFinished(view, url);
            }

            isCheckAdWebViewLoadFinished = true;
            // Re-injected on every finish; only the first finish of each check reaches super.
            mAdWebView.loadUrl("javascript:window.HTMLOUT.checkAdShown('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }
    }

    /**
     * The JavaScriptInterface for the advertisement Webview.
     */
    private class CustomJavaScriptInterface {
        @JavascriptInterface
        public void checkAdShown(String html) {
            Pattern pattern = Pattern.compile("<label id=\"chkShowAd\" style=\"display:none\">(.+?)</label>");
            Matcher matcher = pattern.matcher(html);

            boolean isAdShown = false;
            if (matcher.find()) {
                String displayResult = matcher.group(1);
                // Only the exact text "1" shows the ad. A missing label or any other value does
                // nothing.
                if (displayResult.equals("1")) {
                    isAdShown = true;
                }
            }

            if (isAdShown) {
                Intent adIntent = new Intent(getApplicationContext(), AdsActivity.class);
                startActivity(adIntent);
            }
        }
    }
}
