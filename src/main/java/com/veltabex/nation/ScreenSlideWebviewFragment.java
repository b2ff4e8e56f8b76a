/*
 * Shows one url in a WebView with pull-to-refresh, or a placeholder layout when the "url" argument
 * is empty. Links followed inside the page are not loaded here: CustomWebViewClient pauses the
 * WebView and hands the url to OnUrlLoadingListener. The refresh spinner is turned on at creation
 * and on each pull, and onPageFinished turns it off. setOnUrlLoadingListener has to be called
 * before any in-page navigation, because shouldOverrideUrlLoading calls the listener directly.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ScreenSlideWebviewFragment extends Fragment {
	private WebView mWebView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private String mUrl;
	private OnUrlLoadingListener mOnUrlLoadingListener;

	public static ScreenSlideWebviewFragment newInstance(String url) {
		ScreenSlideWebviewFragment myFragment = new ScreenSlideWebviewFragment();

		Bundle args = new Bundle();
		args.putString("url", url);
		myFragment.setArguments(args);

		return myFragment;
	}

	public void setOnUrlLoadingListener(
			OnUrlLoadingListener onUrlLoadingListener) {
		mOnUrlLoadingListener = onUrlLoadingListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// For an empty url, mWebView and mSwipeRefreshLayout stay null, and the lifecycle guards
		// below rely on that.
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
			mWebView.getSettings().setBuiltInZoomControls(false);
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mWebView.setWebViewClient(new CustomWebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.getSettings().setMediaPlaybackRequiresUserGesture(
						false);
			}

			mSwipeRefreshLayout = rootView
					.findViewById(R.id.webview_fragment_swipe_refresh);
			// The spinner starts on because loadUrl above has already begun the first load;
			// onPageFinished clears it.
			mSwipeRefreshLayout.setRefreshing(true);
			mSwipeRefreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {
							mSwipeRefreshLayout.setRefreshing(true);
							// Reloads mUrl. In-page navigations are handed off, so that is the
							// only page this WebView shows.
							mWebView.loadUrl(mUrl);
						}
					});
			Log.d("NationNews", "Return WebView Fragment");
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
	 * Hand url loading over to the listener and stop Swipe-to-Refresh
	 * when the page has finished loading.
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Pauses this page before the listener moves on to the next url.
			mWebView.onPause();
			mOnUrlLoadingListener.onUrlLoading(url);
			// True keeps the WebView on mUrl instead of navigating.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the spinner after the first load and after each pull-to-refresh reload.
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	public interface OnUrlLoadingListener {
		public void onUrlLoading(String nextUrl);
	}
}
