/*
 * Robolectric tests of the settings screen and the text pages it opens, the ad check on returning
 * to MainActivity, and the settings item in the options menus. Screens are reached the way a user
 * would: a tap starts an intent, and open builds the activity from that intent. The ad test
 * reaches into NationNewsActivity's static active-activity count by reflection and reads the
 * ad-check WebView from the end of the content view.
 */
package com.veltabex.nation;

import static com.veltabex.nation.NewsReadingTest.sendHtml;
import static com.veltabex.nation.NewsReadingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings and its pages, the ad check and the options menus, from MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    static <T extends Activity> T open(Activity from, Class<T> activityClass) {
        // getNextStartedActivity removes the intent it returns, so successive calls yield the
        // started intents in order. The class check makes a wrong launch fail here rather than
        // later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static SettingPageActivity openSettings() {
        // Only the settings button is needed, so nothing waits for the feeds to load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_setting_button));
        return open(main, SettingPageActivity.class);
    }

    @Test
    public void settingsOpenTheTextPagesAndTheMailChooser() {
        SettingPageActivity settings = openSettings();

        tap(settings.findViewById(R.id.setting_page_privacy_policy_text));
        // The privacy policy is the plain TextViewActivity; the texts it shows match the string
        // resources passed to it as extras.
        TextViewActivity privacyPolicy = open(settings, TextViewActivity.class);
        assertEquals(settings.getString(R.string.privacy_policy_text), text(privacyPolicy, R.id.text_view_title));
        assertEquals(settings.getString(R.string.privacy_policy_content_text), text(privacyPolicy, R.id.text_view_body));
        tap(privacyPolicy.findViewById(R.id.text_view_back_button));
        assertTrue(privacyPolicy.isFinishing());

        tap(settings.findViewById(R.id.setting_page_about_nation_news_app_text));
        assertEquals(settings.getString(R.string.about_nation_news_app_text),
                text(open(settings, AboutNationNewsActivity.class), R.id.text_view_title));
        tap(settings.findViewById(R.id.setting_page_contact_us_text));
        assertTrue(text(open(settings, ContactUsActivity.class), R.id.text_view_body).contains("support@newsapp.example"));

        tap(settings.findViewById(R.id.setting_page_bug_report_text));
        // Bug reports go through a chooser whose EXTRA_INTENT is an ACTION_SENDTO mail with a
        // fixed subject.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("[Nation News App]Bug Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    static WebView adWebView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The test expects the ad-check WebView to be the last child of android.R.id.content. Null
        // means the activity has none.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    @Test
    public void adCheckOnReturnStartsAdsActivityOnlyForLabelOne() throws Exception {
        Field activeActivities = NationNewsActivity.class.getDeclaredField("mActiveActivityCount");
        activeActivities.setAccessible(true);
        // The count is static and outlives single activities in this JVM. Zeroing it makes this
        // MainActivity count as the first active one before it is created.
        activeActivities.setInt(null, 0);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebView adWebView = adWebView(main);
        assertEquals(main.getString(R.string.ads_url), shadowOf(adWebView).getLastLoadedUrl());
        Object firstCheck = shadowOf(adWebView).getJavascriptInterface("HTMLOUT");
        controller.pause().resume();
        // Pause then resume alone keeps the same HTMLOUT bridge object, so no new check ran. A
        // full stop and restart registers a new one, so the check runs again on return.
        assertSame(firstCheck, shadowOf(adWebView).getJavascriptInterface("HTMLOUT"));
        controller.pause().stop().restart().resume();
        assertNotSame(firstCheck, shadowOf(adWebView).getJavascriptInterface("HTMLOUT"));
        // A chkShowAd label of 0 starts nothing; only a label of 1 starts AdsActivity.
        sendHtml(adWebView, "checkAdShown", "<head><label id=\"chkShowAd\" style=\"display:none\">0</label></head>");
        assertNull(shadowOf(main).getNextStartedActivity());
        sendHtml(adWebView, "checkAdShown", "<head><label id=\"chkShowAd\" style=\"display:none\">1</label></head>");

        AdsActivity ads = open(main, AdsActivity.class);
        // AdsActivity gets no ad-check WebView of its own; it shows the ad in its layout's
        // ads_webview instead.
        assertNull(adWebView(ads));
        WebView page = ads.findViewById(R.id.ads_webview);
        assertEquals(ads.getString(R.string.ads_url), shadowOf(page).getLastLoadedUrl());
        tap(ads.findViewById(R.id.ads_close_button));
        assertTrue(ads.isFinishing());
    }

    static void assertSettingsItem(Activity activity) {
        // Idling lets the toolbar's menu be built before findItem runs. The assert on
        // onOptionsItemSelected checks that the activity handles the item.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_settings);
        assertNotNull(item);
        assertTrue(activity.onOptionsItemSelected(item));
    }

    @Test
    public void newsBookmarkAndSettingPagesHaveTheSettingsMenuItem() {
        assertSettingsItem(openSettings());
        // NewsPageActivity is given the "url" extra that the main screen always sends it.
        Intent intent = new Intent().putExtra("url", NewsReadingTest.FEED + "menu.html");
        assertSettingsItem(Robolectric.buildActivity(NewsPageActivity.class, intent).setup().get());
        assertSettingsItem(Robolectric.buildActivity(BookmarkPageActivity.class).setup().get());
    }
}
