/*
 * Robolectric tests that drive MainActivity through its news sources, category and article pagers,
 * sharing, news pages and bookmarks. FeedServer is started once for the class and answers the
 * app's feed requests from files under stubs/feeds. Most tests begin with startMain, which waits
 * until the first category page has loaded. They then poke the WebViews through Robolectric
 * shadows: calling WebViewClient callbacks directly and feeding markup to the HTMLOUT bridge with
 * sendHtml. Bookmarks go through the DataManager singleton, and one test reads them back through a
 * second instance built with its private constructor.
 */
package com.veltabex.nation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import feedserver.FeedServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading the news, from MainActivity, against the feed server's stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsReadingTest {
    /**
     * The app's feed and article urls begin with this. FeedServer maps a request path to a file
     * below its root, so FEED + "thenation/home/1.html" is answered from
     * stubs/feeds/newsfeed/thenation/home/1.html.
     */
    static final String FEED = "http://feeds.example/newsfeed/";

    @BeforeClass
    public static void startFeedServer() throws Exception {
        // The server sets http.proxyHost and http.proxyPort for the whole JVM, so the app's
        // requests reach it without changing any url.
        FeedServer.start(new File("stubs/feeds"));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, sleeping 20 ms each round, so the wait lasts about 5 seconds.
        // Idling the main looper on each round runs callbacks posted from background loads, which
        // set up the pager. The final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(View view) {
        // Sends a lone ACTION_UP with no ACTION_DOWN before it. The app's button listeners act on
        // ACTION_UP only, so this is enough to trigger them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Hands the page's markup to the WebView's HTMLOUT interface, as the injected script would. */
    static void sendHtml(WebView webView, String method, String html) throws Exception {
        // The method is looked up by name with one String parameter on whatever object was
        // registered as "HTMLOUT". setAccessible lets the reflective call go through even when the
        // bridge's class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface("HTMLOUT");
        Method bridgeMethod = bridge.getClass().getMethod(method, String.class);
        bridgeMethod.setAccessible(true);
        bridgeMethod.invoke(bridge, html);
    }

    static View currentPage(MainActivity activity) {
        // The pager's primary fragment is the one whose user-visible hint is true. Returns null
        // when no fragment has it, for example before the first adapter is set.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment.getView();
            }
        }
        return null;
    }

    static WebView currentWebView(MainActivity activity) {
        // Assumes a page is in view; with none, currentPage returns null and this throws
        // NullPointerException.
        return currentPage(activity).findViewById(R.id.webView);
    }

    /** The url the page in view loaded, or null while the pager has no such page. */
    static String currentUrl(MainActivity activity) {
        View page = currentPage(activity);
        // Each step allows null, so waitFor can poll before the pager has pages. The placeholder
        // page of an empty category has no R.id.webView and also gives null.
        WebView webView = page == null ? null : page.findViewById(R.id.webView);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    static MainActivity startMain(String firstUrl) throws InterruptedException {
        // setup() runs onCreate, which asks for source 0's url lists. The wait lasts until that
        // load has finished and the first category's page has loaded firstUrl.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> firstUrl.equals(currentUrl(activity)));
        return activity;
    }

    @Test
    public void startLoadsTheNationsCategories() throws Exception {
        MainActivity activity = startMain(FEED + "thenation/home/1.html");
        assertEquals(activity.getApplicationContext(), MainActivity.getContext());
        // The first source's feeds give 8 categories, one pager page each.
        assertEquals(8, ((ViewPager) activity.findViewById(R.id.main_pager)).getAdapter().getCount());
    }

    @Test
    public void sourceButtonShowsItsCategoriesFirstUrlsAndPlaceholderForEmptyOne() throws Exception {
        final MainActivity activity = startMain(FEED + "thenation/home/1.html");
        tap(activity.findViewById(R.id.main_kom_chad_luek_button));
        // Tapping a source reloads its lists, and the pager is rebuilt on category 0 once they
        // arrive.
        waitFor(() -> (FEED + "komchadluek/home/1.html").equals(currentUrl(activity)));

        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        assertEquals(FEED + "komchadluek/politic/1.html", currentUrl(activity));
        pager.setCurrentItem(5, false);
        // Category 5 of this source has no urls, so its page is the placeholder, which has no
        // WebView.
        assertNull(currentPage(activity).findViewById(R.id.webView));
    }

    @Test
    public void tappedLinkSlidesThroughCategorySharesMetaUrlAndBackReturns() throws Exception {
        MainActivity activity = startMain(FEED + "thenation/home/1.html");
        WebView categoryPage = currentWebView(activity);
        // The url is the second entry of category 0's list. onUrlLoading therefore calls
        // showPages(0, 1), and the pager now slides through that category's 3 articles from index
        // 1. The looper is idled so the new adapter's fragments attach.
        shadowOf(categoryPage).getWebViewClient().shouldOverrideUrlLoading(categoryPage, FEED + "thenation/home/2.html");
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.main_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        WebView articlePage = currentWebView(activity);
        assertEquals(FEED + "thenation/home/2.html", shadowOf(articlePage).getLastLoadedUrl());

        View shareButton = activity.findViewById(R.id.main_share_button);
        shadowOf(articlePage).getWebViewClient().onPageStarted(articlePage, FEED + "thenation/home/2.html", null);
        assertEquals(View.INVISIBLE, shareButton.getVisibility());
        shadowOf(articlePage).getWebViewClient().onPageFinished(articlePage, FEED + "thenation/home/2.html");
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        // The share text comes from the page's meta "url" tag via processHTML and
        // onShareUrlReceived, not from the url the WebView loaded.
        sendHtml(articlePage, "processHTML", "<head><meta name=\"url\" content=\"http://share.example/2\"></head>");
        tap(shareButton);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // createChooser wraps the ACTION_SEND intent in the chooser's EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://share.example/2", share.getStringExtra(Intent.EXTRA_TEXT));

        // Back from the articles calls showPages(-1, 0): the categories again at category 0, the
        // share button GONE, and the activity not finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FEED + "thenation/home/1.html", currentUrl(activity));
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(View.GONE, shareButton.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otherLinksOpenNewsPageWhoseBookmarkButtonTogglesTheBookmark() throws Exception {
        MainActivity activity = startMain(FEED + "thenation/home/1.html");
        WebView categoryPage = currentWebView(activity);
        // The url is not in category 0's list, so indexOf gives -1 and a NewsPageActivity is
        // started with the url as its "url" extra.
        shadowOf(categoryPage).getWebViewClient().shouldOverrideUrlLoading(categoryPage, FEED + "elsewhere.html");
        assertEquals(FEED + "elsewhere.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        shadowOf(categoryPage).getWebViewClient().shouldOverrideUrlLoading(categoryPage, FEED + "thenation/home/3.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebView articlePage = currentWebView(activity);
        // Any link overridden on an article page goes to onWebViewShouldOverrideUrlLoading, which
        // always opens a NewsPageActivity.
        shadowOf(articlePage).getWebViewClient().shouldOverrideUrlLoading(articlePage, FEED + "inside.html");
        Intent newsPageIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsPageActivity.class.getName(), newsPageIntent.getComponent().getClassName());

        NewsPageActivity newsPage = Robolectric.buildActivity(NewsPageActivity.class, newsPageIntent).setup().get();
        View bookmarkButton = newsPage.findViewById(R.id.news_page_bookmark_button);
        // The first tap adds the page's url as a bookmark and the second removes it; isDuplicate
        // reports whether the url is stored.
        tap(bookmarkButton);
        assertTrue(DataManager.getInstance().isDuplicate(FEED + "inside.html"));
        tap(bookmarkButton);
        assertFalse(DataManager.getInstance().isDuplicate(FEED + "inside.html"));
    }

    @Test
    public void bookmarkPageListsTitlesAndOpensOneWithButtonsOnlyForNewsPages() throws Exception {
        MainActivity activity = startMain(FEED + "thenation/home/1.html");
        DataManager.getInstance().addBookmark(FEED + "listed.html", "Listed title");
        tap(activity.findViewById(R.id.main_bookmark_button));
        BookmarkPageActivity bookmarkPage = Robolectric.buildActivity(BookmarkPageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        ListView list = bookmarkPage.findViewById(R.id.bookmark_page_list);
        // The test expects addBookmark to append, so the new bookmark is the list's last entry.
        // The adapter's items are the bookmark titles.
        int position = DataManager.getInstance().getBookmarkList().size() - 1;
        assertEquals("Listed title", list.getAdapter().getItem(position));
        list.performItemClick(null, position, 0);
        WebView webView = bookmarkPage.findViewById(R.id.bookmark_page_news_page_webview);
        assertEquals(FEED + "listed.html", shadowOf(webView).getLastLoadedUrl());

        View shareButton = bookmarkPage.findViewById(R.id.bookmark_page_news_page_share_button);
        // As the test name says, the buttons are only for news pages: a finished page at another
        // url leaves share invisible. The bookmarked url, reached through
        // shouldOverrideUrlLoading, makes it visible.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://ads.example/ad.html");
        assertEquals(View.INVISIBLE, shareButton.getVisibility());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, FEED + "listed.html");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, FEED + "listed.html");
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        sendHtml(webView, "processHTML", "<head><meta name=\"url\" content=\"http://share.example/listed\"></head>");
        tap(shareButton);
        Intent share = shadowOf(bookmarkPage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://share.example/listed", share.getStringExtra(Intent.EXTRA_TEXT));

        // The back button leaves the opened page and shows the list again.
        tap(bookmarkPage.findViewById(R.id.bookmark_page_news_page_back_button));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void bookmarksAreKeptInTheFileWithoutDuplicates() throws Exception {
        startMain(FEED + "thenation/home/1.html");
        DataManager.getInstance().addBookmark(FEED + "kept.html", "First title");
        // A second add of the same url is dropped, so the first title stays.
        DataManager.getInstance().addBookmark(FEED + "kept.html", "Second title");

        // A fresh DataManager built through its private constructor has to read the bookmarks back
        // from their file. Counting exactly one match shows both that they were kept and that
        // there is no duplicate.
        Constructor<DataManager> newProcess = DataManager.class.getDeclaredConstructor();
        newProcess.setAccessible(true);
        int found = 0;
        for (java.util.HashMap<String, String> bookmark : newProcess.newInstance().getBookmarkList()) {
            if (bookmark.get("url").equals(FEED + "kept.html")) {
                assertEquals("First title", bookmark.get("title"));
                found++;
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void articleWithoutUrlIsSkippedMissingFeedKeepsItsPlaceAndNewerRequestCancelsOlder() throws Exception {
        final List<ArrayList<ArrayList<String>>> results = new ArrayList<>();
        NewsUrlManager newsUrlManager = new NewsUrlManager();
        // Each finished load is appended to results.
        newsUrlManager.setOnNewsUrlStateChangeListener(results::add);
        newsUrlManager.getNewsUrlList(0);
        // Starting source 2 right after source 0 must cancel the earlier request. After the first
        // result arrives, the extra 300 ms and looper idle give a late callback time to land
        // before the count is checked.
        newsUrlManager.getNewsUrlList(2);
        waitFor(() -> !results.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(6, results.get(0).size());
        // Source 2 home's article 2 carries no url, so only articles 1 and 3 are kept.
        assertEquals(List.of(FEED + "bangkokbiznews/home/1.html", FEED + "bangkokbiznews/home/3.html"), results.get(0).get(0));
        // The missing feed still gives category 2 an empty list at its own index, so the later
        // categories do not shift: 6 lists in all.
        assertTrue(results.get(0).get(2).isEmpty());
        assertEquals(3, results.get(0).get(5).size());
    }
}
