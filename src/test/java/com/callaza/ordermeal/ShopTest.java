/*
 * Checks the shop screens: the zone's shop list, the favourites list, and the menu with its
 * catalogs, products, option pop-up, cart and checkout rules. It also covers the coupon and shop
 * details, the video tab, the pickup-number pop-up and the failure tips. Helpers find views under
 * either an Activity or a View and scroll rows into sight before reading them. They also read the
 * backend tables for member "1"'s stored rows. Menus are opened by building GoodsListActivity with
 * a "BusinessId" extra, and shop() waits for both its product list and its queue line. Every check
 * on loaded data first waits with waitUntil.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callaza.ordermeal.activity.AffirmPayActivity;
import com.callaza.ordermeal.activity.GoodsListActivity;
import com.callaza.ordermeal.activity.LoginActivity;
import com.callaza.ordermeal.activity.MainActivity;
import com.callaza.ordermeal.activity.MySellerActivity;
import com.callaza.ordermeal.activity.PlayActivity;
import com.callaza.ordermeal.activity.SellerActivity;
import com.callaza.ordermeal.activity.SubmitOrderActivity;
import com.callaza.ordermeal.bean.BusinessListBean.BusinessList;
import com.callaza.ordermeal.bean.GradeBean.Grade;
import com.callaza.ordermeal.bean.ProductBean.Product;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendStub;

public class ShopTest extends AppTestBase {

    // ---- helpers ----

    static View view(Object root, int id) {
        // Any root that is neither a View nor an Activity fails with a ClassCastException.
        return root instanceof View ? ((View) root).findViewById(id) : ((Activity) root).findViewById(id);
    }

    static boolean shown(Object root, int id) {
        return view(root, id).getVisibility() == View.VISIBLE;
    }

    /** The row view of an adapter position, scrolled into sight. */
    static View row(ListView list, int position) {
        // A ListView only has child views for rows on screen, so the row is scrolled in first.
        list.setSelection(position);
        waitUntil(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        // Children are indexed from the first visible row; for example, position 10 with first
        // visible 6 is child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static ListView ptrList(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.activity_seller_ptrlv)).getRefreshableView();
    }

    static List<String> shopNames(Activity a) {
        List<String> names = new ArrayList<>();
        // The shop names in the list's adapter order.
        for (BusinessList shop : AppTestBase.<BusinessList>items(ptrList(a))) {
            names.add(shop.getBusinessName());
        }
        return names;
    }

    static void search(Activity a, String name) {
        ((EditText) a.findViewById(R.id.layout_search_edt_content)).setText(name);
        a.findViewById(R.id.layout_search_btn_search).performClick();
    }

    static Intent started(Activity a, Class<?> cls) {
        // Pops the next started activity and checks its class. If nothing was started,
        // getComponent fails on null.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Whether the stand-in holds a row of the member's with this value. */
    static boolean stored(String table, String field, String value) {
        for (JsonElement e : BackendStub.table(table)) {
            JsonObject o = e.getAsJsonObject();
            // Only rows with memberId "1" count, the logged-in member's.
            if (o.get("memberId").getAsString().equals("1") && o.get(field).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static ActivityController<GoodsListActivity> shop(Intent intent) {
        ActivityController<GoodsListActivity> c = Robolectric.buildActivity(GoodsListActivity.class, intent).setup();
        GoodsListActivity a = c.get();
        ListView right = a.findViewById(R.id.activity_goods_list_lv_right);
        // The products and the waiting count come from separate loads, so the wait needs both.
        waitUntil(() -> right.getAdapter().getCount() > right.getHeaderViewsCount()
                && !text(a, R.id.activity_goods_list_tv_dhrs).isEmpty());
        // Returns the controller so that a test can pause and resume the menu.
        return c;
    }

    /** A shop's menu as the home banner opens it, by id. */
    static Intent menu(String businessId) {
        return new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("BusinessId", businessId);
    }

    static GoodsListActivity shop(String businessId) {
        return shop(menu(businessId)).get();
    }

    /** The row of a product of the catalog shown, once the catalog's products have come. */
    static View product(GoodsListActivity a, String name) {
        ListView right = a.findViewById(R.id.activity_goods_list_lv_right);
        // A one-element array, because the lambda cannot assign a local variable. It stays -1
        // until the name is found.
        int[] at = {-1};
        waitUntil(() -> {
            // Header rows such as the coupon are skipped; if the name appears more than once, the
            // last match wins.
            for (int i = right.getHeaderViewsCount(); i < right.getAdapter().getCount(); i++) {
                if (((Product) right.getAdapter().getItem(i)).getProductName().equals(name)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return row(right, at[0]);
    }

    static void catalog(GoodsListActivity a, int position) {
        ListView left = a.findViewById(R.id.activity_goods_list_lv_left);
        // The row's view is passed so that the click reaches an existing on-screen child.
        left.performItemClick(row(left, position), position, 0);
    }

    /** The count badge shown on each catalog, "" where none is. */
    static List<String> badges(GoodsListActivity a) {
        // Runs main-looper tasks due within a second, so badge updates are shown before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView left = a.findViewById(R.id.activity_goods_list_lv_left);
        List<String> b = new ArrayList<>();
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            View badge = row(left, i).findViewById(R.id.item_catalog_tv_num);
            // A badge that is not visible counts as "", whatever text it still holds.
            b.add(badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "");
        }
        return b;
    }

    /** Opens GgPop for a product with options; returns its content view. */
    static View options(GoodsListActivity a, String name) {
        product(a, name).findViewById(R.id.item_product_tv_guige).performClick();
        // The pop-up opens asynchronously, so the wait is for it to exist and be showing.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void choose(View pop, int grid, int position) {
        GridView g = pop.findViewById(grid);
        g.performItemClick(null, position, 0);
    }

    static void submit(GoodsListActivity a) {
        a.findViewById(R.id.activity_goods_list_tv_submit).performClick();
        waitUntil(() -> true);
    }

    // ---- SellerActivity ----

    @Test
    public void zoneShopsPageSearchOpenBehindLoginStarAndCall() {
        SellerActivity s = Robolectric.buildActivity(SellerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SellerActivity.class).putExtra("zoneId", "1")).setup().get();
        // Zone "1" has eleven shops and the first page lists ten.
        waitUntil(() -> shopNames(s).size() == 10);
        ((PullToRefreshListView) s.findViewById(R.id.activity_seller_ptrlv)).onPullUpRelease();
        waitUntil(() -> shopNames(s).size() == 11);
        assertTrue(shopNames(s).contains("炸鸡店"));
        // Only the zone's own shops are listed.
        assertFalse(shopNames(s).contains("早餐铺"));
        ListView list = ptrList(s);
        // Position 1 is the first shop after the header. Without a login the tap starts the login
        // screen for a result.
        list.performItemClick(null, 1, 0);
        Intent login = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        login();
        search(s, "咖啡");
        waitUntil(() -> shopNames(s).equals(List.of("咖啡小站")));
        list.performItemClick(null, 1, 0);
        // This shop opens AffirmPayActivity rather than the menu.
        assertEquals("3", ((BusinessList) started(s, AffirmPayActivity.class).getSerializableExtra("BusinessList")).getId());

        search(s, "面馆");
        waitUntil(() -> shopNames(s).equals(List.of("小李面馆")));
        // Searching for one shop puts it at position 1.
        View star = row(list, 1).findViewById(R.id.item_businesslist_iv_collect);
        star.performClick();
        // the app's own answer, not only the server's row, before the star is tapped again
        waitUntil(() -> stored("businessMembers", "businessId", "2")
                && AppTestBase.<BusinessList>items(list).get(0).getIsCollect() == 1);
        star.performClick();
        waitUntil(() -> !stored("businessMembers", "businessId", "2"));
        // With CALL_PHONE granted, the tap starts the call intent itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(list, 1).findViewById(R.id.item_businesslist_tv_phone).performClick();
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-61000002", call.getDataString());
        list.performItemClick(null, 1, 0);
        // After logging in, this shop opens its menu with the shop in the intent.
        assertEquals("2", ((BusinessList) started(s, GoodsListActivity.class).getSerializableExtra("BusinessList")).getId());
    }

    // ---- the user's path: zone, shop by name, star, favourites, cart with options, checkout ----

    @Test
    public void zoneShopStarredShowsInFavouritesAndItsCartWithOptionsReachesCheckout() {
        login();
        MainActivity main = HomeTest.launchAndWaitForZones();
        ListView zones = ((PullToRefreshListView) main.findViewById(R.id.page_homepage_ptrlv)).getRefreshableView();
        // The first zone after the header rows opens that zone's shop list.
        zones.performItemClick(null, zones.getHeaderViewsCount(), 0);
        SellerActivity s = Robolectric.buildActivity(SellerActivity.class, started(main, SellerActivity.class)).setup().get();
        waitUntil(() -> shopNames(s).size() == 10);
        search(s, "小李");
        waitUntil(() -> shopNames(s).equals(List.of("小李面馆")));
        row(ptrList(s), 1).findViewById(R.id.item_businesslist_iv_collect).performClick();
        waitUntil(() -> stored("businessMembers", "businessId", "2"));

        main.findViewById(R.id.rb_mine).performClick();
        // Lets the switch to the Mine tab complete before its favourites entry is tapped.
        waitUntil(() -> true);
        main.findViewById(R.id.page_mine_tv_collect).performClick();
        MySellerActivity m = Robolectric.buildActivity(MySellerActivity.class, started(main, MySellerActivity.class))
                .setup().get();
        // The seeded favourite is listed together with the one starred just now.
        waitUntil(() -> shopNames(m).equals(List.of("老王快餐", "小李面馆")));
        search(m, "面馆");
        waitUntil(() -> shopNames(m).equals(List.of("小李面馆")));
        ptrList(m).performItemClick(null, 1, 0);
        // A favourite opens its menu the same way the zone list does.
        GoodsListActivity a = shop(started(m, GoodsListActivity.class)).get();

        View pop = options(a, "炸酱面");
        assertEquals("￥13.00", text(pop, R.id.pop_gg_tv_price));
        choose(pop, R.id.pop_gg_nsgv_0, 1);
        // Option 1 raises the price from 13.00 to 15.00.
        assertEquals("￥15.00", text(pop, R.id.pop_gg_tv_price));
        pop.findViewById(R.id.pop_gg_iv_add).performClick();
        pop.findViewById(R.id.pop_gg_iv_add).performClick();
        product(a, "牛肉面").findViewById(R.id.item_product_iv_add).performClick();
        // Two items at 15.00 make 30.00, so the one added from the product row is 15.00, for a
        // total of 45.00.
        assertEquals("¥ 45.00", text(a, R.id.activity_goods_list_tv_sum));
        assertEquals("3", text(a, R.id.shoppingNum));
        submit(a);
        Intent checkout = started(a, SubmitOrderActivity.class);
        @SuppressWarnings("unchecked")
        List<Product> cart = (List<Product>) checkout.getSerializableExtra("ShopList");
        // The cart has two lines: the product with options, counted twice, and the plain product.
        assertEquals(2, cart.size());
        assertEquals(2, cart.get(0).getNumber());
        assertEquals("银卡会员", ((Grade) checkout.getSerializableExtra("Grade")).getGradeName());

        // the stars of both favourites, the second tapped before the first is answered, remove both
        search(m, "");
        waitUntil(() -> shopNames(m).size() == 2);
        View first = row(ptrList(m), 1).findViewById(R.id.item_businesslist_iv_collect);
        View second = row(ptrList(m), 2).findViewById(R.id.item_businesslist_iv_collect);
        first.performClick();
        second.performClick();
        waitUntil(() -> shopNames(m).isEmpty());
        assertFalse(stored("businessMembers", "businessId", "1"));
        assertFalse(stored("businessMembers", "businessId", "2"));
    }

    // ---- GoodsListActivity ----

    @Test
    public void menuCartWithOptionsBadgesHintsClearAllAndCheckout() {
        login();
        GoodsListActivity a = shop("1");
        assertEquals("(15元起送)", text(a, R.id.activity_goods_list_tv_qs));
        assertEquals("配送费3.0元(满50免配送费)", text(a, R.id.activity_goods_list_tv_ps));
        product(a, "宫保鸡丁饭").findViewById(R.id.item_product_iv_add).performClick();
        assertEquals("¥ 18.00", text(a, R.id.activity_goods_list_tv_sum));
        // One item in the first catalog, none in the others.
        assertEquals(List.of("1", "", ""), badges(a));
        // minimum met, delivery still charged
        assertEquals(View.INVISIBLE, a.findViewById(R.id.activity_goods_list_tv_qs).getVisibility());
        assertTrue(shown(a, R.id.activity_goods_list_tv_ps));

        View pop = options(a, "香辣鸡排饭");
        assertEquals("￥20.00", text(pop, R.id.pop_gg_tv_price));
        choose(pop, R.id.pop_gg_nsgv_0, 2);
        choose(pop, R.id.pop_gg_nsgv_1, 1);
        // The two choices add 1 and 3 to the 20.00 base, giving 24.00.
        assertEquals("￥24.00", text(pop, R.id.pop_gg_tv_price));
        pop.findViewById(R.id.pop_gg_iv_add).performClick();
        pop.findViewById(R.id.pop_gg_iv_add).performClick();
        assertEquals("2", text(pop, R.id.pop_gg_tv_sum));
        // Tapping the dimmed background closes the pop-up.
        pop.findViewById(R.id.v_bg).performClick();
        // 18 + 2 x (20 + 1 + 3): over 50, no delivery fee hint
        assertEquals("¥ 66.00", text(a, R.id.activity_goods_list_tv_sum));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.activity_goods_list_tv_ps).getVisibility());

        catalog(a, 1);
        product(a, "薯条").findViewById(R.id.item_product_iv_add).performClick();
        product(a, "薯条").findViewById(R.id.item_product_iv_add).performClick();
        product(a, "薯条").findViewById(R.id.item_product_iv_del).performClick();
        // Adding two and removing one leaves a single item in the cart; it adds 74 − 66 = 8.
        assertEquals("¥ 74.00", text(a, R.id.activity_goods_list_tv_sum));
        assertEquals("1", badges(a).get(1));

        a.findViewById(R.id.shopping_cart).performClick();
        assertTrue(shown(a, R.id.cardShopLayout));
        ListView cart = a.findViewById(R.id.shopproductListView);
        // Three lines: the plain rice, the product with options, and the item from catalog 1.
        waitUntil(() -> cart.getChildCount() == 3);
        View line = row(cart, 1);
        assertEquals("(辣度:特辣;份量:加大)", text(line, R.id.trade_widget_tv_gg));
        assertEquals("24.00", text(line, R.id.commodityPrise));
        // a product with options taken out of the cart leaves its catalog's badge
        line.findViewById(R.id.reduce).performClick();
        // The first catalog counts 1 + 2 = 3 before the tap and 2 after it.
        assertEquals(List.of("2", "1", ""), badges(a));
        row(cart, 1).findViewById(R.id.reduce).performClick();
        assertEquals(List.of("1", "1", ""), badges(a));
        // Two lines of 24.00 are taken out of 74.00, leaving 26.00.
        assertEquals("¥ 26.00", text(a, R.id.activity_goods_list_tv_sum));

        submit(a);
        Intent checkout = started(a, SubmitOrderActivity.class);
        // The checkout gets the two remaining cart lines and the shop.
        assertEquals(2, ((List<?>) checkout.getSerializableExtra("ShopList")).size());
        assertEquals("1", ((BusinessList) checkout.getSerializableExtra("BusinessList")).getId());

        a.findViewById(R.id.activity_good_list_tv_delall).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认清空购物车？", shadowOf(dialog).getMessage().toString());
        // The negative button confirms clearing the cart; the badges empty and the minimum hint
        // shows again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> text(a, R.id.activity_goods_list_tv_sum).equals("¥ 0.00"));
        assertEquals(List.of("", "", ""), badges(a));
        assertTrue(shown(a, R.id.activity_goods_list_tv_qs));
    }

    @Test
    public void checkoutRefusedBelowMinimumOutsideHoursAndForPausedShop() {
        login();
        GoodsListActivity a = shop("1");
        catalog(a, 1);
        product(a, "鸡米花").findViewById(R.id.item_product_iv_add).performClick();
        submit(a);
        // One item is below the 15 minimum, so checkout is refused with a toast and no screen
        // starts.
        assertTrue(ShadowToast.showedToast("还未达到起送金额"));
        assertNull(shadowOf(a).getNextStartedActivity());
        // 2 x 7.5 on sale meets the 15 minimum exactly
        product(a, "鸡米花").findViewById(R.id.item_product_iv_add).performClick();
        assertEquals("¥ 15.00", text(a, R.id.activity_goods_list_tv_sum));
        submit(a);
        started(a, SubmitOrderActivity.class);

        GoodsListActivity paused = shop("4");
        product(paused, "羊肉串").findViewById(R.id.item_product_iv_add).performClick();
        submit(paused);
        // Shop "4" is paused, so submitting shows the pause dialog and starts nothing.
        assertEquals("商家已启用暂停线上营业！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(paused).getNextStartedActivity());

        // a pickup shop (no minimum) whose hours leave out the present
        boolean morning = LocalTime.now().getHour() < 12;
        BackendStub.set("business", "2", "startTime", morning ? "13:00" : "00:00");
        BackendStub.set("business", "2", "endTime", morning ? "23:59" : "11:00");
        GoodsListActivity closed = shop("2");
        product(closed, "牛肉面").findViewById(R.id.item_product_iv_add).performClick();
        submit(closed);
        assertNull(shadowOf(closed).getNextStartedActivity());
        // Outside the hours the submit button is grey and starts nothing.
        assertEquals(closed.getResources().getColor(R.color.gray), ((ColorDrawable) closed.findViewById(
                R.id.activity_goods_list_tv_submit).getBackground()).getColor());
    }

    @Test
    public void shopTabGradeAndCoupon() {
        login();
        GoodsListActivity a = shop("1");
        assertEquals("会员等级：金卡会员，折扣：9折", text(a, R.id.activity_goods_list_tv_level));
        ListView right = a.findViewById(R.id.activity_goods_list_lv_right);
        // One header row, the coupon, sits above the products until it is claimed.
        waitUntil(() -> right.getHeaderViewsCount() == 1);
        View coupon = row(right, 0);
        assertEquals("满20减5", text(coupon, R.id.layout_coupon_tv_title));
        coupon.findViewById(R.id.layout_coupon_tv_right).performClick();
        waitUntil(() -> ShadowToast.showedToast("领取成功"));
        // The claimed coupon's header row is removed, and the claim is stored.
        assertEquals(0, right.getHeaderViewsCount());
        assertTrue(stored("memberCoupons", "couponId", "1"));

        a.findViewById(R.id.activity_goods_list_ll_sj).performClick();
        // Opening the shop's details panel hides the toolbar.
        assertTrue(shown(a, R.id.activity_goods_list_ll_sj_detail));
        assertFalse(shown(a, R.id.toolBar));
        assertEquals("中关村美食城1层101", text(a, R.id.activity_goods_list_tv_address));
        assertEquals("服务时间：00:00 - 23:59", text(a, R.id.activity_goods_list_tv_time));
        assertEquals("满20减3；满40减8", text(a, R.id.activity_goods_list_tv_jian));
        assertEquals("新用户立减5元", text(a, R.id.activity_goods_list_tv_shou));
        assertEquals("13800000101", text(a, R.id.activity_goods_list_tv_phone));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.activity_goods_list_tv_phone).performClick();
        assertEquals("tel:010-61000001", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void videoTabPlaysAVideo() {
        login();
        GoodsListActivity a = shop("1");
        // The video tab loads the shop's videos into its own list.
        a.findViewById(R.id.activity_goods_list_ll_vedio_list_top).performClick();
        ListView videos = ((PullToRefreshListView) a.findViewById(R.id.activity_goods_list_ptrlv_vedio_list))
                .getRefreshableView();
        waitUntil(() -> videos.getAdapter().getCount() == 4);
        assertTrue(shown(a, R.id.activity_goods_list_ptrlv_vedio_list));
        videos.performItemClick(row(videos, 2), 2, 0);
        // Row 2 starts the player with that video's title and URL.
        Intent play = started(a, PlayActivity.class);
        assertEquals("前台直播", play.getStringExtra("Title"));
        assertEquals("ezopen://open.ys7.example/100000001/2.live", play.getStringExtra("Url"));
    }

    // ---- pickup number, queue and the unpicked orders ----

    static PopupWindow blockPop(GoodsListActivity a) {
        // Tapping the pickup-number line opens the pop-up with the member's unpicked orders.
        a.findViewById(R.id.activity_goods_list_ll_qdh).performClick();
        waitUntil(() -> true);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    @Test
    public void pickupNumberQueueAndUnpickedOrdersOpenAndCancel() {
        login();
        // another customer's paid order 1 waits ahead; the member's order 4 is paid too (number 13)
        BackendStub.set("orders", "1", "memberId", "2");
        BackendStub.set("orders", "1", "isPay", "1");
        BackendStub.set("orders", "4", "isPay", "1");
        BackendStub.set("orders", "4", "getNo", "13");
        ActivityController<GoodsListActivity> c = shop(menu("1"));
        GoodsListActivity a = c.get();
        assertEquals("取单号：12", text(a, R.id.activity_goods_list_tv_qdh));
        // The other customer's paid order is the one waiting ahead.
        assertEquals("等候人数1位", text(a, R.id.activity_goods_list_tv_dhrs));
        PopupWindow pop = blockPop(a);
        // Two of the member's paid orders are not yet picked up.
        assertEquals("共有2个未取订单", text(pop.getContentView(), R.id.pop_block_tv_order));
        ListView orders = pop.getContentView().findViewById(R.id.pop_block_listview);
        // The first unpicked order is opened for a result, and the pop-up closes.
        orders.performItemClick(row(orders, 0), 0, 0);
        assertFalse(pop.isShowing());
        assertEquals("4", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("OrderId"));

        // the shop hands orders 1 and 4 over; back on the menu the list is reloaded, and so is the pop-up
        BackendStub.set("orders", "1", "isGet", "3");
        BackendStub.set("orders", "4", "isGet", "3");
        // Pausing and resuming reloads the queue, so the handed-over orders leave it.
        c.pause().resume();
        waitUntil(() -> text(a, R.id.activity_goods_list_tv_dhrs).equals("等候人数0位"));
        pop = blockPop(a);
        assertEquals("共有1个未取订单", text(pop.getContentView(), R.id.pop_block_tv_order));
        orders = pop.getContentView().findViewById(R.id.pop_block_listview);
        View first = row(orders, 0);
        assertEquals("订单编号：201901020001", text(first, R.id.item_order_tv_orderno));
        first.findViewById(R.id.item_order_tv_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认取消订单？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PopupWindow cancelled = pop;
        // After the cancel, the pop-up closes and the pickup-number line is hidden.
        waitUntil(() -> !cancelled.isShowing() && !shown(a, R.id.activity_goods_list_tv_qdh));
        // The cancelled order's amount is back in the balance, the same figure as after
        // OrdersTest's cancel.
        assertEquals(118.91, BackendStub.member("13800000000").get("cashBag").getAsDouble(), 1e-9);
    }

    // ---- failures, retry and the scrolled catalog ----

    @Test
    public void failuresShowTheirTipAndRetryReloadsWhatFailed() {
        login();
        // the shop is gone from the server when its menu opens, then back
        BackendStub.set("business", "1", "id", "99");
        GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, menu("1")).setup().get();
        View middle = a.findViewById(R.id.base_main_view_middle_layout_right);
        View tip = a.findViewById(R.id.base_main_view_middle_tip_view);
        // The failure hides the menu area and shows the error text in the tip.
        waitUntil(() -> middle.getVisibility() == View.GONE
                && text(tip, R.id.tip_view_tv_desc).equals(a.getString(R.string.msg_result_error)));
        BackendStub.set("business", "99", "id", "1");
        // Tapping the tip reloads, and the menu comes back with its products.
        tip.performClick();
        ListView right = a.findViewById(R.id.activity_goods_list_lv_right);
        waitUntil(() -> middle.getVisibility() == View.VISIBLE && right.getAdapter().getCount() > 1);
        product(a, "宫保鸡丁饭");

        // the catalog "小吃" is gone when tapped, then back
        BackendStub.set("catalogs", "2", "id", "99");
        // Tapping the second catalog fails while its id is changed, and hides the menu area.
        catalog(a, 1);
        waitUntil(() -> middle.getVisibility() == View.GONE);
        BackendStub.set("catalogs", "99", "id", "2");
        tip.performClick();
        waitUntil(() -> middle.getVisibility() == View.VISIBLE);
        product(a, "薯条");

        // the video list fails within its own tab
        BackendStub.set("business", "1", "id", "99");
        a.findViewById(R.id.activity_goods_list_ll_vedio_list_top).performClick();
        View videoTip = a.findViewById(R.id.activity_goods_list_tipview_vedio_list);
        waitUntil(() -> text(videoTip, R.id.tip_view_tv_desc).equals(a.getString(R.string.msg_result_error)));
        // The video list's failure shows only in its own tip, and the menu area stays visible.
        assertEquals(View.VISIBLE, middle.getVisibility());
        BackendStub.set("business", "99", "id", "1");
        videoTip.performClick();
        ListView videos = ((PullToRefreshListView) a.findViewById(R.id.activity_goods_list_ptrlv_vedio_list))
                .getRefreshableView();
        waitUntil(() -> videos.getAdapter().getCount() == 4 && shown(a, R.id.activity_goods_list_ptrlv_vedio_list));
    }

    @Test
    public void scrolledCatalogHighlightsTheTappedRow() {
        login();
        // Shop "51" has twelve catalogs, more than fit on screen.
        GoodsListActivity a = Robolectric.buildActivity(GoodsListActivity.class, menu("51")).setup().get();
        ListView left = a.findViewById(R.id.activity_goods_list_lv_left);
        waitUntil(() -> left.getAdapter().getCount() == 12 && left.getChildCount() > 0);
        View tapped = row(left, 10);
        int first = left.getFirstVisiblePosition();
        // The list has scrolled, so child indexes no longer match adapter positions.
        assertTrue(first > 0);
        left.performItemClick(tapped, 10, 0);
        for (int i = 0; i < left.getChildCount(); i++) {
            int color = ((ColorDrawable) left.getChildAt(i).getBackground()).getColor();
            // Only the tapped row is white; every other visible row is transparent, with colour
            // matched by adapter position.
            assertEquals("row " + (first + i), first + i == 10 ? 0xFFFFFFFF : 0, color);
        }
    }
}
