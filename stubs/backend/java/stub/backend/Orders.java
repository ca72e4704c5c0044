// Part of the stand-in for the app's backend (see BackendStub).
package stub.backend;

import static stub.backend.BackendStub.byId;
import static stub.backend.BackendStub.fail;
import static stub.backend.BackendStub.num;
import static stub.backend.BackendStub.ok;
import static stub.backend.BackendStub.page;
import static stub.backend.BackendStub.rows;
import static stub.backend.BackendStub.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Orders and their payment. isPay: 0 unpaid, 1 paid, 3 refunded; isGet: 0 waiting .. 3 picked up. payType: 0 points
 * (100 points = 1 yuan), 1 Alipay, 2 WeChat, 4 balance. Points and balance orders are paid at once; the billing
 * services are not rebuilt, so WeChat and Alipay orders and recharges stay unpaid.
 */
final class Orders {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Orders() {
    }

    /**
     * A new order (orderType 0 from products, 1 a transfer of the amount sent), or an unpaid order paid with "payType":
     * the one "orderId" names, or the member's unpaid order at the shop that the request repeats (the same products,
     * quantities, unit prices and amount, as the unpaid order's screen re-sends them), taking the pickup time or
     * delivery address sent. The price sent (orderPrice; orderPoints for points) must be the one worked out here. A
     * balance or points payment takes what the app takes locally: the yuan it sent, or its points rounded (sent yuan
     * * 100; a transfer sends points).
     */
    static JsonObject add(Req r) {
        JsonObject m = r.member();
        int payType = r.i("payType", -1);
        if (payType != 0 && payType != 1 && payType != 2 && payType != 4) {
            throw fail("请选择支付方式");
        }
        double sent = r.d(payType == 0 ? "orderPoints" : "orderPrice", Double.NaN);
        double yuan = sent;
        double points = sent * 100;
        JsonObject o = r.s("orderId").isEmpty() ? repeated(r, m, sent) : own(m, r.s("orderId"));
        if (o != null) {
            if (num(o, "isPay") != 0) {
                throw fail("该订单已支付");
            }
            o = o.deepCopy();
            if (num(o, "isCarry") == 1 && !r.s("addressId").isEmpty()) {
                deliverTo(o, Misc.address(m, r.s("addressId")));
            } else if (num(o, "isCarry") != 1 && num(o, "orderType") == 0 && r.p("leftTime") != null) {
                o.addProperty("leftTime", r.i("leftTime", 0));
            }
        } else if (r.i("orderType", 0) == 1) {
            JsonObject b = business(r.s("businessId"));
            if (num(b, "isTransfer") != 1 && num(b, "isProduct") != 0) {
                throw fail("该商家暂不支持转账");
            }
            yuan = payType == 0 ? sent / 100 : sent;
            points = sent;
            double price = cents(yuan);
            if (!(price > 0)) {
                throw fail("请输入支付金额");
            }
            sent = price;
            o = order(m, b, 1);
            o.addProperty("orderPrice", price);
        } else {
            o = products(r, m);
        }
        double price = num(o, "orderPrice");
        if (!(Math.abs(sent - price) < 0.01)) {
            throw fail("订单金额有误，请刷新后重试");
        }
        o.addProperty("payType", payType);
        pay(m, o, yuan, points);
        JsonArray orders = BackendStub.t("orders");
        JsonObject stored = byId("orders", str(o, "id"));
        if (stored == null) {
            orders.add(o);
        } else {
            orders.set(orders.asList().indexOf(stored), o);
        }
        return ok("result", o.deepCopy());
    }

