/*
 * Checks the order screens against the BackendStub tables: the Orders tab's four state lists, the
 * order detail, and the unpaid order's pay screen. Helpers open the tab, find a pager page by its
 * position, read a list's order ids and rows, and look orders up in the "orders" table. This lets
 * each test compare what the screen shows with what was stored. Loads finish asynchronously, so
 * every check first waits with waitUntil. Submitting, cancelling and deleting each go through a
 * confirm dialog, and the tests confirm it with its negative button.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callaza.ordermeal.activity.AddressActivity;
import com.callaza.ordermeal.activity.MainActivity;
import com.callaza.ordermeal.activity.OrderDetailActivity;
import com.callaza.ordermeal.activity.OrderDetailPayActivity;
import com.callaza.ordermeal.activity.PayOkActivity;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.wxapi.WXPayEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.BackendStub;

/**
 * The Orders tab and the order screens. Seeded orders of member 1: unpaid 72 (points), 71 (balance, pickup in 20 min),
 * 1 (WeChat, delivered); paid 74 (taken), 2 (waiting); done 5, 3, 73 and eight transfers; refunded 4.
 */
public class OrdersTest extends AppTestBase {

    @Before
    public void noWeChatResult() {
        // WXPayEntryActivity.payState is a static and outlives a test in the same JVM, so every
        // test starts from the same value.
        WXPayEntryActivity.payState = -2000;
    }

    /** Logs in, starts the app and taps the Orders tab. */
    private static MainActivity ordersTab() {
        // Logging in before the launch means the Orders tab loads member 1's orders from its first
        // request.
        login();
        MainActivity main = AppStartTest.launch();
        main.mRbOrder.performClick();
        return main;
    }

