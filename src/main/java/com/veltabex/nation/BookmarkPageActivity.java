/*
 * Shows the saved bookmarks as a list of titles and, when one is tapped, swaps the list for an
 * in-app WebView news view with back, browser, share and bookmark buttons. Rows are built from
 * DataManager's bookmark list in order, so a row position indexes straight into mBookmarkList.
 * CustomWebViewClient tracks the current URL and hides the buttons while a page loads. When a page
 * finishes it records the title and injects a script that hands the page HTML to
 * CustomJavaScriptInterface, which extracts the share URL.
 */
package com.veltabex.nation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The controller for R.layout.activity_bookmark_page layout.
 */
public class BookmarkPageActivity extends NationNewsActivity {
    private RelativeLayout mBookmarkPageHeader;
    private ListView mBookmarkListView;
    /**
     * The live list held by DataManager, not a copy; each entry maps "url" and "title", and its
     * index equals the row position in the list view.
     */
    private ArrayList<HashMap<String, String>> mBookmarkList;

    RelativeLayout mNewsPageLayout;
    WebView mWebView;
    ImageButton mBackButton;
    ImageButton mBrowserButton;
    ImageButton mShareButton;
    ImageButton mBookmarkButton;

    /**
     * URL read from the page's meta url tag by processHTML, or empty if none; the browser and
     * share buttons use this rather than mURL.
     */
    String mShareURL;
    /**
     * URL being shown, and the key the bookmark button adds or removes; it is updated on every
     * in-page link navigation.
     */
    String mURL;
    String newsTitle;
    /**
     * False from the start of a navigation until its first onPageFinished, so the title and button
     * updates there run only for that first finish.
     */
    boolean isWebviewURLLoadFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_page);

        final ImageButton backButton = findViewById(R.id.bookmark_page_back_button);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns true for every event, so it consumes the whole gesture and
                // acts only when the finger lifts.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    finish();
                }
                return true;
            }
        });

        listViewSetUp();
        setupNewsPage();
    }

    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Create the ListView.
     */
    private void listViewSetUp() {
        mBookmarkPageHeader = findViewById(R.id.bookmark_page_header);
        // DataManager returns its own list, so adds and removes made elsewhere change it, while
        // the adapter below holds a separate copy of the titles.
        mBookmarkList = DataManager.getInstance().getBookmarkList();

        ArrayList<String> listContent = new ArrayList<>();

        // Titles are copied in list order, keeping row i matched to mBookmarkList.get(i); an empty
        // bookmark list gives an empty list view.
        for (int i = 0; i < mBookmarkList.size(); i++) {
            listContent.add(mBookmarkList.get(i).get("title"));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.bookmark_list_item, listContent);

        mBookmarkListView = findViewById(R.id.bookmark_page_list);
        mBookmarkListView.setAdapter(adapter);
        mBookmarkListView.setOnItemClickListener(new CustomOnItemClickListener());
    }

    /**
     * Setup the news page components.
     */
    private void setupNewsPage() {
        mNewsPageLayout = findViewById(R.id.bookmark_page_news_page_layout);
        mWebView = findViewById(R.id.bookmark_page_news_page_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new CustomJavaScriptInterface(), "HTMLOUT");
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        mBackButton = findViewById(R.id.bookmark_page_news_page_back_button);
        mBackButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Rebuilds the adapter from the current bookmarks, so a bookmark added or
                    // removed on the news page shows up in the list.
                    listViewSetUp();
                    mBookmarkPageHeader.setVisibility(View.VISIBLE);
                    mBookmarkListView.setVisibility(View.VISIBLE);
                    mNewsPageLayout.setVisibility(View.GONE);
                    // Loading a blank page and pausing the WebView stops the article, so its audio
                    // or video does not keep playing behind the list.
                    mWebView.loadUrl("about:blank");
                    mWebView.onPause();
                }
                return true;
            }
        });

        mBrowserButton = findViewById(R.id.bookmark_page_news_page_browser_button);
        mBrowserButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {

                    // Opens the meta-tag URL from processHTML, not mURL; it holds whatever value
                    // processHTML last set.
                    Uri uri = Uri.parse(mShareURL);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(Intent.createChooser(launchBrowser, "Open browser"));
                }
                return true;
            }
        });

        mShareButton = findViewById(R.id.bookmark_page_news_page_share_button);
        mShareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mShareURL);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
                return true;
            }
        });

        mBookmarkButton = findViewById(R.id.bookmark_page_news_page_bookmark_button);
        mBookmarkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Toggles the bookmark for mURL: an existing entry is removed and the icon set
                    // to article_w, otherwise one is added with the last page title and the icon
                    // set to bookmarks_w.
                    if (DataManager.getInstance().isDuplicate(mURL)) {
                        DataManager.getInstance().removeBookmark(mURL);
                        mBookmarkButton.setImageResource(R.drawable.article_w);
                    } else {
                        DataManager.getInstance().addBookmark(mURL, newsTitle);
                        mBookmarkButton.setImageResource(R.drawable.bookmarks_w);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmark_page, menu);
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
     * Custom OnItemClickListener class.
     */
    private class CustomOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mBookmarkList directly, relying on the rows having been built
            // from the same list in the same order.
            mURL = mBookmarkList.get(position).get("url");

            // Resetting the flag lets the next onPageFinished record the title and show the
            // buttons for this page.
            isWebviewURLLoadFinished = false;
            if (DataManager.getInstance().isDuplicate(mURL)) {
                mBookmarkButton.setImageResource(R.drawable.bookmarks_w);
            } else {
                mBookmarkButton.setImageResource(R.drawable.article_w);
            }

            // Resumes the WebView paused by the news page back button before loading the bookmark.
            mWebView.onResume();
            mWebView.loadUrl(mURL);

            mNewsPageLayout.setVisibility(View.VISIBLE);
            mBrowserButton.setVisibility(View.INVISIBLE);
            mShareButton.setVisibility(View.INVISIBLE);
            mBookmarkButton.setVisibility(View.INVISIBLE);

            mBookmarkPageHeader.setVisibility(View.GONE);
            mBookmarkListView.setVisibility(View.GONE);
        }
    }

    /**
     * Custom WebViewClient class.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Tracks link navigation inside the page, so the bookmark button toggles the new URL
            // and its icon matches that URL's saved state.
            mURL = url;
            isWebviewURLLoadFinished = false;
            if (DataManager.getInstance().isDuplicate(mURL)) {
                mBookmarkButton.setImageResource(R.drawable.bookmarks_w);
            } else {
                mBookmarkButton.setImageResource(R.drawable.article_w);
            }

            // The default returns false, so the WebView loads the link itself instead of handing
            // it to another app.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isWebviewURLLoadFinished) {
                Log.d("NationNews", "onPageFinished is called");
                newsTitle = view.getTitle();
                // isURLAds is true unless the URL starts with the feed pattern, so the buttons
                // appear only on pages whose URL begins with it.
                if (!isURLAds(url)) {
                    mShareButton.setVisibility(View.VISIBLE);
                    mBrowserButton.setVisibility(View.VISIBLE);
                    mBookmarkButton.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            // Every finish then injects a script that passes the page's html element content,
            // wrapped in head tags, to window.HTMLOUT.processHTML.
            isWebviewURLLoadFinished = true;
            mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mShareButton.setVisibility(View.INVISIBLE);
            mBrowserButton.setVisibility(View.INVISIBLE);
            mBookmarkButton.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        private boolean isURLAds(String url) {
            Pattern pattern = Pattern.compile("http://feeds.example/newsfeed/");
            Matcher matcher = pattern.matcher(url);
            // lookingAt anchors the match at the start of the URL but not the end, so any URL
            // beginning with the pattern matches; the result is negated.
            return !matcher.lookingAt();
        }
    }

    /**
     * Custom JavaScriptInterface class for enabling the use of JavaScript.
     */
    class CustomJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Takes the first meta tag written exactly as name then content in double quotes; for
            // content="A" the share URL becomes A.
            Pattern pattern = Pattern.compile("<meta name=\"url\" content=\"(.+?)\">");
            Matcher matcher = pattern.matcher(html);
            if (matcher.find()) {
                mShareURL = matcher.group(1);
            } else {
                Log.d("NationNews", "Share URL not found.");
                mShareURL = "";
            }
        }
    }
}
