/*
 * Robolectric tests drive the coupon, wallet, recharge, message, feedback and about screens
 * against a backend stub. Most tests log in, build the activity, and wait until its list adapters
 * fill. They then assert on rendered rows, on started intents, on toasts and on the data the stub
 * stored. The recharge tests share rechargeWith, which picks an offer and a payment radio,
 * submits, and presses the confirm dialog's negative button before each test checks how the
 * payment ended. To show that no money was added, the balance checks read the member record for
 * phone 13800000000.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.callaza.ordermeal.activity.AboutActivity;
import com.callaza.ordermeal.activity.FeedbackActivity;
import com.callaza.ordermeal.activity.MsgActivity;
import com.callaza.ordermeal.activity.MsgDetailActivity;
import com.callaza.ordermeal.activity.MyCouponActivity;
import com.callaza.ordermeal.activity.RechargeActivity;
import com.callaza.ordermeal.activity.RechargeListActivity;
import com.callaza.ordermeal.activity.WalletActivity;
import com.callaza.ordermeal.bean.CouponBean;
import com.callaza.ordermeal.bean.MsgBean;
import com.callaza.ordermeal.bean.RechargeBean;
import com.callaza.ordermeal.bean.RechargeListBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stub.backend.BackendStub;

public class WalletAndMessagesTest extends AppTestBase {

    /**
     * Unwraps the pull-to-refresh widget with the given id to its inner ListView, so adapter
     * counts and row views can be read; any other view type under that id throws
     * ClassCastException.
     */
    static ListView ptr(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    @Test
    public void myCouponsListTheMembersUsableCoupons() {
        login();
        MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        ListView l = a.findViewById(R.id.activity_my_coupon_listview);
        // Expects exactly two coupons, ids 2 then 3, with the first row's name label rendered as a
        // yuan amount with one decimal place.
        waitUntil(() -> l.getAdapter().getCount() == 2);
        List<CouponBean.Coupon> coupons = items(l);
        assertEquals("2", coupons.get(0).getId());
        assertEquals("3", coupons.get(1).getId());
        assertEquals("￥3.0", text(l.getAdapter().getView(0, null, l), R.id.item_coupon_tv_name));
    }

    @Test
    public void walletShowsTheBalanceAndOpensRechargeAndHistory() {
        login();
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The recharge button must start RechargeActivity for a result with request code 1126,
        // while the title bar's right button starts RechargeListActivity as a plain activity.
        assertEquals("100.0", text(a.getWindow().getDecorView(), R.id.activity_wallet_tv_sum));
        a.findViewById(R.id.activity_wallet_btn_submit).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        assertEquals(1126, recharge.requestCode);
        a.findViewById(R.id.title_bar_relative_btn_right).performClick();
        assertEquals(RechargeListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The offer argument is a grid position, 0 to 2 because the grid is awaited at three entries,
     * and payRadio is the view id of a payment radio button. Position 0 starts checked, and
     * selecting another offer must uncheck it, so only one offer is checked at a time.
     */
    static RechargeActivity rechargeWith(int offer, int payRadio) {
        login();
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.activity_recharge_nsgv);
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("充100元(送10.0元、送200积分)", text(grid.getAdapter().getView(1, null, grid), R.id.item_recharge_tv_name));
        assertTrue(((RechargeBean.Recharge) grid.getAdapter().getItem(0)).isCheck());
        grid.performItemClick(null, offer, 0);
        assertTrue(((RechargeBean.Recharge) grid.getAdapter().getItem(offer)).isCheck());
        assertFalse(((RechargeBean.Recharge) grid.getAdapter().getItem(0)).isCheck());
        a.findViewById(payRadio).performClick();
        a.findViewById(R.id.activity_recharge_btn_submit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return a;
    }

    @Test
    public void rechargeByWeChatStopsAtTheInstallMessage() {
        RechargeActivity a = rechargeWith(1, R.id.activity_recharge_rb_wx);
        // The WeChat path must stop at a toast asking for the client to be installed, with the
        // screen still open and the stored cashBag still exactly 100.0.
        waitUntil(() -> ShadowToast.showedToast("请先安装微信客户端~"));
        assertFalse(a.isFinishing());
        assertEquals(100.0, BackendStub.member("13800000000").get("cashBag").getAsDouble(), 0);
    }

    @Test
    public void rechargeByAlipayEndsUnpaid() {
        RechargeActivity a = rechargeWith(2, R.id.activity_recharge_rb_zfb);
        // The Alipay path must end with an authorization-failure toast, leaving the activity open
        // and the balance at 100.0 with zero tolerance.
        waitUntil(() -> ShadowToast.showedToast("授权失败"));
        assertFalse(a.isFinishing());
        assertEquals(100.0, BackendStub.member("13800000000").get("cashBag").getAsDouble(), 0);
    }

    @Test
    public void rechargeHistoryListsNewestFirstAndPullingUpAddsTheNextPage() {
        login();
        RechargeListActivity a = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
        ListView l = ptr(a, R.id.activity_recharge_list_ptrlv);
        // The first page holds ten rows, newest first, so row 0 carries the latest timestamp; row
        // 1 renders its sum with two decimals followed by 元, plus its pay type label.
        waitUntil(() -> items(l).size() == 10);
        List<RechargeListBean.RechargeList> rows = items(l);
        assertEquals("2018-12-15 10:00:00", rows.get(0).getCreateTimeStr());
        View first = l.getAdapter().getView(1, null, l);
        assertEquals("50.00元", text(first, R.id.item_recharge_list_tv_sum));
        assertEquals("微信支付", text(first, R.id.item_recharge_list_tv_paytype));
        // a next page that fails is asked for again by the next pull
        PullToRefreshListView ptr = a.findViewById(R.id.activity_recharge_list_ptrlv);
        // Marking the endpoint down makes this pull-up fail, which shows the tip view. Once the
        // endpoint is back up, the main looper is idled for one second before pulling again. The
        // eleventh row then proves the failed page was requested anew rather than skipped.
        BackendStub.down("/api/recharge/list", true);
        ptr.onPullUpRelease();
        waitUntil(() -> a.mTipView.getVisibility() == View.VISIBLE);
        BackendStub.down("/api/recharge/list", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ptr.onPullUpRelease();
        waitUntil(() -> items(l).size() == 11);
    }

    @Test
    public void messagesArePagedAndOneOpensWithItsContent() {
        login();
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView l = ptr(a, R.id.activity_msg_ptrlv);
        waitUntil(() -> items(l).size() == 10);
        ((PullToRefreshListView) a.findViewById(R.id.activity_msg_ptrlv)).onPullUpRelease();
        waitUntil(() -> items(l).size() == 11);
        List<MsgBean.Msg> msgs = items(l);
        assertTrue(msgs.stream().allMatch(m -> m.getNews_type() == 1));
        assertEquals("公告", text(l.getAdapter().getView(1, null, l), R.id.item_msg_tv_type));

        // Clicking position 1 starts the detail screen, and MsgDetailActivity is built from that
        // very intent; the content is trimmed because surrounding whitespace is not part of the
        // check.
        l.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        MsgDetailActivity d = Robolectric.buildActivity(MsgDetailActivity.class, detail).setup().get();
        assertEquals("春节期间营业时间调整通知", text(d.getWindow().getDecorView(), R.id.activity_msg_detail_tv_title));
        assertEquals("2019-01-20 09:00:00", text(d.getWindow().getDecorView(), R.id.activity_msg_detail_tv_time));
        assertEquals("春节期间（2月4日至2月10日）各商家营业时间调整为10:00-20:00，2月11日起恢复正常。",
                text(d.getWindow().getDecorView(), R.id.activity_msg_detail_tv_content).trim());
    }

    @Test
    public void feedbackIsStoredAndAnEmptyOneIsRefused() {
        login();
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = a.findViewById(R.id.activity_feedback_edt_content);
        // Whitespace-only input counts as empty: it must raise the prompt toast and keep the
        // activity open, and the later size check shows it stored nothing.
        content.setText("   ");
        a.findViewById(R.id.activity_feedback_btn_submit).performClick();
        waitUntil(() -> ShadowToast.showedToast("请输入您的宝贵意见"));
        assertFalse(a.isFinishing());
        // Valid text must finish the activity with a success toast and add exactly one feedbacks
        // row, carrying that text and memberId "1".
        content.setText("希望增加夜宵商家");
        a.findViewById(R.id.activity_feedback_btn_submit).performClick();
        waitUntil(() -> a.isFinishing() && ShadowToast.showedToast("提交成功"));
        assertEquals(1, BackendStub.table("feedbacks").size());
        assertEquals("希望增加夜宵商家", BackendStub.table("feedbacks").get(0).getAsJsonObject().get("contents").getAsString());
        assertEquals("1", BackendStub.table("feedbacks").get(0).getAsJsonObject().get("memberId").getAsString());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        // No login is done here; the version label must read V1.0.
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", text(a.getWindow().getDecorView(), R.id.activity_about_tv_version));
    }
}
