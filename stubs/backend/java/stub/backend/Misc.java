// Part of the stand-in for the app's backend (see BackendStub).
package stub.backend;

import static stub.backend.BackendStub.byId;
import static stub.backend.BackendStub.fail;
import static stub.backend.BackendStub.num;
import static stub.backend.BackendStub.ok;
import static stub.backend.BackendStub.page;
import static stub.backend.BackendStub.rows;
import static stub.backend.BackendStub.str;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Delivery addresses, the member's coupons, recharge offers and history, news and feedback. */
final class Misc {

    private static final String[] ADDRESS_FIELDS = {"province", "city", "area", "addressDetail", "linkMan", "linkMobile"};

    private Misc() {
    }

    /** The address by "addressId", or the member's default address when it is empty. */
    static JsonObject addressGet(Req r) {
        JsonObject m = r.member();
        if (!r.s("addressId").isEmpty()) {
            return ok("result", address(m, r.s("addressId")).deepCopy());
        }
        List<JsonObject> list = rows("addresses", a -> mine(m, a) && num(a, "defaultFlag") == 1);
        if (list.isEmpty()) {
            throw fail("暂无默认收货地址");
        }
        return ok("result", list.get(0).deepCopy());
    }

    static JsonObject addressList(Req r) {
        JsonObject m = r.member();
        return page(r, rows("addresses", a -> mine(m, a)));
    }

    static JsonObject addressAdd(Req r) {
        JsonObject m = r.member();
        JsonObject a = new JsonObject();
        a.addProperty("id", BackendStub.nextId("addresses"));
        a.addProperty("memberId", str(m, "id"));
        for (String field : ADDRESS_FIELDS) {
            a.addProperty(field, r.s(field));
        }
        a.addProperty("defaultFlag", 0);
        check(a);
        setDefault(m, a, r.i("defaultFlag", 0) == 1);
        BackendStub.t("addresses").add(a);
        return ok();
    }

    /** Updates the member's address "id" with the fields sent. */
    static JsonObject addressUpdate(Req r) {
        JsonObject m = r.member();
        JsonObject stored = address(m, r.s("id"));
        JsonObject a = stored.deepCopy();
        for (String field : ADDRESS_FIELDS) {
            if (r.p(field) != null) {
                a.addProperty(field, r.s(field));
            }
        }
        check(a);
        for (String field : ADDRESS_FIELDS) {
            stored.addProperty(field, str(a, field));
        }
        if (r.p("defaultFlag") != null) {
            setDefault(m, stored, r.i("defaultFlag", 0) == 1);
        }
        return ok();
    }

    static JsonObject addressDelete(Req r) {
        JsonObject m = r.member();
        BackendStub.t("addresses").remove(address(m, r.s("id")));
        return ok();
    }

    static JsonObject address(JsonObject m, String id) {
        JsonObject a = byId("addresses", id);
        if (a == null || !mine(m, a)) {
            throw fail("收货地址不存在");
        }
        return a;
    }

    /** The member's collected, unused, unexpired coupons, of one shop when "businessId" is sent. */
    static JsonObject couponListNew(Req r) {
        JsonObject m = r.member();
        String businessId = r.s("businessId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mc : rows("memberCoupons", mc -> mine(m, mc) && num(mc, "isUse") == 0)) {
            JsonObject c = byId("coupons", str(mc, "couponId"));
            if (c != null && usable(c) && (businessId.isEmpty() || str(c, "businessId").equals(businessId))) {
                list.add(c);
            }
        }
        return page(r, list);
    }

    /** The member's unused record of coupon "couponId", usable at the shop; refused otherwise. */
    static JsonObject memberCoupon(JsonObject m, String couponId, String businessId) {
        JsonObject c = byId("coupons", couponId);
        List<JsonObject> list = rows("memberCoupons", mc -> mine(m, mc) && str(mc, "couponId").equals(couponId)
                && num(mc, "isUse") == 0);
        if (c == null || list.isEmpty() || !str(c, "businessId").equals(businessId) || !usable(c)) {
            throw fail("优惠券不可用");
        }
        return list.get(0);
    }

    static JsonObject accountingList(Req r) {
        return page(r, rows("accounting", null));
    }

    static JsonObject rechargeList(Req r) {
        JsonObject m = r.member();
        return page(r, newest(rows("recharges", c -> mine(m, c)), "createTimeStr"));
    }

    static JsonObject newsList(Req r) {
        int type = r.i("newsType", -1);
        return page(r, newest(rows("news", n -> type < 0 || num(n, "news_type") == type), "create_timeStr"));
    }

    static JsonObject feedbackAdd(Req r) {
        JsonObject m = r.member();
        if (r.s("contents").isEmpty()) {
            throw fail("请输入您的宝贵意见");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", BackendStub.nextId("feedbacks"));
        f.addProperty("memberId", str(m, "id"));
        f.addProperty("contents", r.s("contents"));
        f.addProperty("createTimeStr", BackendStub.now());
        BackendStub.t("feedbacks").add(f);
        return ok();
    }

    private static boolean mine(JsonObject m, JsonObject row) {
        return str(row, "memberId").equals(str(m, "id"));
    }

    private static void check(JsonObject a) {
        if (str(a, "linkMan").isEmpty()) {
            throw fail("请输入收货人姓名");
        }
        if (str(a, "linkMobile").isEmpty()) {
            throw fail("请输入收货人电话");
        }
        if (str(a, "addressDetail").isEmpty()) {
            throw fail("请输入详细地址");
        }
    }

    /** One default address per member: making one the default clears the others. */
    private static void setDefault(JsonObject m, JsonObject a, boolean isDefault) {
        if (isDefault) {
            for (JsonObject other : rows("addresses", o -> mine(m, o))) {
                other.addProperty("defaultFlag", 0);
            }
        }
        a.addProperty("defaultFlag", isDefault ? 1 : 0);
    }

    private static boolean usable(JsonObject c) {
        String end = str(c, "endTimeStr");
        return end.isEmpty() || end.substring(0, Math.min(10, end.length())).compareTo(BackendStub.now().substring(0, 10)) >= 0;
    }

    private static List<JsonObject> newest(List<JsonObject> list, String time) {
        list.sort(Comparator.comparing((JsonObject o) -> str(o, time)).reversed());
        return list;
    }
}
