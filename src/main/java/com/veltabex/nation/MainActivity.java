package com.veltabex.nation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * The start of the application: the news sources, the pager of their categories and the pager of
 * the articles of one category.
 */
public class MainActivity extends NationNewsActivity implements NewsUrlManager.OnNewsUrlStateChangeListener,
        ScreenSlideWebviewFragment.OnUrlLoadingListener, NewsPageScreenSlideFragment.OnWebViewStateChangeListener {
    /**
     * The application context. DataManager reads it while its class initialises.
     */
    private static Context mContext;

    private NewsUrlManager mNewsUrlManager;
    private ArrayList<ArrayList<String>> mNewsUrlList;
    /**
     * The category whose articles the pager slides through, or -1 while it shows the categories.
     */
    private int mCategory = -1;
    private ViewPager mViewPager;
    private View mShareButton;
    private String mShareURL;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPager = findViewById(R.id.main_pager);
        mShareButton = findViewById(R.id.main_share_button);

        CustomButtonOnTouchListener buttonOnTouchListener = new CustomButtonOnTouchListener();
        findViewById(R.id.main_the_nation_button).setOnTouchListener(buttonOnTouchListener);
        findViewById(R.id.main_kom_chad_luek_button).setOnTouchListener(buttonOnTouchListener);
        findViewById(R.id.main_bangkok_biz_news_button).setOnTouchListener(buttonOnTouchListener);
        findViewById(R.id.main_bookmark_button).setOnTouchListener(buttonOnTouchListener);
        findViewById(R.id.main_setting_button).setOnTouchListener(buttonOnTouchListener);
        mShareButton.setOnTouchListener(buttonOnTouchListener);

        mNewsUrlManager = new NewsUrlManager();
        mNewsUrlManager.setOnNewsUrlStateChangeListener(this);
        mNewsUrlManager.getNewsUrlList(0);
    }

    @Override
    public void onBackPressed() {
        // Back leaves a category's articles for the categories, at the same category.
        if (mCategory < 0) {
            super.onBackPressed();
        } else {
            showPages(-1, mCategory);
        }
    }

    @Override
    public void onNewsUrlLoadFinished(ArrayList<ArrayList<String>> resultUrlsList) {
        mNewsUrlList = resultUrlsList;
        showPages(-1, 0);
    }

    @Override
    public void onUrlLoading(String nextUrl) {
        // The link was tapped on the category page in view. Its own articles are slid through
        // from the tapped one; any other link opens on its own page.
        int category = mViewPager.getCurrentItem();
        int position = mNewsUrlList.get(category).indexOf(nextUrl);
        if (position < 0) {
            openNewsPage(nextUrl);
        } else {
            showPages(category, position);
        }
    }

    @Override
    public void onWebViewShouldOverrideUrlLoading(WebView view, String url) {
        openNewsPage(url);
    }

    @Override
    public void onWebViewPageStarted(WebView view, String url, Bitmap favicon) {
        mShareButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWebViewPageFinished(WebView view, String url) {
        mShareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShareUrlReceived(String url) {
        mShareURL = url;
    }

    /**
     * Shows the categories (category -1) or the articles of one category, from the given page. A
     * new adapter each time, so that no page takes the saved state of a page of the list before.
     */
    private void showPages(int category, int position) {
        mCategory = category;
        mShareButton.setVisibility(View.GONE);
        mViewPager.setAdapter(new NewsPagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(position, false);
    }

    private void openNewsPage(String url) {
        Intent newsPageIntent = new Intent(getApplicationContext(), NewsPageActivity.class);
        newsPageIntent.putExtra("url", url);
        startActivity(newsPageIntent);
    }

    /**
     * One touch listener for the buttons of the main screen. It acts on ACTION_UP and leaves the
     * events to the button too, so the button still shows that it is pressed.
     */
    private class CustomButtonOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (v.getId() == R.id.main_the_nation_button) {
                    mNewsUrlManager.getNewsUrlList(0);
                } else if (v.getId() == R.id.main_kom_chad_luek_button) {
                    mNewsUrlManager.getNewsUrlList(1);
                } else if (v.getId() == R.id.main_bangkok_biz_news_button) {
                    mNewsUrlManager.getNewsUrlList(2);
                } else if (v.getId() == R.id.main_bookmark_button) {
                    startActivity(new Intent(getApplicationContext(), BookmarkPageActivity.class));
                } else if (v.getId() == R.id.main_setting_button) {
                    startActivity(new Intent(getApplicationContext(), SettingPageActivity.class));
                } else if (v == mShareButton) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, mShareURL);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share"));
                }
            }
            return false;
        }
    }

    /**
     * Pages of the categories' first urls, or of one category's urls once a link in it was tapped.
     */
    private class NewsPagerAdapter extends FragmentStatePagerAdapter {
        NewsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            if (mCategory < 0) {
                // An empty category gives "", which shows the placeholder page.
                ArrayList<String> categoryUrls = mNewsUrlList.get(position);
                ScreenSlideWebviewFragment fragment = ScreenSlideWebviewFragment.newInstance(
                        categoryUrls.isEmpty() ? "" : categoryUrls.get(0));
                fragment.setOnUrlLoadingListener(MainActivity.this);
                return fragment;
            }
            NewsPageScreenSlideFragment fragment = NewsPageScreenSlideFragment.newInstance(
                    mNewsUrlList.get(mCategory).get(position));
            fragment.setOnWebViewStateChangeListener(MainActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCategory < 0 ? mNewsUrlList.size() : mNewsUrlList.get(mCategory).size();
        }
    }
}