    /** Taps the title of the tab at this position and returns its list (the pager keeps a page's position in its layout params). */
    private static PullToRefreshListView tab(MainActivity main, int position) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.page_order_indicator)).getChildAt(0)).getChildAt(position).performClick();
        // Lets the pager's page change and the click's posted work run, so the page for this
        // position exists before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.page_order_viewPager);
        // The pager's child order need not follow page order, and it holds only the pages it keeps
        // alive. A page's index is the private "position" field of its ViewPager.LayoutParams,
        // which is why reflection is used.
        try {
            Field f = ViewPager.LayoutParams.class.getDeclaredField("position");
            f.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (f.getInt(pager.getChildAt(i).getLayoutParams()) == position) {
                    return pager.getChildAt(i).findViewById(R.id.layout_goods_ptrlv);
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test outright rather than passing as an empty result.
            throw new AssertionError(e);
        }
        // No live child carries this position, so that page was never created.
        throw new AssertionError("no page " + position);
    }

    /**
     * Order ids in adapter order, so assertions check both which orders a list holds and their
     * sequence.
     */
    private static List<String> ids(PullToRefreshListView list) {
        List<String> ids = new ArrayList<>();
        for (OrderBean.Order order : AppTestBase.<OrderBean.Order>items(list.getRefreshableView())) {
            ids.add(order.getId());
        }
        return ids;
    }

    /** The row the list shows for its n-th order. */
    private static View row(PullToRefreshListView list, int n) {
        // Adapter positions include the pull-to-refresh list's header rows, so the n-th order sits
        // at getHeaderViewsCount() + n.
        ListView lv = list.getRefreshableView();
        // Passing a null convertView builds a fresh row from the adapter instead of reading an
        // on-screen child, so rows that are scrolled away can still be checked.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + n, null, lv);
    }

    /**
     * Linear scan of the backend's "orders" table. It returns null when no row has the id, which
     * the delete test asserts.
     */
    private static JsonObject order(String id) {
        for (JsonElement e : BackendStub.table("orders")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The unpaid order's screen as the Orders tab starts it, once it shows the order. */
    private static OrderDetailPayActivity payScreen(String orderId) {
        // The intent carries the "OrderId" extra, the same one the Orders tab's item click puts on
        // the pay screen's intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailPayActivity.class).putExtra("OrderId", orderId);
        OrderDetailPayActivity pay = Robolectric.buildActivity(OrderDetailPayActivity.class, intent).setup().get();
        ListView products = pay.findViewById(R.id.activity_order_detail_pay_listview);
        // The price line and the product list fill from separate loads, so the wait covers both
        // before any caller reads the screen.
        waitUntil(() -> text(pay, R.id.activity_order_detail_pay_tv_zfprice).startsWith("待支付") && products.getAdapter() != null);
        return pay;
    }

    /** The next activity of this class the activity starts (the WeChat SDK starts others). */
    private static Intent started(Activity a, Class<?> cls) {
        // Other classes' intents, and intents with no component, are popped off the queue until
        // one for cls is at its head. The wait ends only when such an intent is queued.
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(a).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                shadowOf(a).getNextStartedActivity();
            }
            return i != null;
        });
        // This pops the matching intent that the loop above left at the head of the queue.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps "submit" and confirms. */
    private static void submit(OrderDetailPayActivity pay) {
        pay.findViewById(R.id.activity_order_detail_pay_tv_submit).performClick();
        // Checks that the tap raised the submit confirmation before it is confirmed.
        assertEquals("是否确认提交？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
    }

    @Test
    public void ordersTabListsOrdersByStatePagesByPullingUpAndOpensTheUnpaidOnesForPayment() {
        MainActivity main = ordersTab();
        PullToRefreshListView unpaid = tab(main, 0);
        // The unpaid list loads asynchronously; it has three seeded orders, so the wait is for all
        // of them.
        waitUntil(() -> ids(unpaid).size() == 3);
        assertEquals(Arrays.asList("72", "71", "1"), ids(unpaid));
        // An unpaid row uses its cancel slot for the "continue paying" label instead of a cancel
        // action.
        assertEquals("点击继续付款", text(row(unpaid, 0), R.id.item_order_tv_cancel));
        PullToRefreshListView paid = tab(main, 1);
        waitUntil(() -> !ids(paid).isEmpty());
        assertEquals(Arrays.asList("74", "2"), ids(paid));
        // Pages are opened out of order on purpose, since tab() looks pages up by position rather
        // than by child index.
        PullToRefreshListView refunded = tab(main, 3);
        waitUntil(() -> !ids(refunded).isEmpty());
        assertEquals(Arrays.asList("4"), ids(refunded));
        PullToRefreshListView done = tab(main, 2);
        // Member 1 has eleven done orders (5, 3, 73 and eight transfers), and the first page stops
        // at ten.
        waitUntil(() -> ids(done).size() == 10);
        assertEquals(Arrays.asList("5", "3", "73", "82", "81", "80", "79", "78", "77", "76"), ids(done));
        // Pulling up asks for the next page, which adds the eleventh done order, "75", at the end.
        done.onPullUpRelease();
        waitUntil(() -> ids(done).size() == 11);
        assertEquals("75", ids(done).get(10));
        // coming back to the tab reloads each list from its first page, and pulling up loads the second again
        main.mRbHome.performClick();
        main.mRbOrder.performClick();
        waitUntil(() -> ids(done).size() == 10);
        // Runs main-looper tasks due within 300 ms, so the reload's delayed work is finished
        // before the second pull-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        done.onPullUpRelease();
        waitUntil(() -> ids(done).size() == 11);

        // Positions count the list's one header, so ids 5, 3, 73 sit at positions 1, 2, 3, and
        // position 3 opens order "73".
        done.getRefreshableView().performItemClick(null, 3, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("73", detail.getStringExtra("OrderId"));
        // In the unpaid list, "72" is at position 1 and "71" at position 2, so this tap opens the
        // pay screen for "71".
        tab(main, 0).getRefreshableView().performItemClick(null, 2, 0);
        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("71", pay.getStringExtra("OrderId"));
    }

    @Test
    public void onlyAWaitingPaidOrderOffersCancellingWhichRefundsItAndReloadsTheTabs() {
        MainActivity main = ordersTab();
        PullToRefreshListView paid = tab(main, 1);
        waitUntil(() -> ids(paid).size() == 2);
        // Row 0 is the taken order "74" and row 1 is the waiting order "2", in the paid tab's
        // loaded order.
        View taken = row(paid, 0);
        View waiting = row(paid, 1);
        assertEquals("已接单", text(taken, R.id.item_order_tv_status));
        assertEquals(View.GONE, taken.findViewById(R.id.item_order_tv_cancel).getVisibility());
        assertEquals("等待接单", text(waiting, R.id.item_order_tv_status));
        assertEquals("点击取消订单", text(waiting, R.id.item_order_tv_cancel));
        PullToRefreshListView done = tab(main, 2);
        waitUntil(() -> !ids(done).isEmpty());
        // Done orders leave the cancel slot empty rather than hiding it.
        assertEquals("", text(row(done, 1), R.id.item_order_tv_cancel));

        waiting.findViewById(R.id.item_order_tv_cancel).performClick();
        assertEquals("是否确认取消订单？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button is the one that confirms cancelling.
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        PullToRefreshListView refunded = tab(main, 3);
        // Both lists reload after the cancel: order "2" joins the refunded tab after "4" and
        // leaves the paid tab.
        waitUntil(() -> ids(refunded).size() == 2 && ids(paid).size() == 1);
        assertEquals(Arrays.asList("4", "2"), ids(refunded));
        assertEquals(Arrays.asList("74"), ids(paid));
        // A cancelled paid order is stored with isPay 3, the state the refunded tab lists.
        assertEquals(3, order("2").get("isPay").getAsInt());
        // The cancelled order's amount is back in the member's balance; ShopTest checks the same
        // balance after cancelling from the pickup pop-up.
        assertEquals(118.91, BackendStub.member("13800000000").get("cashBag").getAsDouble(), 1e-9);
    }

    @Test
    public void orderDetailShowsShopProductsWithOptionsDiscountsFeesTotalPayMethodAndNumbers() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("OrderId", "73");
        // Builds the detail screen directly with the same "OrderId" extra the done list's item
        // click sends.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ListView products = detail.findViewById(R.id.activity_order_detail_listview);
        // Waits for both the product adapter and the total line, which come from the order's load.
        waitUntil(() -> products.getAdapter() != null && text(detail, R.id.activity_order_detail_tv_sum).startsWith("合计"));
        assertEquals("商家：老王快餐", text(detail, R.id.activity_order_detail_tv_business_name));
        assertEquals("区域：中关村美食城", text(detail, R.id.activity_order_detail_tv_business_area));
        assertEquals("收货地址：北京市北京市海淀区成府路2号宿舍5号楼", text(detail, R.id.item_address_tv_address));
        assertEquals(2, products.getAdapter().getCount());
        View first = products.getAdapter().getView(0, null, products);
        assertEquals("香辣鸡排饭", text(first, R.id.item_order_product_tv_name));
        // A product's chosen options show in brackets after it, as name:value pairs separated by
        // commas.
        assertEquals("(辣度:特辣,份量:加大)", text(first, R.id.item_order_product_tv_gg));
        assertEquals("×2", text(products.getAdapter().getView(1, null, products), R.id.item_order_product_tv_count));
        assertEquals("金卡会员（9折）", text(detail, R.id.activity_order_detail_tv_grade));
        assertEquals("满20元减3元", text(detail, R.id.activity_order_detail_tv_jian));
        assertEquals("新用户立减5元", text(detail, R.id.activity_order_detail_tv_shou));
        assertEquals("抵扣5.0元", text(detail, R.id.activity_order_detail_tv_coupon));
        assertEquals("(包含配送费3.00元、打包费用3.00元)", text(detail, R.id.activity_order_detail_tv_psprice));
        // The total is shown after the grade discount, the two reductions and the coupon, with the
        // delivery and packing fees included.
        assertEquals("合计：￥22.7", text(detail, R.id.activity_order_detail_tv_sum));
        assertEquals("余额支付", text(detail, R.id.activity_order_detail_tv_paytype));
        assertEquals("订单编号：201812200001", text(detail, R.id.activity_order_detail_tv_orderno));
        assertEquals("11", text(detail, R.id.activity_order_detail_tv_getno));
    }

    @Test
    public void unpaidOrderWithItsTimeChangedIsPaidByBalanceAndThenShowsAmongThePaidOnes() {
        MainActivity main = ordersTab();
        PullToRefreshListView unpaid = tab(main, 0);
        waitUntil(() -> ids(unpaid).size() == 3);
        // Position 2 of the unpaid list is order "71", as the first test traces.
        unpaid.getRefreshableView().performItemClick(null, 2, 0);
        // Robolectric only records the started intent, so its order id is passed on to build the
        // pay screen here.
        OrderDetailPayActivity pay = payScreen(shadowOf(main).getNextStartedActivity().getStringExtra("OrderId"));
        assertEquals("待支付 ￥29.50", text(pay, R.id.activity_order_detail_pay_tv_zfprice));
        assertEquals("商家：小李面馆", text(pay, R.id.activity_order_detail_pay_tv_business_name));
        assertEquals("20分钟后", text(pay, R.id.activity_order_detail_pay_tv_time));
        ListView products = pay.findViewById(R.id.activity_order_detail_pay_listview);
        assertEquals("(面量:大碗)", text(products.getAdapter().getView(0, null, products), R.id.item_order_product_tv_gg));
        RadioButton balance = pay.findViewById(R.id.activity_order_detail_pay_rb_yue);
        // Order "71" was saved as a balance order, so balance is preselected and the WeChat choice
        // is hidden.
        assertTrue(balance.isChecked());
        assertEquals(View.GONE, pay.findViewById(R.id.activity_order_detail_pay_rb_wx).getVisibility());

        pay.findViewById(R.id.activity_order_detail_pay_ll_time).performClick();
        // The first item of the time dialog sets the arrival time shown as "5".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("5", text(pay, R.id.activity_order_detail_pay_tv_time));
        submit(pay);
        Intent ok = started(pay, PayOkActivity.class);
        assertEquals("71", ((OrderBean.Order) ok.getSerializableExtra("Order")).getId());
        JsonObject o = order("71");
        assertEquals(1, o.get("isPay").getAsInt());
        // The time picked on the screen is what gets stored with the payment.
        assertEquals(5, o.get("leftTime").getAsInt());
        // Paying by balance takes the order's amount out of the member's cashBag.
        assertEquals(70.5, BackendStub.member("13800000000").get("cashBag").getAsDouble(), 1e-9);
        // The seeded table has 3 + 2 + 11 + 1 = 17 orders. Paying updates order "71" in place
        // rather than adding a new row.
        assertEquals(17, BackendStub.table("orders").size());

        // Leaving and re-entering the Orders tab reloads the lists, so "71" moves from the unpaid
        // page to the paid one, between "74" and "2".
        main.mRbHome.performClick();
        main.mRbOrder.performClick();
        PullToRefreshListView paid = tab(main, 1);
        waitUntil(() -> ids(paid).size() == 3);
        assertEquals(Arrays.asList("74", "71", "2"), ids(paid));
        assertEquals(Arrays.asList("72", "1"), ids(tab(main, 0)));
    }

    @Test
    public void arrivalTimeLeftUnchangedIsSentAsTheOrderHadIt() {
        login();
        OrderDetailPayActivity pay = payScreen("71");
        submit(pay);
        waitUntil(() -> order("71").get("isPay").getAsInt() == 1);
        // With the time left untouched, the order's own leftTime of 20 is sent back unchanged.
        assertEquals(20, order("71").get("leftTime").getAsInt());
    }

    @Test
    public void tooFewPointsAreRefusedBeforeAnythingIsSent() {
        login();
        OrderDetailPayActivity pay = payScreen("72");
        // Order "72" was saved as a points order, so the points choice is preselected.
        assertTrue(((RadioButton) pay.findViewById(R.id.activity_order_detail_pay_rb_jf)).isChecked());
        submit(pay);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        waitUntil(() -> ShadowToast.showedToast("积分不足，请充值"));
        // The latest dialog is still the confirmation, so no other dialog opened after it.
        assertSame(confirm, ShadowDialog.getLatestDialog());
        // The refusal happens before any request goes out, so order "72" stays unpaid.
        assertEquals(0, order("72").get("isPay").getAsInt());
    }

    @Test
    public void unpaidOrderIsDeletedAfterConfirmation() {
        login();
        OrderDetailPayActivity pay = payScreen("1");
        // The title bar's right button is the delete action on this screen.
        pay.findViewById(R.id.title_bar_relative_btn_right).performClick();
        assertEquals("是否确认删除订单？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        // The screen finishes itself once the delete succeeds.
        waitUntil(pay::isFinishing);
        assertTrue(ShadowToast.showedToast("删除订单成功"));
        assertEquals(null, order("1"));
    }

    @Test
    public void chosenDeliveryAddressIsSentWithTheWeChatPaymentWhichStopsAtInstallingWeChat() {
        // With an empty linkAddress the order has no address, so one has to be picked before
        // paying.
        BackendStub.set("orders", "1", "linkAddress", ""); // saved without an address: one must be chosen
        BackendStub.set("addresses", "2", "linkMan", "王大力");
        BackendStub.set("addresses", "2", "linkMobile", "13700000002");
        login();
        OrderDetailPayActivity pay = payScreen("1");
        pay.findViewById(R.id.activity_order_detail_pay_ll_address).performClick();
        // The address screen is started for a result, which this test has to build and feed back
        // itself.
        Intent choose = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), choose.getComponent().getClassName());
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class, choose).setup().get();
        ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.activity_address_list_ptrlv)).getRefreshableView();
        // Waits until both of the member's addresses are listed below the header rows.
        waitUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        // The second address, header rows skipped, is the one stored with id "2".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertTrue(addresses.isFinishing());
        // Hands the address screen's result code and data back to the pay screen, the way the
        // system would on return.
        shadowOf(pay).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("收货地址：北京市 北京市海淀区成府路2号宿舍5号楼", text(pay, R.id.item_address_tv_address));
        assertEquals("收货人：王大力", text(pay, R.id.item_address_tv_name));
        assertEquals("电话：13700000002", text(pay, R.id.item_address_tv_phone));

        submit(pay);
        // Robolectric has no WeChat client, so the payment stops at the prompt to install it.
        waitUntil(() -> ShadowToast.showedToast("请先安装微信客户端~"));
        JsonObject o = order("1");
        assertEquals(0, o.get("isPay").getAsInt());
        // The chosen address is already stored with the order, although the payment itself did not
        // go through.
        assertEquals("2", o.get("addressId").getAsString());
        assertEquals(17, BackendStub.table("orders").size());
    }

    @Test
    public void failureTipRetriesTheRequests() {
        login();
        int before = ShadowToast.shownToastCount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailPayActivity.class).putExtra("OrderId", "999");
        OrderDetailPayActivity pay = Robolectric.buildActivity(OrderDetailPayActivity.class, intent).setup().get();

        // Order "999" does not exist, so both startup requests fail and each one shows a toast.
        waitUntil(() -> ShadowToast.shownToastCount() == before + 2);
        TextView tip = pay.mTipView.findViewById(R.id.tip_view_tv_desc);
        String failed = tip.getText().toString();
        // Tapping the tip retries; its text changes while the retry runs.
        pay.mTipView.performClick();
        assertTrue(!failed.equals(tip.getText().toString()));
        // The retry fails again with one more toast, and the tip returns to the same failure text.
        waitUntil(() -> ShadowToast.shownToastCount() == before + 3);
        assertEquals(failed, tip.getText().toString());
        assertTrue(ShadowToast.showedToast("订单不存在"));
    }
}
