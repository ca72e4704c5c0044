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

/** Shops, favourites, menus, member grades, shop coupons, shop videos and the pickup queue. */
final class Shop {

    private static final Comparator<JsonObject> QUEUE = Comparator.<JsonObject, String>comparing(
            o -> str(o, "createTimeStr")).thenComparingLong(o -> Long.parseLong(str(o, "id")));

    private Shop() {
    }

    static JsonObject businessList(Req r) {
        JsonObject m = r.p("sessionKey") != null ? r.member() : null;
        String zoneId = r.s("zoneId");
        String name = r.s("businessName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : rows("business", x -> (zoneId.isEmpty() || str(x, "zoneId").equals(zoneId))
                && named(x, name))) {
            list.add(view(b, m != null && collected(m, str(b, "id"))));
        }
        return page(r, list);
    }

    static JsonObject businessGet(Req r) {
        JsonObject m = r.p("sessionKey") != null ? r.member() : null;
        JsonObject b = business(r.s("businessId"));
        return ok("result", view(b, m != null && collected(m, str(b, "id"))));
    }

    static JsonObject addBusinessMember(Req r) {
        JsonObject m = r.member();
        JsonObject b = business(r.s("businessId"));
        if (!collected(m, str(b, "id"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", BackendStub.nextId("businessMembers"));
            row.addProperty("memberId", str(m, "id"));
            row.addProperty("businessId", str(b, "id"));
            BackendStub.t("businessMembers").add(row);
        }
        return ok();
    }

    static JsonObject deleteBusinessMember(Req r) {
        JsonObject m = r.member();
        String businessId = businessId(r);
        for (JsonObject row : rows("businessMembers", row -> str(row, "memberId").equals(str(m, "id"))
                && str(row, "businessId").equals(businessId))) {
            BackendStub.t("businessMembers").remove(row);
        }
        return ok();
    }

    /** The member's favourite shops in the order they were added, filtered by "businessName". */
    static JsonObject listBusiness(Req r) {
        JsonObject m = r.member();
        String name = r.s("businessName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : rows("businessMembers", row -> str(row, "memberId").equals(str(m, "id")))) {
            JsonObject b = byId("business", str(row, "businessId"));
            if (b != null && named(b, name)) {
                list.add(view(b, true));
            }
        }
        return page(r, list);
    }

    static JsonObject catalogList(Req r) {
        String businessId = businessId(r);
        return page(r, rows("catalogs", c -> str(c, "businessId").equals(businessId)));
    }

    static JsonObject productList(Req r) {
        JsonObject c = byId("catalogs", r.s("catalogId"));
        if (c == null || (!r.s("businessId").isEmpty() && !r.s("businessId").equals(str(c, "businessId")))) {
            throw fail("商品分类不存在");
        }
        return page(r, rows("products", p -> str(p, "catalogId").equals(str(c, "id"))));
    }

    static JsonObject productGet(Req r) {
        JsonObject p = byId("products", r.s("productId"));
        if (p == null) {
            throw fail("商品不存在");
        }
        return ok("result", p.deepCopy());
    }

    /** The member's grades, at one shop when "businessId" is sent. */
    static JsonObject gradeList(Req r) {
        JsonObject m = r.member();
        String businessId = r.s("businessId");
        return page(r, rows("gradeMembers", g -> str(g, "memberId").equals(str(m, "id"))
                && (businessId.isEmpty() || str(g, "businessId").equals(businessId))));
    }

    /** The shop's unexpired coupons that the member has not collected. */
    static JsonObject notCollectList(Req r) {
        JsonObject m = r.member();
        String businessId = businessId(r);
        return page(r, rows("coupons", c -> str(c, "businessId").equals(businessId) && usable(c)
                && !hasCoupon(m, str(c, "id"))));
    }

    static JsonObject addCollect(Req r) {
        JsonObject m = r.member();
        JsonObject c = byId("coupons", r.s("couponId"));
        if (c == null) {
            throw fail("优惠券不存在");
        }
        if (!usable(c)) {
            throw fail("优惠券已过期");
        }
        if (hasCoupon(m, str(c, "id"))) {
            throw fail("您已领取过该优惠券");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", BackendStub.nextId("memberCoupons"));
        row.addProperty("memberId", str(m, "id"));
        row.addProperty("couponId", str(c, "id"));
        row.addProperty("isUse", 0);
        BackendStub.t("memberCoupons").add(row);
        return ok();
    }

    static JsonObject vedioList(Req r) {
        String businessId = businessId(r);
        return page(r, rows("businessVedios", v -> str(v, "businessId").equals(businessId)));
    }

    /** For each of "orderIds" in turn, how many of the shop's waiting orders are ahead of it. */
    static JsonObject orderQueueNo(Req r) {
        String businessId = businessId(r);
        if (r.s("orderIds").isEmpty()) {
            throw fail("订单不存在");
        }
        List<JsonObject> waiting = waiting(businessId);
        StringBuilder sb = new StringBuilder();
        for (String id : r.s("orderIds").split(",")) {
            JsonObject o = byId("orders", id.trim());
            if (o == null || !str(o, "businessId").equals(businessId)) {
                throw fail("订单不存在");
            }
            int ahead = 0;
            for (JsonObject w : waiting) {
                if (QUEUE.compare(w, o) < 0) {
                    ahead++;
                }
            }
            sb.append(sb.length() == 0 ? "" : ",").append(ahead);
        }
        JsonObject o = ok();
        o.addProperty("orderQueueNoArray", sb.toString());
        return o;
    }

    static JsonObject orderQueueCounts(Req r) {
        JsonObject o = ok();
        o.addProperty("orderQueueCounts", String.valueOf(waiting(businessId(r)).size()));
        return o;
    }

    /** Paid, not yet picked-up orders of the shop (transfers are not queued). */
    private static List<JsonObject> waiting(String businessId) {
        return rows("orders", o -> str(o, "businessId").equals(businessId) && num(o, "isPay") == 1
                && num(o, "isGet") != 3 && num(o, "orderType") != 1);
    }

    private static JsonObject business(String id) {
        JsonObject b = byId("business", id);
        if (b == null) {
            throw fail("商铺不存在");
        }
        return b;
    }

    private static String businessId(Req r) {
        return str(business(r.s("businessId")), "id");
    }

    private static JsonObject view(JsonObject b, boolean collect) {
        JsonObject v = b.deepCopy();
        v.addProperty("isCollect", collect ? 1 : 0);
        return v;
    }

    private static boolean named(JsonObject b, String name) {
        return str(b, "businessName").contains(name) || str(b, "name").contains(name);
    }

    private static boolean collected(JsonObject m, String businessId) {
        return !rows("businessMembers", row -> str(row, "memberId").equals(str(m, "id"))
                && str(row, "businessId").equals(businessId)).isEmpty();
    }

    private static boolean hasCoupon(JsonObject m, String couponId) {
        return !rows("memberCoupons", mc -> str(mc, "memberId").equals(str(m, "id"))
                && str(mc, "couponId").equals(couponId)).isEmpty();
    }

    private static boolean usable(JsonObject c) {
        String end = str(c, "endTimeStr");
        String today = BackendStub.now().substring(0, 10);
        return end.isEmpty() || end.substring(0, Math.min(10, end.length())).compareTo(today) >= 0;
    }
}
