package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.vfmoney.activity.FanQianMustKnowActivity;
import com.google.vfmoney.activity.FriendActivity;
import com.google.vfmoney.activity.GoodsDetailActivity;
import com.google.vfmoney.activity.GoodsListActivity;
import com.google.vfmoney.activity.HomeHtmlActivity;
import com.google.vfmoney.activity.HtmlActivity;
import com.google.vfmoney.activity.LoginActivity;
import com.google.vfmoney.activity.MainTabActivity;
import com.google.vfmoney.activity.SearchActivity;
import com.google.vfmoney.activity.ShopActivity;
import com.google.vfmoney.activity.SuperActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Home links, malls, super rebates, search, web pages, goods detail. */
public class ShoppingTest extends AppTest {

    /**
     * A goods link holds the item URL, price, rebate rate and rebate money, separated by ||. The
     * detail screen receives the URL and the last field.
     */
    private static final String GOODS = "wsq://app=http://item.example/1||99.00||5%||4.95";

    /** The page sends a link: the app's WebViewClient handles it. */
    private static void link(Activity activity, int webViewId, String url) {
        WebView webView = activity.findViewById(webViewId);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private static String loaded(Activity activity, int webViewId) {
        // This is the URL last passed to the web view, read from its shadow because nothing is
        // rendered.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    private static Intent next(Activity activity, Class<?> type) {
        // Takes the next started activity off the queue and checks its class. Each call uses up
        // one start, so link() and next() calls must stay in the same order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent web(Class<?> type, String title, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("WEB_TITLE", title).putExtra("WEB_URL", url);
    }

    private static boolean loadedLogo(ImageView image) {
        Drawable drawable = image.getDrawable();
        // Treats a logo as loaded once it holds a bitmap 32 pixels wide.
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap().getWidth() == 32;
    }

    @Test
    public void homeOpensTheScreenOfEachLink() {
        MainTabActivity main = launch(MainTabActivity.class, null);
        // Tab 0's content activity is the HTML home page.
        HomeHtmlActivity home = (HomeHtmlActivity) main.getCurrentActivity();

        // While signed out, both the goods link and the sign link open LoginActivity instead of
        // their target.
        link(home, R.id.webview, GOODS);
        next(home, LoginActivity.class);
        link(home, R.id.webview, "wsq://gotosign");
        next(home, LoginActivity.class);
        link(home, R.id.webview, "wsq://super_back");
        next(home, SuperActivity.class);
        link(home, R.id.webview, "wsq://ninepointnine");
        assertEquals("9块9包邮", next(home, GoodsListActivity.class).getStringExtra("WEB_TITLE"));
        link(home, R.id.webview, "wsq://gotosearch");
        assertTrue(next(home, SearchActivity.class).getBooleanExtra("SEARCH_FLAG", false));
        link(home, R.id.webview, "wsq://teach_back");
        assertEquals("省钱说明", next(home, HtmlActivity.class).getStringExtra("WEB_TITLE"));
        // The number after goods_type= becomes a type=7 parameter in the list URL.
        link(home, R.id.webview, "wsq://goods_type=7");
        assertTrue(next(home, GoodsListActivity.class).getStringExtra("WEB_URL").contains("type=7"));

        signIn("1", "token-member-1", "13800000001");
        // Switching tabs away and back lets the home tab pick up the new sign-in before the same
        // links are tried again.
        main.getTabHost().setCurrentTab(1);
        main.getTabHost().setCurrentTab(0);
        link(home, R.id.webview, GOODS);
        // Once signed in, the goods link is split into extras: the item URL and the rebate money
        // 4.95.
        Intent detail = next(home, GoodsDetailActivity.class);
        assertEquals("http://item.example/1", detail.getStringExtra("WEB_URL"));
        assertEquals("4.95", detail.getStringExtra("GOODS_REBATEMONEY"));
        link(home, R.id.webview, "wsq://gotosign");
        assertEquals("签到", next(home, HtmlActivity.class).getStringExtra("WEB_TITLE"));
        link(home, R.id.webview, "wsq://invite_friend");
        // invite_friend switches the tab host to the invite screen rather than queueing a start,
        // so the test waits on the current tab activity.
        idleUntil(() -> main.getCurrentActivity() instanceof FriendActivity);
    }

    @Test
    public void mallsTabShowsTheMallsWithLogosAndOpensTheirPages() {
        // Seeds the cached mall list with one mall at version 2 before the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SHOP_MALL_CACHE", "{\"status\":0,\"version\":\"2\",\"list\":[{\"id\":\"1\",\"title\":\"京东\","
                        + "\"logo\":\"http://app.rebate.example/Public/images/mall_jd.png\"}]}").commit();
        ShopActivity shop = launch(ShopActivity.class, null);
        GridView grid = shop.findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter().getCount() == 2); // the cache first, then the backend's list
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView logo = cell.findViewById(R.id.image_shop_logo);
        idleUntil(() -> loadedLogo(logo));
        // Clicking the logo opens the mall page, whose URL carries the mall id.
        logo.performClick();
        assertEquals("http://app.rebate.example/Wap/AppHtml/mall.html?id=1",
                next(shop, HtmlActivity.class).getStringExtra("WEB_URL"));
        click(shop, R.id.tv_search);
        // From the malls tab, search opens with SEARCH_FLAG false, while the home page passes
        // true.
        assertFalse(next(shop, SearchActivity.class).getBooleanExtra("SEARCH_FLAG", true));
        click(shop, R.id.tv_how_return);
        assertEquals("省钱说明", next(shop, HtmlActivity.class).getStringExtra("WEB_TITLE"));

