/*
 * Drives the friend and invite screens under Robolectric and checks what a member sees. It covers
 * the invite web page and its custom links, friends by degree, the income rows, the invite link
 * fetched when the tab changes, and the path taken with no network. It also calls the image
 * loader, CacheMap and ObservableScrollView directly to check the disk cache, the eviction order
 * and the listener arguments. Where a screen needs a member, the test signs in first. It then
 * launches the activity and uses idleUntil to wait for results that arrive after launch, before
 * reading any view.
 */
package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.vfmoney.activity.FriendActivity;
import com.google.vfmoney.activity.FriendInfoActivity;
import com.google.vfmoney.activity.IncomeActivity;
import com.google.vfmoney.activity.LaRenActivity;
import com.google.vfmoney.activity.LoginActivity;
import com.google.vfmoney.activity.MainTabActivity;
import com.google.vfmoney.activity.MessageActivity;
import com.google.vfmoney.tools.AllianceCache;
import com.google.vfmoney.tools.CacheMap;
import com.google.vfmoney.tools.VFMoneyTools;
import com.google.vfmoney.view.ObservableScrollView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Invite tab, friends by degree, income, invite link, network off, caches, scroll listener. */
public class FriendTest extends AppTest {

    /**
     * Gives the Robolectric application context, which builds the intents and views below.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void inviteTabLoadsThePageCopiesAndDownloadsPictures() {
        // Before anyone signs in, the loading text shows a sign-in prompt instead of the page.
        // Tapping that text must open LoginActivity.
        FriendActivity signedOut = launch(FriendActivity.class, null);
        assertEquals("您还未登录,点击登录", text(signedOut, R.id.tv_loading));
        click(signedOut, R.id.tv_loading);
        follow(signedOut, LoginActivity.class);

        signIn("1", "token-member-1", "13800000001");
        FriendActivity friend = launch(FriendActivity.class, null);
        WebView webView = friend.findViewById(R.id.friend_webview);
        // The page URL carries the signed-in member's token, so it must match the token passed to
        // signIn just above.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("invite.html?token=token-member-1"));
        // Calling the WebViewClient directly plays the part of the page following a link. The
        // copy= payload is percent-encoded, and the clipboard assertion shows it arrives decoded.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "weifan://app/copy=%E9%82%80%E8%AF%B7%E7%A0%81");
        assertEquals("邀请码", clipboard());
        // The image= payload holds two comma-separated file names, and each one becomes its own
        // download.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "weifan://app/image=invite_1.png,invite_2.png");
        // Files are saved to a fixed folder under external storage, with .jpg added to each name,
        // so invite_1.png is stored as invite_1.png.jpg.
        File folder = new File(Environment.getExternalStorageDirectory(), "alliance/邀请好友攻略");
        File first = new File(folder, "invite_1.png.jpg");
        File second = new File(folder, "invite_2.png.jpg");
        // Each saved file is handed to the media scanner. Two saved paths therefore mean both
        // downloads finished, and only then are the length checks meaningful.
        idleUntil(() -> ShadowMediaScannerConnection.getSavedPaths().size() == 2);
        assertTrue(first.length() > 0 && second.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getPath()));
    }

    @Test
    public void friendsOfEachDegreeOfTheSignedInMember() {
        signIn("1", "token-member-1", "13800000001");
        // Row cmd-1 holds what the screen for CMD=cmd should show: the title, the first friend's
        // phone, the first rebate amount and the percentage in the explanation text.
        String[][] expected = {{"一度好友", "13800000002", "¥3.00", "10%"},
            {"二度好友", "13800000003", "¥2.00", "5%"}, {"三度好友", "13800000004", "¥1.00", "5%"}};
        // CMD chooses the friend degree, where 1, 2 and 3 give the first-, second- and
        // third-degree lists.
        for (int cmd = 1; cmd <= 3; cmd++) {
            FriendInfoActivity info = launch(FriendInfoActivity.class,
                    new Intent(app(), FriendInfoActivity.class).putExtra("CMD", cmd));
            String[] want = expected[cmd - 1];
            assertEquals(want[0], text(info, R.id.tv_title));
            assertTrue(text(info, R.id.tv_explain).contains(want[3]));
            ListView list = info.findViewById(R.id.list_friend_info);
            // The adapter is set only after the list arrives, so rows are read once it is present.
            idleUntil(() -> list.getAdapter() != null);
            assertEquals(want[1], row(list, 0, R.id.tv_phone));
            assertEquals(want[2], row(list, 0, R.id.tv_my_rebate));
        }
        // Member 4 has no invitees, so the loading text changes to the empty message and no rows
        // are shown.
        signIn("4", "token-member-4", "13800000004");
        FriendInfoActivity none = launch(FriendInfoActivity.class,
                new Intent(app(), FriendInfoActivity.class).putExtra("CMD", 1));
        idleUntil(() -> text(none, R.id.tv_loading).equals("您还没有邀请的好友，快去邀请吧"));
    }

    @Test
    public void incomeFromFriendsTodayThisMonthAndInAll() {
        signIn("1", "token-member-1", "13800000001");
        IncomeActivity income = launch(IncomeActivity.class, null);
        ListView list = income.findViewById(R.id.list_income);
        // Row 0 is today's income, which shows a zero as 0元 with no cents. Row 2 splits its amount
        // over three columns, 3.00, 2.00 and 1.00, the same figures as the per-degree rebates in
        // the test above.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("今日收入", row(list, 0, R.id.tv_title));
        assertEquals("0元", row(list, 0, R.id.tv_one));
        assertEquals("3.00元", row(list, 2, R.id.tv_one));
        assertEquals("2.00元", row(list, 2, R.id.tv_two));
        assertEquals("1.00元", row(list, 2, R.id.tv_three));
    }

    @Test
    public void inviteTabFetchesEachMembersLinkThatTheInviteLinkScreenCopies() {
        // One MainTabActivity serves both members. Each sign-in must therefore refetch the link on
        // tab 2 and not keep the earlier member's link.
        MainTabActivity main = launch(MainTabActivity.class, null);
        for (String id : new String[] {"1", "2"}) {
            signIn(id, "token-member-" + id, "1380000000" + id);
            main.getTabHost().setCurrentTab(2);
            String link = "http://app.rebate.example/Wap/AppHtml/register.html?inviter=" + id;
            // The fetched link is stored in the OFF_LINE_URL preference, and it ends with the
            // member's id as the inviter.
            idleUntil(() -> pref("OFF_LINE_URL").equals(link));
            LaRenActivity laren = launch(LaRenActivity.class,
                    new Intent(app(), LaRenActivity.class).putExtra("JIANG_LI", "5"));
            assertEquals("我的邀请好友网址(邀好友奖5元/人)：", text(laren, R.id.tv_inv));
            assertTrue(shadowOf((WebView) laren.findViewById(R.id.webview)).getLastLoadedUrl()
                    .contains("explain_friends.html"));
            click(laren, R.id.btn_copy);
            // The copied text must equal this member's link, so a stale link left over from member
            // 1 would fail on the second pass.
            assertEquals(link, clipboard());
            // TabHost.setCurrentTab does nothing when the index is already current. Going back to
            // tab 0 makes the next setCurrentTab(2) a real change, and the next member's fetch
            // depends on that.
            main.getTabHost().setCurrentTab(0);
        }
    }

    @Test
    public void withNoNetworkAScreenSaysSoAndSendsNothing() {
        signIn("1", "token-member-1", "13800000001");
        ConnectivityManager connectivity =
                (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state the app checks for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RequestQueue queue = VFMoneyApplication.getInstance().requestQueue;
        // Volley's getSequenceNumber increments its counter on every call, including this one.
        int before = queue.getSequenceNumber();
        launch(MessageActivity.class, null);
        assertEquals("当前网络不可用,请检查", toast());
        // With nothing added to the queue, the second read is exactly before + 1. Each request
        // MessageActivity had added would push it one higher.
        assertEquals(before + 1, queue.getSequenceNumber());
    }

    @Test
    public void imagesAreShownThenWrittenToTheCacheFolderAndReadBack() {
        List<ImageView> images = new ArrayList<>();
        // Eleven URLs are loaded that differ only in n, but the assertion below finds ten matching
        // files in the cache folder.
        for (int i = 0; i < 11; i++) {
            ImageView image = new ImageView(app());
            // The two zeros are the width and height. The key read back below shows them as #W0#H0
            // in front of the URL.
            VFMoneyTools.setImageView("http://app.rebate.example/Public/images/mall_jd.png?n=" + i, image, 0, 0);
            images.add(image);
            // Each load is awaited before the next starts, so the eleven downloads run one after
            // another.
            idleUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 32);
        }
        File[] written = app().getCacheDir().listFiles((dir, name) -> name.contains("mall_jd.png"));
        assertEquals(10, written.length);
        // With the backend stopped, the bitmap for n=0 can no longer be downloaded and must come
        // from a cache.
        backend.stop();
        assertNotNull(AllianceCache.getInstance()
                .getBitmap("#W0#H0http://app.rebate.example/Public/images/mall_jd.png?n=0"));
    }

    @Test
    public void cacheMapDropsTheLeastRecentlyUsed() {
        // Capacity is 2. Reading a marks it as used, so adding c evicts b, the least recently
        // used, and not a, the oldest inserted.
        CacheMap<String> cache = new CacheMap<>(2);
        cache.put("a", new SoftReference<>("A"));
        cache.put("b", new SoftReference<>("B"));
        cache.get("a");
        cache.put("c", new SoftReference<>("C"));
        assertEquals(2, cache.size());
        assertTrue(cache.containsKey("a") && cache.containsKey("c"));
    }

    @Test
    public void scrollListenerGetsTheViewAndTheNewAndOldOffsets() {
        ObservableScrollView scroll = new ObservableScrollView(app());
        View tall = new View(app());
        tall.setMinimumHeight(1000);
        scroll.addView(tall);
        // A 100-pixel viewport over a 1000-pixel child gives room to scroll. Without measure and
        // layout the child's height is 0, and scrollTo would be clamped to 0.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);
        List<Object> calls = new ArrayList<>();
        // Each call passes the view, the new offsets and the old offsets. The old offsets are
        // those of the previous scroll, so the second call reports 80 after 50.
        scroll.setScrollViewListener((view, x, y, oldx, oldy) -> calls.add(List.of(view, x, y, oldx, oldy)));
        scroll.scrollTo(0, 50);
        scroll.scrollTo(0, 80);
        assertEquals(List.of(List.of(scroll, 0, 50, 0, 0), List.of(scroll, 0, 80, 0, 50)), calls);
    }
}
