/*
 * Shows one article in a WebView, loading the URL passed in the starting intent's "url" extra,
 * with back, browser, share and bookmark buttons. CustomWebViewClient keeps mURL on the page being
 * shown as links are followed. It hides the action buttons while a page loads, then shows them and
 * records the page title once it finishes. The browser and share buttons act on mURL directly, and
 * the bookmark button toggles mURL in DataManager using the recorded title.
 */
package com.veltabex.nation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * The controller for R.layout.activity_news_page layout.
 */
public class NewsPageActivity extends NationNewsActivity {
    /**
     * URL now shown: set from the intent, then replaced on every followed link; the bookmark,
     * share and browser actions all use it.
     */
    String mURL;
    WebView mWebView;
    ImageButton mBackButton;
    ImageButton mBrowserButton;
    ImageButton mShareButton;
    ImageButton mBookmarkButton;
    /**
     * Title of the last finished page; null until the first page finishes, and saved as the
     * bookmark title.
     */
    String newsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_page);

        // Requires the intent to carry extras; with none, getExtras returns null and this line
        // throws.
        mURL = getIntent().getExtras().getString("url");

        mWebView = findViewById(R.id.news_page_webview_content);
        mWebView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        mWebView.setWebViewClient(new CustomWebViewClient());

        mWebView.loadUrl(mURL);

        //setup the button components.
        mBackButton = findViewById(R.id.news_page_back_button);
        mBackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so each button acts only on the
                // finger-up step of its own gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    finish();
                }

                return true;
            }
        });

        mBrowserButton = findViewById(R.id.news_page_browser_button);
        mBrowserButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                    // Offers a chooser for viewing mURL; unlike the bookmark page, no meta-tag URL
                    // is extracted here.
                    Uri uri = Uri.parse(mURL);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(Intent.createChooser(launchBrowser, "Open browser"));
                }

                return true;
            }
        });

        mShareButton = findViewById(R.id.news_page_share_button);
        mShareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mURL);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
                return true;
            }
        });

        mBookmarkButton = findViewById(R.id.news_page_bookmark_button);

        // Only the bookmarked icon is set here; an unbookmarked URL keeps whatever image the
        // layout gives the button.
        if (DataManager.getInstance().isDuplicate(mURL)) {
            mBookmarkButton.setImageResource(R.drawable.bookmarks_b);
        }

        mBookmarkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                    // Removes mURL if saved and shows article_b, otherwise saves it with newsTitle
                    // as the title and shows bookmarks_b.
                    if (DataManager.getInstance().isDuplicate(mURL)) {
                        DataManager.getInstance().removeBookmark(mURL);
                        mBookmarkButton.setImageResource(R.drawable.article_b);
                    } else {
                        DataManager.getInstance().addBookmark(mURL, newsTitle);
                        mBookmarkButton.setImageResource(R.drawable.bookmarks_b);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_page, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Custom WebViewClient class.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Following a link moves mURL to it and resets the icon to that URL's saved state, so
            // later actions target the new page.
            mURL = url;
            if (DataManager.getInstance().isDuplicate(mURL)) {
                mBookmarkButton.setImageResource(R.drawable.bookmarks_b);
            } else {
                mBookmarkButton.setImageResource(R.drawable.article_b);
            }

            // The default returns false, letting the WebView load the link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finish, recording the title and showing the buttons.
            newsTitle = view.getTitle();
            mShareButton.setVisibility(View.VISIBLE);
            mBrowserButton.setVisibility(View.VISIBLE);
            mBookmarkButton.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Buttons are hidden from the start of each load until onPageFinished, so they are not
            // used mid-load.
            mShareButton.setVisibility(View.INVISIBLE);
            mBrowserButton.setVisibility(View.INVISIBLE);
            mBookmarkButton.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
        }

    }
}