        backend.stop();
        // With the backend down, a new screen still shows the two malls kept from the last reply,
        // straight after launch.
        ShopActivity cached = launch(ShopActivity.class, null);
        assertEquals(2, ((GridView) cached.findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    @Test
    public void superRebatesShowsCategoriesCachedByVersionAndTheirGoods() {
        SuperActivity first = launch(SuperActivity.class, null);
        GridView grid = first.findViewById(R.id.grid_type_super);
        idleUntil(() -> grid.getAdapter() != null);
        // The categories are cached together with the version the backend sent.
        assertTrue(pref("SUPER_TYPE_CACHE").contains("\"version\":\"2\""));
        // Cell 1 is the second category, and its goods list URL ends in type=12.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_shop_logo).performClick();
        Intent goods = next(first, GoodsListActivity.class);
        assertTrue(goods.getStringExtra("WEB_URL").endsWith("type=12"));
        GoodsListActivity list = launch(GoodsListActivity.class, goods);
        // The goods list screen also asks for sign-in before opening a goods link.
        link(list, R.id.progress_webview, GOODS);
        next(list, LoginActivity.class);

        signIn("1", "token-member-1", "13800000001");
        SuperActivity signedIn = launch(SuperActivity.class, null);
        link(signedIn, R.id.webview, GOODS);
        next(signedIn, GoodsDetailActivity.class);

        backend.stop();
        SuperActivity cached = launch(SuperActivity.class, null);
        assertEquals(2, ((GridView) cached.findViewById(R.id.grid_type_super)).getAdapter().getCount());
    }

    @Test
    public void searchLoadsResultsInAppOrOpensTheTaobaoSearch() {
        SearchActivity search = launch(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        // An empty key gives a toast and starts nothing.
        click(search, R.id.btn_search);
        assertEquals("您还没输入要搜索的内容", toast());
        type(search, R.id.et_search_key, "连衣裙");
        click(search, R.id.btn_search);
        // The first search loads an in-app results page in the web view.
        idleUntil(() -> loaded(search, R.id.webview).contains("search_list.html?shop="));
        type(search, R.id.et_search_key, "手机");
        click(search, R.id.btn_search);
        // The second search instead starts HtmlActivity on a search page. The test waits for that
        // start and then checks its URL.
        idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertTrue(next(search, HtmlActivity.class).getStringExtra("WEB_URL").contains("tbsearch.html?key="));

        // With SEARCH_FLAG false, a search opens HtmlActivity titled 搜索 at once.
        SearchActivity taobao = launch(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                        .putExtra("SEARCH_FLAG", false));
        type(taobao, R.id.et_search_key, "连衣裙");
        click(taobao, R.id.btn_search);
        assertEquals("搜索", next(taobao, HtmlActivity.class).getStringExtra("WEB_TITLE"));
        // the keyboard's own action key, as the input method presses it in a focused window: one search
        EditText field = taobao.findViewById(R.id.et_search_key);
        // The field needs focus and its window needs window focus before it gives an input
        // connection that acts on an editor action, as on a device.
        field.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(field.getViewRootImpl())).callWindowFocusChanged(true);
        EditorInfo editor = new EditorInfo();
        // The action sent is the one taken from the field's own imeOptions, as the keyboard would
        // send it.
        field.onCreateInputConnection(editor).performEditorAction(editor.imeOptions & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索", next(taobao, HtmlActivity.class).getStringExtra("WEB_TITLE"));
        // The action key starts exactly one search, so no second start is queued.
        assertNull(shadowOf(taobao).getNextStartedActivity());

        // A SEARCH_KEY extra runs the search at launch with no button press.
        SearchActivity keyed = launch(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                        .putExtra("SEARCH_KEY", "T恤"));
        idleUntil(() -> loaded(keyed, R.id.webview).contains("search_list.html?shop="));
    }

    @Test
    public void webPageShowsTitleHandlesItsLinksAndReloadsAfterAnError() {
        String url = "http://app.rebate.example/Wap/AppHtml/commodity.html?os=android";
        // GoodsListActivity is assignable to HtmlActivity, so the title, link and error handling
        // checked here come from that shared type.
        HtmlActivity page = launch(GoodsListActivity.class, web(GoodsListActivity.class, "9块9包邮", url));
        assertEquals("9块9包邮", text(page, R.id.tv_title));
        assertEquals(url, loaded(page, R.id.progress_webview));
        link(page, R.id.progress_webview, "weifan://app/copy=%E5%A5%BD%E8%B4%A7");
        assertEquals("好货", clipboard());
        // good_tip= opens search with its decoded text as SEARCH_KEY.
        link(page, R.id.progress_webview, "wsq://app/good_tip=%E8%A3%99");
        assertEquals("裙", next(page, SearchActivity.class).getStringExtra("SEARCH_KEY"));
        signIn("1", "token-member-1", "13800000001");
        HtmlActivity signedIn = launch(HtmlActivity.class, web(HtmlActivity.class, "签到", url));
        // A goods link with only two fields starts nothing, even when signed in.
        link(signedIn, R.id.progress_webview, "wsq://app=http://item.example/1||99.00");
        assertNull(shadowOf(signedIn).getNextStartedActivity());
        link(signedIn, R.id.progress_webview, GOODS);
        next(signedIn, GoodsDetailActivity.class);

        WebView webView = signedIn.findViewById(R.id.progress_webview);
        // Error code -2, WebViewClient's ERROR_HOST_LOOKUP, brings up the error layout. The reload
        // button restores the page layout and loads the same URL again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url);
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.net_error_layout).getVisibility());
        click(signedIn, R.id.btn_loadagain);
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.net_ok_layout).getVisibility());
        assertEquals(url, loaded(signedIn, R.id.progress_webview));
    }

    @Test
    public void goodsDetailShowsTheRebateAndWhatToKnow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                .putExtra("WEB_URL", "http://item.example/1").putExtra("GOODS_PRICE", "99.00")
                .putExtra("GOODS_REBATERATE", "5%").putExtra("GOODS_REBATEMONEY", "4.95");
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class, intent);
        // The rebate money goes into the description sentence. The must-know screen shows the
        // price and the rebate with ¥ in front.
        assertEquals("按现价购买后返钱4.95元", text(detail, R.id.tv_desc));
        assertEquals("http://item.example/1", loaded(detail, R.id.progress_webview));
        click(detail, R.id.btn_must_know);
        FanQianMustKnowActivity know = follow(detail, FanQianMustKnowActivity.class);
        assertEquals("¥99.00", text(know, R.id.tv_price));
        assertEquals("¥4.95", text(know, R.id.tv_fanqian));

        WebView page = detail.findViewById(R.id.progress_webview);
        shadowOf(page).setCanGoBack(true); // the user went on to another page
        // Pressing back while the page can go back steps the web view back once and leaves the
        // activity open.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(detail.isFinishing());
    }
}
