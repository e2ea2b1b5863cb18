/*
 * Starts the app as the launcher would, then checks that its main screen hosts four tabs, that
 * selecting each tab opens the expected activity, and that the home tab's network fetches end up
 * cached in preferences. Robolectric runs everything on the main looper, so each step that posts
 * work is followed by idling or waiting.
 */
package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.google.vfmoney.activity.FriendActivity;
import com.google.vfmoney.activity.HomeHtmlActivity;
import com.google.vfmoney.activity.MainTabActivity;
import com.google.vfmoney.activity.MyActivity;
import com.google.vfmoney.activity.ShopActivity;
import com.google.vfmoney.response.ShopResponse;
import com.google.vfmoney.tools.VFMoneyTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherStartsTheFourTabsAndTheHomeFetchesItsData() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.google.vfmoney");
        // A null launch intent means the manifest declares no launcher entry for the package.
        assertNotNull(launch);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        VFMoneyApplication app = VFMoneyApplication.getInstance();
        assertNotNull(app.requestQueue);
        assertNotNull(app.mNetWorkUtils);
        assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(main.getCurrentActivity() instanceof HomeHtmlActivity);
        Class<?>[] tabs = {ShopActivity.class, FriendActivity.class, MyActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            // Tab 0 is home, so tab i+1 pairs with tabs[i]. Idling the looper lets the selected
            // tab's activity start before it is read.
            main.getTabHost().setCurrentTab(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            Activity tab = main.getCurrentActivity();
            assertEquals(tabs[i], tab.getClass());
        }
        // the home tab fetched the malls, and, once its page finished, the banners and the count
        HomeHtmlActivity home = (HomeHtmlActivity) main.getLocalActivityManager().getActivity(
                HomeHtmlActivity.class.getName());
        WebView webView = home.findViewById(R.id.webview);
        // Robolectric's WebView loads nothing and fires no client callbacks by itself, so
        // onPageFinished is called directly with the last URL requested.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // The requests finish asynchronously, so the test waits until all three values are stored
        // instead of reading them once.
        idleUntil(() -> !pref("SHOP_MALL_CACHE").isEmpty() && !pref("BANNER_CACHE").isEmpty()
                && pref("GOODS_TOTAL_COUNT").equals("5"));
        // The mall list is cached as JSON text, so it is parsed back into ShopResponse to check
        // its version and first entry.
        ShopResponse malls = VFMoneyTools.getJsonDataToBean(pref("SHOP_MALL_CACHE"), ShopResponse.class);
        assertEquals("3", malls.getVersion());
        assertEquals("京东", malls.getList().get(0).getTitle());
    }
}