    /** The member's orders, newest first, filtered by isPay, isGet, notGet (isGet other than) and businessId. */
    static JsonObject list(Req r) {
        JsonObject m = r.member();
        int isPay = r.i("isPay", -1);
        int isGet = r.i("isGet", -1);
        int notGet = r.i("notGet", -1);
        String businessId = r.s("businessId");
        List<JsonObject> list = rows("orders", o -> str(o, "memberId").equals(str(m, "id"))
                && (isPay < 0 || num(o, "isPay") == isPay) && (isGet < 0 || num(o, "isGet") == isGet)
                && (notGet < 0 || num(o, "isGet") != notGet)
                && (businessId.isEmpty() || str(o, "businessId").equals(businessId)));
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "createTimeStr"))
                .thenComparingLong(o -> Long.parseLong(str(o, "id"))).reversed());
        return page(r, list);
    }

    static JsonObject get(Req r) {
        return ok("result", own(r.member(), r.s("orderId")).deepCopy());
    }

    /** The order's products, each with its unit price, quantity and chosen options (productJson). */
    static JsonObject getDetail(Req r) {
        JsonObject o = own(r.member(), r.s("orderId"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("orderProductList")) {
            list.add(e.getAsJsonObject());
        }
        return page(r, list);
    }

    static JsonObject delete(Req r) {
        JsonObject o = own(r.member(), r.s("orderId"));
        if (num(o, "isPay") != 0) {
            throw fail("只能删除未支付的订单");
        }
        BackendStub.t("orders").remove(o);
        return ok();
    }

    /** Cancels a paid order the shop has not taken yet: its balance or points go back, and it is marked refunded. */
    static JsonObject cancel(Req r) {
        JsonObject m = r.member();
        JsonObject o = own(m, r.s("orderId"));
        if (num(o, "orderType") != 0 || num(o, "isPay") != 1 || num(o, "isGet") != 0) {
            throw fail("该订单不能取消");
        }
        if (num(o, "payType") == 4) {
            m.addProperty("cashBag", BigDecimal.valueOf(num(m, "cashBag")).add(BigDecimal.valueOf(num(o, "orderPrice")))
                    .doubleValue());
        } else if (num(o, "payType") == 0) {
            m.addProperty("pointsBag", (long) num(m, "pointsBag") + (long) num(o, "orderPoints"));
        }
        o.addProperty("isPay", 3);
        return ok();
    }

    /** new_flag 1 when the member has no paid order (at shop "businessId" when sent), else 2. */
    static JsonObject newMemberFlag(Req r) {
        JsonObject m = r.member();
        JsonObject o = ok();
        o.addProperty("new_flag", isNew(m, r.s("businessId")) ? 1 : 2);
        return o;
    }

    static JsonObject wxPackage(Req r) {
        JsonObject o = unpaid(r);
        return ok("result", wxPay("wx" + str(o, "orderNo") + nonce().substring(0, 10)));
    }

    static JsonObject aliPackage(Req r) {
        JsonObject o = unpaid(r);
        return ok("result", aliPay(str(o, "orderNo"), num(o, "orderPrice"), str(o, "businessName")));
    }

    static JsonObject aliAuth(Req r) {
        JsonObject m = r.member();
        Map<String, String> p = new LinkedHashMap<>();
        p.put("apiname", "com.alipay.account.auth");
        p.put("method", "alipay.open.auth.sdk.code.get");
        p.put("auth_type", "AUTHACCOUNT");
        p.put("scope", "kuaijie");
        p.put("target_id", str(m, "id") + nonce().substring(0, 16));
        JsonObject a = new JsonObject();
        a.addProperty("authInfo", signed(p));
        return ok("result", a);
    }

    static JsonObject wxRecharge(Req r) {
        JsonObject offer = offer(r);
        return ok("result", wxPay("wx" + rechargeNo(r, offer)));
    }

    static JsonObject aliRecharge(Req r) {
        JsonObject offer = offer(r);
        return ok("result", aliPay(rechargeNo(r, offer), num(offer, "money"), str(offer, "name")));
    }

    /** An order of the products sent (productIdArray, productQtyArray, productAttrJson), priced as the app does. */
    private static JsonObject products(Req r, JsonObject m) {
        JsonObject b = business(r.s("businessId"));
        String[] ids = r.s("productIdArray").isEmpty() ? new String[0] : r.s("productIdArray").split(",");
        String[] qtys = r.s("productQtyArray").split(",");
        if (ids.length == 0 || ids.length != qtys.length) {
            throw fail("请选择商品");
        }
        JsonArray attrs = r.s("productAttrJson").isEmpty() ? new JsonArray()
                : JsonParser.parseString(r.s("productAttrJson")).getAsJsonArray();
        int next = 0;
        double sum = 0;
        int count = 0;
        JsonArray lines = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject p = byId("products", ids[i].trim());
            int qty;
            try {
                qty = Integer.parseInt(qtys[i].trim());
            } catch (NumberFormatException e) {
                qty = 0;
            }
            if (p == null || !str(p, "businessId").equals(str(b, "id"))) {
                throw fail("商品不存在或已下架");
            }
            if (qty <= 0) {
                throw fail("商品数量有误");
            }
            double unit = num(p, num(p, "isSales") == 1 ? "specialPrice" : "productPrice");
            JsonArray chosen = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("productAttrList")) {
                JsonObject attr = e.getAsJsonObject();
                if (next < attrs.size() && str(attrs.get(next).getAsJsonObject(), "attrId").equals(str(attr, "id"))) {
                    JsonObject value = null;
                    for (JsonElement v : attr.getAsJsonArray("productAttrValueList")) {
                        if (str(v.getAsJsonObject(), "id").equals(str(attrs.get(next).getAsJsonObject(), "attrValueId"))) {
                            value = v.getAsJsonObject();
                        }
                    }
                    if (value == null) {
                        throw fail("商品规格有误");
                    }
                    unit += num(value, "price");
                    JsonObject a = new JsonObject();
                    a.addProperty("attr", str(attr, "title") + ":" + str(value, "title"));
                    chosen.add(a);
                    next++;
                }
            }
            sum += new BigDecimal(Double.toString(qty)).multiply(new BigDecimal(Double.toString(unit))).doubleValue();
            count += qty;
            JsonObject line = new JsonObject();
            line.addProperty("id", str(p, "id"));
            line.addProperty("productName", str(p, "productName"));
            line.addProperty("imageName", str(p, "imageName"));
            line.addProperty("productPrice", unit);
            line.addProperty("quantity", qty);
            line.addProperty("number", qty);
            JsonObject json = new JsonObject();
            json.add("productAttr", chosen);
            line.add("productJson", json);
            lines.add(line);
        }
        if (next != attrs.size()) {
            throw fail("商品规格有误");
        }
        JsonObject o = order(m, b, 0);
        boolean carry = num(b, "isCarry") == 1;
        if (carry) {
            if (sum < num(b, "carryLimit")) {
                throw fail("还未达到起送金额");
            }
            deliverTo(o, Misc.address(m, r.s("addressId")));
        } else {
            o.addProperty("leftTime", r.i("leftTime", 0));
        }
        double carryPrice = carry && sum < num(b, "carryFree") ? num(b, "carryPrice") : 0;
        double packPrice = num(b, "isPack") == 1 && (carry || r.p("packNum") != null) ? count * num(b, "packPrice") : 0;
        List<JsonObject> grades = rows("gradeMembers", g -> str(g, "memberId").equals(str(m, "id"))
                && str(g, "businessId").equals(str(b, "id")));
        double rebate = grades.isEmpty() ? 1 : num(grades.get(0), "rebate");
        double price = sum * rebate + carryPrice + packPrice;
        JsonArray cuts = b.getAsJsonArray("limitFullCut");
        if (cuts != null && cuts.size() > 0 && num(cuts.get(0).getAsJsonObject(), "price") != 0) {
            for (int i = cuts.size() - 1; i >= 0; i--) {
                JsonObject cut = cuts.get(i).getAsJsonObject();
                if (price >= num(cut, "price")) {
                    price -= num(cut, "sale");
                    o.addProperty("fullLimit", (int) num(cut, "price"));
                    o.addProperty("fullCut", (int) num(cut, "sale"));
                    break;
                }
            }
        }
        int newCut = num(b, "newCut") != 0 && isNew(m, str(b, "id")) ? (int) num(b, "newCut") : 0;
        price -= newCut;
        if (!r.s("couponId").isEmpty()) {
            Misc.memberCoupon(m, r.s("couponId"), str(b, "id"));
            JsonObject c = byId("coupons", r.s("couponId")).deepCopy();
            price -= num(c, "rebate");
            o.add("coupon", c);
        }
        o.addProperty("isCarry", carry ? 1 : 0);
        o.addProperty("remark", r.s("remark"));
        o.addProperty("carryPrice", carryPrice);
        o.addProperty("packPrice", packPrice);
        o.addProperty("newCut", newCut);
        o.addProperty("gradeName", grades.isEmpty() ? "" : str(grades.get(0), "gradeName"));
        o.addProperty("gradeRebate", rebate);
        o.addProperty("orderPrice", cents(Math.max(0, price)));
        o.add("orderProductList", lines);
        return o;
    }

    private static void deliverTo(JsonObject o, JsonObject a) {
        o.addProperty("addressId", str(a, "id"));
        o.addProperty("linkMan", str(a, "linkMan"));
        o.addProperty("linkMobile", str(a, "linkMobile"));
        o.addProperty("linkAddress", str(a, "province") + str(a, "city") + str(a, "area") + str(a, "addressDetail"));
    }

    /** The member's unpaid order at shop "businessId" with the products, quantities, unit prices and amount sent. */
    private static JsonObject repeated(Req r, JsonObject m, double sent) {
        String lines = r.s("productIdArray") + ";" + r.s("productQtyArray") + ";" + r.s("productPriceArray");
        for (JsonObject o : rows("orders", x -> str(x, "memberId").equals(str(m, "id")) && num(x, "isPay") == 0
                && str(x, "businessId").equals(r.s("businessId")) && Math.abs(num(x, "orderPrice") - sent) < 0.01)) {
            StringJoiner ids = new StringJoiner(",");
            StringJoiner qtys = new StringJoiner(",");
            StringJoiner prices = new StringJoiner(",");
            for (JsonElement e : o.getAsJsonArray("orderProductList")) {
                ids.add(str(e.getAsJsonObject(), "id"));
                qtys.add(str(e.getAsJsonObject(), "number"));
                prices.add(String.valueOf(num(e.getAsJsonObject(), "productPrice")));
            }
            if (lines.equals(ids + ";" + qtys + ";" + prices)) {
                return o;
            }
        }
        return null;
    }

    /** A new unpaid order of the member at the shop, without products, address or discounts yet. */
    private static JsonObject order(JsonObject m, JsonObject b, int orderType) {
        String day = BackendStub.now().substring(0, 10).replace("-", "");
        JsonObject o = new JsonObject();
        o.addProperty("id", BackendStub.nextId("orders"));
        o.addProperty("orderNo", day + String.format("%04d", rows("orders", x -> str(x, "orderNo").startsWith(day)).size() + 1));
        o.addProperty("memberId", str(m, "id"));
        o.addProperty("businessId", str(b, "id"));
        o.addProperty("businessName", str(b, "businessName"));
        o.addProperty("zoneName", str(b, "zoneName"));
        o.addProperty("schoolName", str(byId("zones", str(b, "zoneId")), "schoolName"));
        o.addProperty("imageName", str(b, "imageName"));
        o.addProperty("orderType", orderType);
        o.addProperty("isPay", 0);
        o.addProperty("isGet", 0);
        o.addProperty("orderPrice", 0.0);
        o.addProperty("orderPoints", 0);
        o.addProperty("createTimeStr", BackendStub.now());
        o.addProperty("getNo", "");
        o.addProperty("isCarry", 0);
        for (String field : new String[]{"addressId", "linkMan", "linkMobile", "linkAddress", "remark", "gradeName"}) {
            o.addProperty(field, "");
        }
        for (String field : new String[]{"leftTime", "fullLimit", "fullCut", "newCut"}) {
            o.addProperty(field, 0);
        }
        o.addProperty("carryPrice", 0.0);
        o.addProperty("packPrice", 0.0);
        o.addProperty("gradeRebate", 1.0);
        o.add("coupon", null);
        o.add("orderProductList", new JsonArray());
        return o;
    }

    /** Pays a balance (4) or points (0) order at once from the member's bags; other pay types leave it unpaid. */
    private static void pay(JsonObject m, JsonObject o, double yuan, double points) {
        int payType = (int) num(o, "payType");
        if (payType != 0 && payType != 4) {
            o.addProperty("orderPoints", 0);
            return;
        }
        JsonObject c = o.get("coupon").isJsonObject() ? o.getAsJsonObject("coupon") : null;
        JsonObject mc = c == null ? null : Misc.memberCoupon(m, str(c, "id"), str(o, "businessId"));
        if (payType == 4) {
            if (num(m, "cashBag") - yuan < 0) {
                throw fail("余额不足，请充值");
            }
            m.addProperty("cashBag", num(m, "cashBag") - yuan);
            o.addProperty("orderPoints", 0);
        } else {
            if (num(m, "pointsBag") - points < 0) {
                throw fail("积分不足，请充值");
            }
            m.addProperty("pointsBag", (long) num(m, "pointsBag") - Math.round(points));
            o.addProperty("orderPrice", 0.0);
            o.addProperty("orderPoints", Math.round(points));
        }
        if (mc != null) {
            mc.addProperty("isUse", 1);
        }
        o.addProperty("isPay", 1);
        if (num(o, "orderType") == 1) {
            o.addProperty("isGet", 3);
        } else {
            int max = 0;
            for (JsonObject x : rows("orders", x -> str(x, "businessId").equals(str(o, "businessId")))) {
                try {
                    max = Math.max(max, Integer.parseInt(str(x, "getNo")));
                } catch (NumberFormatException ignored) {
                    // no pickup number yet
                }
            }
            o.addProperty("getNo", String.valueOf(max + 1));
        }
    }

    private static boolean isNew(JsonObject m, String businessId) {
        return rows("orders", o -> str(o, "memberId").equals(str(m, "id")) && num(o, "isPay") == 1
                && (businessId.isEmpty() || str(o, "businessId").equals(businessId))).isEmpty();
    }

    private static JsonObject own(JsonObject m, String orderId) {
        JsonObject o = byId("orders", orderId);
        if (o == null || !str(o, "memberId").equals(str(m, "id"))) {
            throw fail("订单不存在");
        }
        return o;
    }

    private static JsonObject unpaid(Req r) {
        JsonObject o = own(r.member(), r.s("orderId"));
        if (num(o, "isPay") != 0) {
            throw fail("该订单已支付");
        }
        return o;
    }

    private static JsonObject business(String id) {
        JsonObject b = byId("business", id);
        if (b == null) {
            throw fail("商铺不存在");
        }
        if (num(b, "isBusiness") != 1) {
            throw fail("商家已暂停营业");
        }
        return b;
    }

    private static JsonObject offer(Req r) {
        r.member();
        JsonObject offer = byId("accounting", r.s("accountingId"));
        if (offer == null) {
            throw fail("请选择充值金额");
        }
        return offer;
    }

    private static String rechargeNo(Req r, JsonObject offer) {
        return "R" + str(r.member(), "id") + "A" + str(offer, "id") + nonce().substring(0, 12);
    }

    /**
     * The prepay id here is made locally from the order or recharge number plus random hex, and
     * the sign is an uppercase MD5 of the four joined fields with no merchant key. WeChat Pay
     * issues prepay ids only through its unified-order API, and it signs app payments over appid,
     * partnerid and the ASCII-sorted fields with the merchant key appended, so WeChat will not
     * accept this package.
     */
    private static JsonObject wxPay(String prepayId) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("noncestr", nonce());
        p.put("package", "Sign=WXPay");
        p.put("prepayid", prepayId);
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject w = new JsonObject();
        w.addProperty("prepayId", prepayId);
        w.addProperty("nonceStr", p.get("noncestr"));
        w.addProperty("timeStamp", p.get("timestamp"));
        w.addProperty("packageVale", p.get("package"));
        w.addProperty("sign", md5(join(p)).toUpperCase());
        return w;
    }

    private static JsonObject aliPay(String tradeNo, double amount, String subject) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", tradeNo);
        biz.addProperty("total_amount", String.format("%.2f", amount));
        biz.addProperty("subject", subject);
        Map<String, String> p = new LinkedHashMap<>();
        p.put("method", "alipay.trade.app.pay");
        p.put("biz_content", biz.toString());
        p.put("timestamp", BackendStub.now());
        p.put("nonce", nonce());
        JsonObject a = new JsonObject();
        a.addProperty("orderInfo", signed(p));
        return a;
    }

    /** The parameters URL-encoded and joined, with a digest of them as "sign". */
    private static String signed(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            try {
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.append("sign=").append(md5(join(p))).toString();
    }

    private static String join(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nonce() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
