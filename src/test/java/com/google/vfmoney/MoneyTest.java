/*
 * Exercises the member's money screens: the figures on MyActivity, withdrawals from the mall
 * balance, from points and from the Taobao balance, binding an Alipay account, and the withdrawal
 * and order logs. Most tests drive MyActivity through an ActivityController, so they can pause and
 * resume it after a withdrawal and wait for the new balance. MoneyActivity is opened either from
 * MyActivity or directly with extras that set its title, balance and bound account. Balances below
 * are checked by subtraction, for example ¥10.00 less 4 shown as ¥6.00.
 */
package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.google.vfmoney.activity.BindAliPayActivity;
import com.google.vfmoney.activity.CashLogActivity;
import com.google.vfmoney.activity.MoneyActivity;
import com.google.vfmoney.activity.MyActivity;
import com.google.vfmoney.activity.OrderLogActivity;
import com.google.vfmoney.activity.TaoBaoTixianActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** My figures, withdrawals, Alipay, withdrawal and order logs. */
public class MoneyTest extends AppTest {

    /**
     * This toast marks a withdrawal request that succeeded.
     */
    private static final String DONE = "恭喜，提取成功，请耐心等工作人员处理！";

    /**
     * Signs in and starts MyActivity through a controller, then waits until the mall balance no
     * longer reads ¥0.00, so the figures have arrived before the caller uses the screen.
     */
    private ActivityController<MyActivity> myTab(String memberId, String phone) {
        signIn(memberId, "token-member-" + memberId, phone);
        ActivityController<MyActivity> my = start(MyActivity.class, null);
        idleUntil(() -> !text(my.get(), R.id.tv_shop_money).equals("¥0.00"));
        return my;
    }

