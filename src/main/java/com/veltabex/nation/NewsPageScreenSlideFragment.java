/*
 * Shows one web page in a WebView, taken from the "url" argument, or a placeholder layout when
 * that argument is empty. CustomWebViewClient passes navigation, page-start and page-finish events
 * to an OnWebViewStateChangeListener. After each finished load it injects JavaScript that sends
 * the page's HTML back through the "HTMLOUT" bridge. There, processHTML takes a share url from a
 * url meta tag, or falls back to the loaded url. The flag isWebviewURLLoadFinished is shared
 * between shouldOverrideUrlLoading and onPageFinished, so the finish work runs once per
 * navigation.
 */
package com.veltabex.nation;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsPageScreenSlideFragment extends Fragment {
	private WebView mWebView;
	private String mUrl;
	/**
	 * False from the start of a navigation until its first onPageFinished.
	 * shouldOverrideUrlLoading resets it, so later finishes of the same load skip the listener
	 * callback.
	 */
	private boolean isWebviewURLLoadFinished = false;
	private OnWebViewStateChangeListener mOnWebViewStateChangeListener;

	/**
	 * The url goes into the arguments bundle under "url", which the framework keeps when it
	 * re-creates the fragment; onCreateView reads it from there.
	 */
	public static NewsPageScreenSlideFragment newInstance(String url) {
		NewsPageScreenSlideFragment myFragment = new NewsPageScreenSlideFragment();

		Bundle args = new Bundle();
		args.putString("url", url);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With an empty url no WebView is inflated, so mWebView stays null and the onPause and
		// onResume guards skip it.
		if (getArguments().getString("url").equals("")) {
			return inflater.inflate(
					R.layout.fragment_webview_empty, container, false);
		} else {
			View rootView = inflater.inflate(
					R.layout.fragment_webview_screen_slide, container, false);
			mUrl = getArguments().getString("url");
			mWebView = rootView.findViewById(R.id.webView);
			mWebView.loadUrl(mUrl);
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Exposes CustomJavaScriptInterface to page scripts as window.HTMLOUT; the script
			// injected in onPageFinished calls its processHTML.
			mWebView.addJavascriptInterface(new CustomJavaScriptInterface(),
					"HTMLOUT");
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mWebView.setWebViewClient(new CustomWebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.getSettings().setMediaPlaybackRequiresUserGesture(
						false);
			}
			/*
			 * Disable Swipe-to-Refresh for webview.
			 */
			SwipeRefreshLayout swipeRefreshLayout = rootView
					.findViewById(R.id.webview_fragment_swipe_refresh);
			swipeRefreshLayout.setEnabled(false);
			return rootView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Null when the placeholder layout was inflated.
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	/*
	 * Used for JavaScript interface which can read content of HTML page.
	 */
	private class CustomJavaScriptInterface {
		@JavascriptInterface
		public void processHTML(String html) {
			Log.d("NationNews", html);
			Pattern pattern = Pattern
					.compile("<meta name=\"url\" content=\"(.+?)\">");
			Matcher matcher = pattern.matcher(html);
			if (matcher.find()) {
				mOnWebViewStateChangeListener.onShareUrlReceived(matcher
						.group(1));
			} else {
				mOnWebViewStateChangeListener.onShareUrlReceived(mUrl);
			}
		}
	}

	/*
	 * Listen to url loading and forward the page state to the listener.
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Lets the next onPageFinished notify the listener again.
			isWebviewURLLoadFinished = false;
			if (mOnWebViewStateChangeListener != null) {
				mOnWebViewStateChangeListener.onWebViewShouldOverrideUrlLoading(view,
						url);
			}
			// Returning true stops the WebView from loading the url itself, so following the link
			// is left to the listener.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (mOnWebViewStateChangeListener != null) {
				mOnWebViewStateChangeListener.onWebViewPageStarted(view,url,favicon);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			/*
			 * The following process will only be executed when onPageFinished()
			 * is called first time after one url loading event
			 */
			if (!isWebviewURLLoadFinished) {
				// Runs only on the first finish of a navigation.
				mWebView.onResume();
				if (mOnWebViewStateChangeListener != null) {
					mOnWebViewStateChangeListener.onWebViewPageFinished(view, url);
				}
				super.onPageFinished(view, url);
			}

			isWebviewURLLoadFinished = true;
			// Runs after every finish, repeats included. It wraps the html element's inner HTML in
			// '<head>' tags and passes it to processHTML, so the share url is reported each time.
			mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
		}
	}

	public void setOnWebViewStateChangeListener(
			OnWebViewStateChangeListener onWebViewStateChangeListener) {
		mOnWebViewStateChangeListener = onWebViewStateChangeListener;
	}
	
	public interface OnWebViewStateChangeListener {
		public void onWebViewShouldOverrideUrlLoading(WebView view, String url);
		public void onWebViewPageStarted(WebView view, String url, Bitmap favicon);
		public void onWebViewPageFinished(WebView view, String url);
		public void onShareUrlReceived(String url);
	}
}
