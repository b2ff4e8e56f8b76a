package com.veltabex.nation;

import static com.veltabex.nation.NewsReadingTest.FEED;
import static com.veltabex.nation.NewsReadingTest.currentUrl;
import static com.veltabex.nation.NewsReadingTest.tap;
import static com.veltabex.nation.NewsReadingTest.waitFor;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start. Starts the app under Robolectric from MainActivity against the
 * feed server's stand-in, chooses each source in turn and prints the url each category page loads.
 * Run it with mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        NewsReadingTest.startFeedServer();
        final MainActivity activity = NewsReadingTest.startMain(FEED + "thenation/home/1.html");
        ViewPager pager = activity.findViewById(R.id.main_pager);
        int[] sourceButtons = {R.id.main_the_nation_button, R.id.main_kom_chad_luek_button, R.id.main_bangkok_biz_news_button};
        String[] sources = {"thenation", "komchadluek", "bangkokbiznews"};
        for (int source = 0; source < sources.length; source++) {
            final String firstUrl = FEED + sources[source] + "/home/1.html";
            tap(activity.findViewById(sourceButtons[source]));
            waitFor(() -> firstUrl.equals(currentUrl(activity)));
            for (int category = 0; category < pager.getAdapter().getCount(); category++) {
                pager.setCurrentItem(category, false);
                String url = currentUrl(activity);
                System.out.println("source " + source + ", category " + category + ": "
                        + (url == null ? "(placeholder: no news)" : url));
            }
        }
    }
}