    /**
     * MONEY_TITLE chooses the kind of balance and its rules, MONEY is the amount shown, and ALIPAY
     * is the bound account, where an empty string leads to the bind prompt. MONEY_CANT is always
     * ¥0.00 here.
     */
    private MoneyActivity money(String title, String money, String alipay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyActivity.class);
        intent.putExtra("MONEY_TITLE", title).putExtra("MONEY", money)
                .putExtra("ALIPAY", alipay).putExtra("MONEY_CANT", "¥0.00");
        return launch(MoneyActivity.class, intent);
    }

    /** A finger's tap, which a button that is not clickable ignores. */
    private static void tap(View view) {
        // Both events share one timestamp and the point (1,1) inside the view, so together they
        // read as a single tap. Idling then runs the click the view posts on ACTION_UP.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refreshUntil(ActivityController<MyActivity> my, int id, String shown) {
        // Pausing and then resuming MyActivity makes it show fresh figures. The wait ends when the
        // given view shows the expected text.
        my.pause().resume();
        idleUntil(() -> text(my.get(), id).equals(shown));
    }

    @Test
    public void myTabShowsTheMembersFigures() {
        MyActivity my = myTab("1", "13800000001").get();
        assertEquals("¥120.50", text(my, R.id.tv_shop_money));
        assertEquals("¥88.00", text(my, R.id.tv_taobao_money));
        assertEquals("1500", text(my, R.id.tv_point));
        // Each figure view also carries a tag holding a second formatted amount, checked here next
        // to its text.
        assertEquals("¥30.00", my.findViewById(R.id.tv_shop_money).getTag());
        assertEquals("¥12.00", my.findViewById(R.id.tv_taobao_money).getTag());
        assertEquals("200积分", my.findViewById(R.id.tv_point).getTag());
    }

    @Test
    public void withdrawFromTheMallBalanceAndFromPoints() {
        ActivityController<MyActivity> my = myTab("2", "13800000002");
        click(my.get(), R.id.layout_shop);
        MoneyActivity mall = follow(my.get(), MoneyActivity.class);
        // Member 2's mall balance is ¥10.00, and withdrawing 4 leaves ¥6.00 after the refresh.
        type(mall, R.id.et_tixian, "4");
        click(mall, R.id.btn_submit);
        idleUntil(() -> DONE.equals(toast()));
        refreshUntil(my, R.id.tv_shop_money, "¥6.00");

        click(my.get(), R.id.layout_point);
        MoneyActivity points = follow(my.get(), MoneyActivity.class);
        // The points screen shows the balance with 积分 added. Withdrawing 200 from 300 leaves 100.
        assertEquals("300积分", text(points, R.id.tv_money));
        type(points, R.id.et_tixian, "200");
        click(points, R.id.btn_submit);
        idleUntil(() -> DONE.equals(toast()));
        refreshUntil(my, R.id.tv_point, "100");
    }

    @Test
    public void withdrawalChecksTheAmountAndTheAccount() {
        signIn("2", "token-member-2", "13800000002");
        MoneyActivity mall = money("商城省钱", "¥10.00", "member2@example.com");
        // The toast is read at once without idling, so these checks happen on the screen itself:
        // first an empty amount, then 11 against a ¥10.00 balance.
        click(mall, R.id.btn_submit);
        assertEquals("提现金额不能为空", toast());
        type(mall, R.id.et_tixian, "11");
        click(mall, R.id.btn_submit);
        assertEquals("提现金额不能超过可用余额", toast());

        MoneyActivity points = money("我的积分", "300", "member2@example.com");
        type(points, R.id.et_tixian, "150");
        click(points, R.id.btn_submit);
        // On the points screen, 150 fails the multiple-of-100 rule. 400 passes that rule but is
        // more than the 300 points available.
        assertEquals("兑换积分必须是100的整数倍", toast());
        type(points, R.id.et_tixian, "400");
        click(points, R.id.btn_submit);
        assertEquals("兑换积分不能超过可用积分", toast());

        // With an empty ALIPAY extra, a valid amount gives a prompt and starts BindAliPayActivity
        // instead of a withdrawal.
        MoneyActivity unbound = money("商城省钱", "¥10.00", "");
        type(unbound, R.id.et_tixian, "5");
        click(unbound, R.id.btn_submit);
        assertEquals("请先绑定支付宝", toast());
        assertEquals(BindAliPayActivity.class.getName(),
                shadowOf(unbound).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindAlipayThenTheNextWithdrawalGoesThrough() {
        ActivityController<MyActivity> my = myTab("1", "13800000001");
        click(my.get(), R.id.layout_shop);
        MoneyActivity money = follow(my.get(), MoneyActivity.class);
        click(money, R.id.tv_alipay);
        // The bind screen is started for a result, and its intent is kept so the result can be
        // handed back later.
        Intent toBind = shadowOf(money).peekNextStartedActivityForResult().intent;
        BindAliPayActivity bind = follow(money, BindAliPayActivity.class);
        click(bind, R.id.btn_sendsmscode);
        // After a code is requested, the send-code button shows a countdown that ends in 后重新发送.
        idleUntil(() -> text(bind, R.id.btn_sendsmscode).endsWith("后重新发送"));
        RequestQueue queue = VFMoneyApplication.getInstance().requestQueue;
        // getSequenceNumber increments Volley's counter on each call. A later read of sent + 1
        // therefore proves the tap during the countdown added no request.
        int sent = queue.getSequenceNumber();
        // A real touch goes through the view's clickable check, which is what blocks a second code
        // during the countdown.
        tap(bind.findViewById(R.id.btn_sendsmscode));
        assertEquals("no second code during the countdown", sent + 1, queue.getSequenceNumber());
        click(bind, R.id.btn_submit);
        assertEquals("支付宝账号不能为空", toast());
        type(bind, R.id.et_phonenumber, "member1@example.com");
        // The code is the one the test backend issued for the signed-in member's phone.
        type(bind, R.id.et_smscode, backend.smsCode("13800000001"));
        click(bind, R.id.btn_submit);
        idleUntil(bind::isFinishing);

        ShadowActivity bound = shadowOf(bind);
        // The result BindAliPayActivity set is delivered to MoneyActivity through the shadow,
        // together with the recorded request intent. After that the bound account appears on the
        // screen.
        shadowOf(money).receiveResult(toBind, bound.getResultCode(), bound.getResultIntent());
        assertTrue(text(money, R.id.tv_alipay).contains("member1@example.com"));
        type(money, R.id.et_tixian, "100");
        click(money, R.id.btn_submit);
        idleUntil(() -> DONE.equals(toast()));
        // Member 1's mall balance drops from ¥120.50 to ¥20.50 after withdrawing 100.
        refreshUntil(my, R.id.tv_shop_money, "¥20.50");
    }

    @Test
    public void withdrawFromTheTaobaoBalance() {
        ActivityController<MyActivity> my = myTab("2", "13800000002");
        click(my.get(), R.id.layout_taobao);
        MoneyActivity money = follow(my.get(), MoneyActivity.class);
        click(money, R.id.tv_tixian);
        TaoBaoTixianActivity taobao = follow(money, TaoBaoTixianActivity.class);
        // Withdrawing 3 leaves ¥2.00, so the Taobao balance was ¥5.00 and 6 goes over it.
        type(taobao, R.id.et_tixian, "6");
        click(taobao, R.id.btn_submit);
        assertEquals("提现金额不能超过可用余额", toast());
        type(taobao, R.id.et_tixian, "3");
        click(taobao, R.id.btn_submit);
        // On success this screen finishes itself, and the toast is read after that.
        idleUntil(taobao::isFinishing);
        assertEquals(DONE, toast());
        refreshUntil(my, R.id.tv_taobao_money, "¥2.00");
    }

    @Test
    public void withdrawalLogListsThatTypeOrSaysThereIsNone() {
        signIn("1", "token-member-1", "13800000001");
        // The MoneyActivity title decides which log opens. The mall title lists one entry, while
        // the Taobao title shows the empty message.
        MoneyActivity mall = money("商城省钱", "¥120.50", "");
        click(mall, R.id.tv_tixian_log);
        CashLogActivity log = follow(mall, CashLogActivity.class);
        ListView list = log.findViewById(R.id.list_cash_log);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("¥50.00", row(list, 0, R.id.tv_money));
        assertEquals("已到账", row(list, 0, R.id.tv_state));

        MoneyActivity taobao = money("淘宝省钱", "¥88.00", "");
        click(taobao, R.id.tv_tixian_log);
        CashLogActivity none = follow(taobao, CashLogActivity.class);
        idleUntil(() -> text(none, R.id.tv_loading).equals("没有提现记录"));
    }

    @Test
    public void orderLogShowsOrdersAndClaimsATaobaoOrder() {
        signIn("1", "token-member-1", "13800000001");
        MoneyActivity mall = money("商城省钱", "¥120.50", "");
        click(mall, R.id.tv_order_detail);
        OrderLogActivity mallLog = follow(mall, OrderLogActivity.class);
        ListView mallList = mallLog.findViewById(R.id.list_order_log);
        idleUntil(() -> mallList.getAdapter() != null);
        assertEquals(2, mallList.getAdapter().getCount());
        // The title puts the store name in brackets in front of the order number, and both times
        // carry their labels.
        assertEquals("【1号店】YHD20260502", row(mallList, 1, R.id.tv_title));
        assertEquals("下单时间：2026-05-02", row(mallList, 1, R.id.tv_create_time));
        assertEquals("返利时间：2026-07-02", row(mallList, 1, R.id.tv_pay_time));

        MoneyActivity taobao = money("淘宝省钱", "¥88.00", "");
        click(taobao, R.id.tv_order_detail);
        OrderLogActivity tbLog = follow(taobao, OrderLogActivity.class);
        ListView tbList = tbLog.findViewById(R.id.list_order_log);
        idleUntil(() -> tbList.getAdapter() != null);
        assertEquals("返利时间：2026-05-24", row(tbList, 0, R.id.tv_pay_time));
        // An unknown order number gives a toast and keeps the screen open. A known one is claimed,
        // and the screen finishes.
        type(tbLog, R.id.et_order_num, "123");
        click(tbLog, R.id.btn_submit);
        idleUntil(() -> "订单号不存在".equals(toast()));
        type(tbLog, R.id.et_order_num, "880000000002");
        click(tbLog, R.id.btn_submit);
        idleUntil(tbLog::isFinishing);

        click(taobao, R.id.tv_order_detail);
        Activity again = follow(taobao, OrderLogActivity.class);
        ListView claimed = again.findViewById(R.id.list_order_log);
        idleUntil(() -> claimed.getAdapter() != null);
        // After the claim, the reopened Taobao log lists two orders.
        assertEquals(2, claimed.getAdapter().getCount());
    }
}
