/*
 * Tests ordering and paying end to end. Helpers fetch shop, product and grade data from
 * BackendStub over HTTP, build cart lines and the intents that SubmitOrderActivity and
 * AffirmPayActivity expect, and step through the coupon, remark, address and pay-method screens.
 * Screens started for a result are built with open, and their results are passed back by hand with
 * handBack. Each test compares the screen's figures with the last row of the backend's orders
 * table and with the member's balance or points, both in the backend and in LoginDP.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.backend.BackendStub.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.callaza.ordermeal.activity.AddressActivity;
import com.callaza.ordermeal.activity.AffirmPayActivity;
import com.callaza.ordermeal.activity.CouponActivity;
import com.callaza.ordermeal.activity.PayOkActivity;
import com.callaza.ordermeal.activity.RemarkActivity;
import com.callaza.ordermeal.activity.SubmitOrderActivity;
import com.callaza.ordermeal.bean.BusinessBean;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.bean.CouponBean;
import com.callaza.ordermeal.bean.GradeBean;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.BackendStub;

/** Checkout, transfer payment, the receipt, and the remark and coupon screens against the backend's stand-in. */
public class CheckoutTest extends AppTestBase {

    /**
     * This member's default address, gold grade and new-user status at shop 1 are what the cart
     * figures in newMembersCart depend on.
     */
    private static final String NEW_MEMBER = "13600000006";

    @Before
    public void noWeChatResult() {
        // payState is static and so outlives a test. -2000 is the value the checkout resets it to
        // after reading an answer, so each test starts with no pending WeChat result.
        WXPayEntryActivity.payState = -2000;
    }

    /** The stand-in's answer to the test's own call. */
    static String api(String path) {
        // BackendStub answers the request; an IOException becomes an AssertionError, so callers
        // need no throws clause.
        try (InputStream in = new URL("https://user.ordermeal.example/api/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static BusinessListBean.BusinessList shop(String id) {
        // business/get wraps the shop in a BusinessBean, and getResult unwraps it.
        return GsonTools.parseJsonToBean(api("business/get?businessId=" + id), BusinessBean.class).getResult();
    }

    /** A line of the shop's cart: the product with its number and the option values chosen (isDefault), as GgPop sets. */
    static ProductBean.Product line(String productId, int number, String... valueIds) {
        List<String> chosen = Arrays.asList(valueIds);
        // The product's "result" object is written back to JSON text and parsed straight into a
        // Product, skipping any outer wrapper type.
        ProductBean.Product p = GsonTools.parseJsonToBean(JsonParser.parseString(api("product/get?productId=" + productId))
                .getAsJsonObject().get("result").toString(), ProductBean.Product.class);
        p.setNumber(number);
        // An attribute is changed only if one of its values was chosen: its chosen values get
        // isDefault 1 and the rest 0. Attributes with no chosen value keep the backend's defaults;
        // for example, line("3", 1, "3", "5") sets values 3 and 5 in their own attributes and
        // leaves any other attribute alone.
        for (ProductBean.Product.ProductAttr attr : p.getProductAttrList()) {
            if (attr.getProductAttrValueList().stream().anyMatch(v -> chosen.contains(v.getId()))) {
                attr.getProductAttrValueList().forEach(v -> v.setIsDefault(chosen.contains(v.getId()) ? 1 : 0));
            }
        }
        return p;
    }

    /** SubmitOrderActivity started as the shop's cart starts it ("去结算"): the member's grade there, shop and lines. */
    static ActivityController<SubmitOrderActivity> checkout(String businessId, ProductBean.Product... cart) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitOrderActivity.class);
        // The member's grades come back for every shop. Only the grade whose businessId matches is
        // put in as "Grade" (the last one if several match), and with no match the extra is left
        // out.
        for (GradeBean.Grade g : GsonTools.parseJsonToBean(api("gradeMember/list?sessionKey="
                + LoginDP.getLogin().getSessionId()), GradeBean.class).getRows()) {
            if (g.getBusinessId().equals(businessId)) {
                intent.putExtra("Grade", g);
            }
        }
        intent.putExtra("BusinessList", shop(businessId));
        intent.putExtra("ShopList", new ArrayList<>(Arrays.asList(cart)));
        // The controller is returned rather than the activity so that a test can pause and resume
        // the checkout.
        return Robolectric.buildActivity(SubmitOrderActivity.class, intent).setup();
    }

