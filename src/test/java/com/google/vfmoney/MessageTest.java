/*
 * Checks the unread-message badge, the message list and detail screens, and the feedback chat
 * thread. The unread count is held in VFMoneyApplication.UN_READ_COUNT. It is filled after
 * MainTabActivity starts and drops when a message is opened, and the tests read it directly to
 * compare before and after. The feedback tests cover sending, the thread kept across launches, a
 * start with no network and a send that fails once the backend stops.
 */
package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.vfmoney.activity.FeedBackActivity;
import com.google.vfmoney.activity.MainTabActivity;
import com.google.vfmoney.activity.MessageActivity;
import com.google.vfmoney.activity.MessageInfoActivity;
import com.google.vfmoney.activity.MyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The unread badge, the message list and detail, the feedback thread. */
public class MessageTest extends AppTest {

    /**
     * Builds a fresh row view from the adapter so the test can check a child's visibility, not
     * only its text.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void timerShowsTheUnreadCountOnTabFourAndTheMyTab() {
        signIn("1", "token-member-1", "13800000001");
        MainTabActivity main = launch(MainTabActivity.class, null);
        // The badge TextView sits inside the indicator view of tab index 3, the fourth tab.
        TextView badge = main.getTabHost().getTabWidget().getChildTabViewAt(3)
                .findViewById(R.id.tv_message_count);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        main.getTabHost().setCurrentTab(3);
        // Under the real TabHost the tab's content activity comes up only after idling, so the
        // test waits until MyActivity is current.
        idleUntil(() -> main.getCurrentActivity() instanceof MyActivity);
        Activity my = main.getCurrentActivity();
        assertEquals(View.VISIBLE, my.findViewById(R.id.tv_message_count).getVisibility());
        assertEquals("1", text(my, R.id.tv_message_count));
    }

    @Test
    public void badgeStaysHiddenWithNoUnreadMessage() {
        // Member 4 has no unread message, so once the count settles at zero the badge must be GONE
        // and must not show 0.
        signIn("4", "token-member-4", "13800000004");
        MainTabActivity main = launch(MainTabActivity.class, null);
        idleUntil(() -> VFMoneyApplication.getInstance().UN_READ_COUNT == 0);
        View badge = main.getTabHost().getTabWidget().getChildTabViewAt(3)
                .findViewById(R.id.tv_message_count);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void openingAMessageShowsItAndMarksItRead() {
        signIn("1", "token-member-1", "13800000001");
        MyActivity my = launch(MyActivity.class, null);
        click(my, R.id.tv_message);
        MessageActivity messages = follow(my, MessageActivity.class);
        ListView list = messages.findViewById(R.id.list_message);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // The red marker shows only on unread rows. The first message is unread and the second is
        // already read.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_is_red).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_is_red).getVisibility());
        assertEquals("2026-05-17", row(list, 1, R.id.message_time));

        // The count is taken before the click so the test can check afterwards that it dropped by
        // exactly one.
        int unread = VFMoneyApplication.getInstance().UN_READ_COUNT;
        // performItemClick with row 0's view and position 0 runs the list's item-click listener
        // the way a tap would.
        list.performItemClick(row(list, 0), 0, 0);
        MessageInfoActivity info = follow(messages, MessageInfoActivity.class);
        idleUntil(() -> text(info, R.id.message_title).equals("欢迎加入"));
        assertEquals("购物先来这里，省钱又返利。", text(info, R.id.message_content));
        assertEquals("http://app.rebate.example/Wap/AppHtml/course.html", text(info, R.id.message_url));
        assertEquals(unread - 1, VFMoneyApplication.getInstance().UN_READ_COUNT);

        // Opening the list again from MyActivity fetches it anew, and the first row's marker must
        // now be gone, so the read state lasts beyond this screen.
        click(my, R.id.tv_message);
        ListView again = follow(my, MessageActivity.class).findViewById(R.id.list_message);
        idleUntil(() -> again.getAdapter() != null);
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.img_is_red).getVisibility());
    }

    @Test
    public void noMessageSaysSo() {
        signIn("4", "token-member-4", "13800000004");
        MessageActivity messages = launch(MessageActivity.class, null);
        idleUntil(() -> text(messages, R.id.tv_loading).equals("当前无消息"));
    }

    @Test
    public void feedbackThreadShowsBothSidesAndKeepsWhatIsSent() {
        signIn("1", "token-member-1", "13800000001");
        MyActivity my = launch(MyActivity.class, null);
        click(my, R.id.tv_feedback);
        FeedBackActivity feedback = follow(my, FeedBackActivity.class);
        ListView chat = feedback.findViewById(R.id.list_chat);
        idleUntil(() -> chat.getAdapter() != null);
        // Each line is prefixed by who wrote it, with 我 for the member and 客服 for the service
        // reply, in thread order.
        assertEquals("我：返利多久到账？", row(chat, 0, R.id.tv_content));
        assertEquals("客服：确认收货后一般两个月内到账。", row(chat, 1, R.id.tv_content));

        type(feedback, R.id.et_sendmessage, "订单没有显示");
        click(feedback, R.id.btn_send);
        idleUntil(() -> "发送成功".equals(toast()));
        // The sent line is added as row 2, giving three rows, and the input field is emptied.
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals("我：订单没有显示", row(chat, 2, R.id.tv_content));
        assertEquals("", text(feedback, R.id.et_sendmessage));

        click(my, R.id.tv_feedback);
        ListView kept = follow(my, FeedBackActivity.class).findViewById(R.id.list_chat);
        idleUntil(() -> kept.getAdapter() != null);
        // A new FeedBackActivity still shows three lines, so the sent message was stored and not
        // only added to the old adapter.
        assertEquals(3, kept.getAdapter().getCount());
    }

    @Test
    public void feedbackSendsAfterAnOfflineStartAndAgainAfterAFailure() {
        signIn("1", "token-member-1", "13800000001");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The screen starts with no network, and the network is restored only afterwards. A send
        // must still succeed, so the offline start cannot leave sending blocked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FeedBackActivity feedback = launch(FeedBackActivity.class, null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        type(feedback, R.id.et_sendmessage, "订单没有显示");
        click(feedback, R.id.btn_send);
        idleUntil(() -> "发送成功".equals(toast()));
        ListView chat = feedback.findViewById(R.id.list_chat);
        assertEquals("我：订单没有显示", row(chat, 0, R.id.tv_content));

        // Once the backend stops, sending gives a failure toast and the button text goes back to
        // 发送, ready for another try.
        backend.stop();
        type(feedback, R.id.et_sendmessage, "还在吗");
        click(feedback, R.id.btn_send);
        idleUntil(() -> "发送失败".equals(toast()));
        assertEquals("发送", text(feedback, R.id.btn_send));
    }
}