    /**
     * The new member at 老王快餐 (delivery 3 under 50, packing 1 a portion, 满20减3/满40减8, new user -5, gold grade 9折):
     * 香辣鸡排饭 特辣 加大 (20+1+3) and 红烧牛肉饭 on sale (19.9), once the default address and new-user flag are in.
     */
    static SubmitOrderActivity newMembersCart() {
        login(NEW_MEMBER, "123456");
        // Products 3 and 2 at one portion each; values 3 and 5 are the options chosen for product
        // 3.
        SubmitOrderActivity a = checkout("1", line("3", 1, "3", "5"), line("2", 1)).get();
        // The new-user cut and the default address appear on their own, so the wait holds until
        // both are visible before any figure is read.
        waitUntil(() -> a.findViewById(R.id.activity_submit_order_tv_shou).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.activity_submit_order_ll_address_content).getVisibility() == View.VISIBLE);
        return a;
    }

    static AffirmPayActivity transfer(String businessId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AffirmPayActivity.class)
                .putExtra("BusinessList", shop(businessId));
        // The transfer screen is given only the shop, and the amount is typed in by the test.
        return Robolectric.buildActivity(AffirmPayActivity.class, intent).setup().get();
    }

    /** The screen the activity started, opened with the intent it was given. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The assertion fails when the activity started some other screen than the one expected.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The closed screen's result, handed to the screen that started it for a result. */
    static void handBack(Activity parent, Activity child) {
        // The child must already be finishing, so its result code and data are final.
        assertTrue(child.isFinishing());
        // receiveResult finds the request code the parent used for this intent and calls the
        // parent's onActivityResult with the child's result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Chooses the pay method, taps submit and confirms "是否确认提交？". */
    static void pay(Activity a, int methodId, int submitId) {
        a.findViewById(methodId).performClick();
        a.findViewById(submitId).performClick();
        // Nothing is idled here: whatever the confirm starts runs during the caller's next
        // waitUntil.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    static PayOkActivity receipt(Activity from) {
        PayOkActivity ok = open(from, PayOkActivity.class);
        // The receipt waits for the zone name, so the figures that follow are read only after it
        // shows.
        waitUntil(() -> text(ok, R.id.activity_pay_ok_tv_zoon_name).length() > 0);
        return ok;
    }

    static JsonObject lastOrder() {
        // Orders are appended, so the last element is the most recent one submitted.
        JsonArray orders = BackendStub.table("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void newMembersCartWithCouponAndRemarkPaidByBalanceEndsOnReceiptAndIsPaid() {
        SubmitOrderActivity a = newMembersCart();
        assertEquals("张小新", text(a, R.id.item_address_tv_name));
        assertEquals("金卡会员（9折）", text(a, R.id.activity_submit_order_tv_grade));
        assertEquals("满40减8", text(a, R.id.activity_submit_order_tv_jian));
        assertEquals("新用户立减5元", text(a, R.id.activity_submit_order_tv_shou));
        assertEquals("(含配送费￥3.00、打包费￥2.00)", text(a, R.id.activity_submit_order_tv_psprice));
        // 43.9 * 0.9 + 3 + 2 = 44.51, over 40: -8, new user -5
        assertEquals("待支付 ￥31.51", text(a, R.id.activity_submit_order_tv_zfprice));

        // Same cart, now with the coupon: 31.51 less the 5.00 coupon gives 26.51.
        a.findViewById(R.id.activity_submit_order_ll_coupon).performClick();
        CouponActivity coupons = open(a, CouponActivity.class);
        ListView list = coupons.findViewById(R.id.activity_coupon_listview);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // The first coupon in the list is chosen; the backend's order later shows it as coupon id
        // 1.
        list.performItemClick(null, 0, 0);
        handBack(a, coupons);
        assertEquals("抵扣5.00元", text(a, R.id.activity_submit_order_tv_coupon));
        assertEquals("待支付 ￥26.51", text(a, R.id.activity_submit_order_tv_zfprice));

        a.findViewById(R.id.title_bar_relative_btn_right).performClick();
        RemarkActivity remark = open(a, RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.activity_remark_edt_content)).setText(" 不要香菜 ");
        remark.findViewById(R.id.activity_remark_btn_submit).performClick();
        handBack(a, remark);

        pay(a, R.id.activity_affirm_pay_rb_yue, R.id.activity_submit_order_tv_submit);
        PayOkActivity ok = receipt(a);
        JsonObject o = lastOrder();
        assertEquals("余额支付", text(ok, R.id.activity_pay_ok_tv_paytype));
        assertEquals("￥26.51", text(ok, R.id.activity_pay_ok_tv_price));
        assertEquals("订单编号：" + o.get("orderNo").getAsString(), text(ok, R.id.activity_pay_ok_tv_orderno));
        assertEquals("消费日期：" + o.get("createTimeStr").getAsString(), text(ok, R.id.activity_pay_ok_tv_time));
        assertEquals("中关村美食城", text(ok, R.id.activity_pay_ok_tv_zoon_name));
        assertEquals(1, o.get("isPay").getAsInt());
        assertEquals("不要香菜", o.get("remark").getAsString());
        assertEquals("1", o.getAsJsonObject("coupon").get("id").getAsString());
        assertEquals("6", o.get("addressId").getAsString());
        double balance = member(NEW_MEMBER).get("cashBag").getAsDouble();
        // The member starts with 100 and pays 26.51; the tolerance covers double rounding.
        assertEquals(100 - 26.51, balance, 1e-9);
        // The logged-in copy in LoginDP must match the backend exactly, so the app refreshes it
        // after paying.
        assertEquals(balance, LoginDP.getLogin().getCashBag(), 0);
    }

    @Test
    public void sameCartByWeChatOrAlipayStaysUnpaidWithTheAppsMessages() {
        SubmitOrderActivity a = newMembersCart();
        // WeChat is not installed on the test device, so the app leaves the order unpaid and shows
        // its install message.
        pay(a, R.id.activity_affirm_pay_rb_wx, R.id.activity_submit_order_tv_submit);
        waitUntil(() -> ShadowToast.showedToast("请先安装微信客户端~"));
        // The WeChat order is captured before the Alipay submit adds a new last row.
        JsonObject wx = lastOrder();
        pay(a, R.id.activity_affirm_pay_rb_zfb, R.id.activity_submit_order_tv_submit);
        waitUntil(() -> ShadowToast.showedToast("授权失败"));
        JsonObject ali = lastOrder();
        assertEquals(2, wx.get("payType").getAsInt());
        assertEquals(1, ali.get("payType").getAsInt());
        for (JsonObject o : new JsonObject[]{wx, ali}) {
            assertEquals(0, o.get("isPay").getAsInt());
            // Both orders keep the full 31.51 and remain unpaid.
            assertEquals(31.51, o.get("orderPrice").getAsDouble(), 0);
        }
        // No receipt screen was started, and the balance of 100 is untouched.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(100.0, member(NEW_MEMBER).get("cashBag").getAsDouble(), 0);
    }

    @Test
    public void weChatsAnswerGoesToPayStateAndTheCheckoutShowsTheFailureOnReturn() {
        login(NEW_MEMBER, "123456");
        ActivityController<SubmitOrderActivity> checkout = checkout("1", line("1", 1));
        // The checkout is paused, as when WeChat comes to the front, so the answer arrives while
        // it is in the background.
        checkout.pause();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        Bundle answer = new Bundle();
        // The SDK's own response is written into the bundle, so the entry activity reads errCode
        // as WeChat's reply would carry it.
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The extras copy the fields of a WeChat message. The checksum comes from the SDK's own
        // routine over the same content, SDK version 1 and package, so the entry activity accepts
        // the message and passes it to its handler.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry activity finishes itself as soon as it has stored the result.
        assertTrue(entry.isFinishing());
        assertEquals(PayResp.ErrCode.ERR_USER_CANCEL, WXPayEntryActivity.payState);
        // On resume the checkout reads payState, shows the failure and puts payState back to
        // -2000, and no receipt is opened.
        checkout.resume();
        waitUntil(() -> ShadowToast.showedToast("支付失败"));
        assertEquals(-2000, WXPayEntryActivity.payState);
        assertNull(shadowOf(checkout.get()).getNextStartedActivity());
    }

    @Test
    public void pickupOrderWithArrivalTimeAndPackingPaidByPointsTakesWhatTheAppTakes() {
        // Raises the seeded member's points to 5000 so that the 3855-point order can be paid.
        BackendStub.set("members", "1", "pointsBag", "5000");
        login();
        // Shop 6 is checked only for its fee text: a delivery fee of 2.00 and no packing fee.
        assertEquals("(含配送费￥2.00)", text(checkout("6", line("11", 1)).get(), R.id.activity_submit_order_tv_psprice));
        SubmitOrderActivity a = checkout("2", line("9", 3)).get();
        // Shop 2's checkout hides the address row, matching a pickup order.
        assertEquals(View.GONE, a.findViewById(R.id.activity_submit_order_ll_address).getVisibility());
        a.findViewById(R.id.activity_submit_order_tv_time).performClick();
        // The sixth arrival-time choice is "30", which is later stored as leftTime 30.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("30", text(a, R.id.activity_submit_order_tv_time));
        // 3 * 13 * 0.95 silver grade; packing only when ticked
        assertEquals("待支付 ￥37.05", text(a, R.id.activity_submit_order_tv_zfprice));
        a.findViewById(R.id.activity_submit_order_chk_db).performClick();
        // Ticking packing adds 1.50 for the three portions, so 37.05 + 1.50 = 38.55.
        assertEquals("(含打包费￥1.50)", text(a, R.id.activity_submit_order_tv_psprice));
        assertEquals("待支付 ￥38.55", text(a, R.id.activity_submit_order_tv_zfprice));

        pay(a, R.id.activity_affirm_pay_rb_jf, R.id.activity_submit_order_tv_submit);
        assertEquals("积分支付", text(receipt(a), R.id.activity_pay_ok_tv_paytype));
        JsonObject o = lastOrder();
        assertEquals(1, o.get("isPay").getAsInt());
        assertEquals(30, o.get("leftTime").getAsInt());
        assertEquals(1.5, o.get("packPrice").getAsDouble(), 0);
        // 38.55 * 100 is 3854.99… as a double: both round it
        assertEquals(3855, o.get("orderPoints").getAsInt());
        // 5000 - 3855 = 1145, both in the backend and in the logged-in copy.
        assertEquals(1145, member("13800000000").get("pointsBag").getAsInt());
        assertEquals(1145, LoginDP.getLogin().getPointsBag());
    }

    @Test
    public void tooLittleBalanceOrPointsIsRefusedBeforeAnyCall() {
        login();
        // 8 portions of product 8 at shop 2, priced well over the member's balance and points.
        SubmitOrderActivity a = checkout("2", line("8", 8)).get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // 8 * 15 * 0.95 = 114: balance 100, points 2000; a call would first show the loading dialog
        pay(a, R.id.activity_affirm_pay_rb_yue, R.id.activity_submit_order_tv_submit);
        waitUntil(() -> ShadowToast.showedToast("余额不足，请充值"));
        pay(a, R.id.activity_affirm_pay_rb_jf, R.id.activity_submit_order_tv_submit);
        waitUntil(() -> ShadowToast.showedToast("积分不足，请充值"));
        // Exactly two new dialogs, the two confirms; no loading dialog appeared, so no request was
        // sent.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void knownMemberChoosesAnotherAddressDropsTheCouponAndGetsTheLowerTier() {
        login();
        SubmitOrderActivity a = checkout("1", line("1", 1), line("4", 1)).get();
        // The member's default address is loaded first; the wait holds until it shows.
        waitUntil(() -> text(a, R.id.item_address_tv_address).contains("中关村大街1号院2号楼301"));
        a.findViewById(R.id.activity_submit_order_ll_address).performClick();
        AddressActivity addresses = open(a, AddressActivity.class);
        ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.activity_address_list_ptrlv)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        // Picks the adapter item at position 2 of the refreshable list; the checkout then shows
        // that address.
        list.performItemClick(null, 2, 0);
        handBack(a, addresses);
        assertTrue(text(a, R.id.item_address_tv_address).contains("成府路2号宿舍5号楼"));

        a.findViewById(R.id.activity_submit_order_ll_coupon).performClick();
        CouponActivity coupons = open(a, CouponActivity.class);
        ListView couponList = coupons.findViewById(R.id.activity_coupon_listview);
        // the member's 新人券 here, not 小李面馆's 面馆券, and once: the shop's list takes the whole list's place
        waitUntil(() -> couponList.getAdapter().getCount() == 1);
        // Coupon id 2 is the only one offered for this shop.
        assertEquals("2", ((CouponBean.Coupon) couponList.getAdapter().getItem(0)).getId());
        couponList.performItemClick(null, 0, 0);
        handBack(a, coupons);
        // With the coupon: 25.40 less a coupon of 3.00 gives 22.40.
        assertEquals("待支付 ￥22.40", text(a, R.id.activity_submit_order_tv_zfprice));
        a.findViewById(R.id.activity_submit_order_ll_coupon).performClick();
        coupons = open(a, CouponActivity.class);
        // The no-coupon button clears the choice, and the coupon text returns to empty.
        coupons.findViewById(R.id.activity_coupon_btn_no).performClick();
        handBack(a, coupons);
        assertEquals("", text(a, R.id.activity_submit_order_tv_coupon));
        // 26 * 0.9 + 3 + 2 = 28.4, over 20: -3; no new-user cut for a member who has paid here
        assertEquals(View.GONE, a.findViewById(R.id.activity_submit_order_tv_shou).getVisibility());
        assertEquals("满20减3", text(a, R.id.activity_submit_order_tv_jian));
        assertEquals("待支付 ￥25.40", text(a, R.id.activity_submit_order_tv_zfprice));

        pay(a, R.id.activity_affirm_pay_rb_yue, R.id.activity_submit_order_tv_submit);
        receipt(a);
        JsonObject o = lastOrder();
        assertEquals("2", o.get("addressId").getAsString());
        // An order without a coupon stores coupon as JSON null, not as a missing field.
        assertTrue(o.get("coupon").isJsonNull());
        assertEquals(3, o.get("fullCut").getAsInt());
        // 100 - 25.40, matching the full-cut figure stored as 3.
        assertEquals(100 - 25.4, member("13800000000").get("cashBag").getAsDouble(), 1e-9);
    }

    @Test
    public void transferRefreshesTheBagsOnOpeningAndPaysTheTypedAmountByBalance() {
        login();
        // Setting the cached balance to 1 makes the test fail unless the screen fetches the bags
        // again on opening.
        LoginDP.getLogin().setCashBag(1); // the figure kept since login has gone stale
        AffirmPayActivity a = transfer("3");
        waitUntil(() -> text(a, R.id.activity_affirm_pay_tv_yue).equals("(￥100.00)"));
        // 2000 points are shown as ￥20.00, one yuan for every 100 points, the same rate as 38.55
        // becoming 3855 points.
        assertEquals("2000积分(￥20.00)", text(a, R.id.activity_affirm_pay_tv_jf));
        ((EditText) a.findViewById(R.id.activity_affirm_pay_edt_pay)).setText("12.5");
        pay(a, R.id.activity_affirm_pay_rb_yue, R.id.activity_affirm_pay_btn_submit);
        PayOkActivity ok = receipt(a);
        assertEquals("余额支付", text(ok, R.id.activity_pay_ok_tv_paytype));
        assertEquals("￥12.50", text(ok, R.id.activity_pay_ok_tv_price));
        JsonObject o = lastOrder();
        assertEquals("3", o.get("businessId").getAsString());
        // A transfer is recorded against shop 3 with orderType 1 and is paid at once by balance.
        assertEquals(1, o.get("orderType").getAsInt());
        assertEquals(1, o.get("isPay").getAsInt());
        // 100 - 12.5 = 87.5, both in the backend and in LoginDP.
        assertEquals(87.5, member("13800000000").get("cashBag").getAsDouble(), 0);
        assertEquals(87.5, LoginDP.getLogin().getCashBag(), 0);
    }

    @Test
    public void transferByPointsTakesDigitsOnlyAndWeChatOrAlipayLeaveItUnpaid() {
        login();
        AffirmPayActivity a = transfer("3");
        EditText amount = a.findViewById(R.id.activity_affirm_pay_edt_pay);
        amount.setText("8.5");
        a.findViewById(R.id.activity_affirm_pay_rb_jf).performClick();
        // Switching to points clears the amount already typed.
        assertEquals("", amount.getText().toString());
        amount.setText("25.5");
        // In points mode the field keeps digits only: "25.5" becomes "255".
        assertEquals("255", amount.getText().toString());
        amount.setText("25");
        int dialogs = ShadowDialog.getShownDialogs().size();
        pay(a, R.id.activity_affirm_pay_rb_jf, R.id.activity_affirm_pay_btn_submit);
        waitUntil(() -> ShadowToast.showedToast("积分不足，请充值"));
        // Only the confirm dialog is added, so the points shortfall was refused without a request.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());

        a.findViewById(R.id.activity_affirm_pay_rb_wx).performClick();
        // Switching to WeChat clears the amount again, and decimals are accepted once more.
        assertEquals("", amount.getText().toString());
        amount.setText("8.5");
        pay(a, R.id.activity_affirm_pay_rb_wx, R.id.activity_affirm_pay_btn_submit);
        waitUntil(() -> ShadowToast.showedToast("请先安装微信客户端~"));
        assertEquals(2, lastOrder().get("payType").getAsInt());
        pay(a, R.id.activity_affirm_pay_rb_zfb, R.id.activity_affirm_pay_btn_submit);
        waitUntil(() -> ShadowToast.showedToast("授权失败"));
        // Both tries keep the typed 8.5 unpaid; the Alipay order is last, and the member's 2000
        // points are unchanged.
        assertEquals(1, lastOrder().get("payType").getAsInt());
        assertEquals(0, lastOrder().get("isPay").getAsInt());
        assertEquals(8.5, lastOrder().get("orderPrice").getAsDouble(), 0);
        assertEquals(2000, member("13800000000").get("pointsBag").getAsInt());
    }
}
