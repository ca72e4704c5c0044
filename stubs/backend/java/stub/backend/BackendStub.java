// Stand-in for the app's backend: a small server on this machine answering the app's calls from its own state.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: answers the app's /api/... calls, its image downloads and its update check from
 * in-memory state seeded from stubs/backend/seed.json (system property "stub.seed"), on 127.0.0.1 over HTTP (the
 * JVM's http proxy) and HTTPS. Copies of this class in other class loaders reach the running one through a bridge
 * kept in the system properties under "stub.backend".
 */
public final class BackendStub {

    interface Api {
        JsonObject call(Req r);
    }

    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private static final Map<String, Api> ROUTES = new HashMap<>();

    static {
        on("/api/login/login", Account::login);
        on("/api/login/logout", Account::logout);
        on("/api/login/checkMobile", Account::checkMobile);
        on("/api/login/sendSms", Account::sendSms);
        on("/api/login/reg", Account::reg);
        on("/api/login/findPassword", Account::findPassword);
        on("/api/login/updatePassword", Account::updatePassword);
        on("/api/member/get", Account::memberGet);
        on("/api/member/update", Account::memberUpdate);
        on("/api/file/upload", Account::upload);
        on("/api/productAdv/list", Home::adList);
        on("/api/zone/list", Home::zoneList);
        on("/api/zone/closeList", Home::closeList);
        on("/api/order/add", Orders::add);
        on("/api/order/list", Orders::list);
        on("/api/order/get", Orders::get);
        on("/api/order/getDetail", Orders::getDetail);
        on("/api/order/delete", Orders::delete);
        on("/api/order/cancel", Orders::cancel);
        on("/api/member/getNewMemberFlag", Orders::newMemberFlag);
        on("/api/pay/wxpackage", Orders::wxPackage);
        on("/api/pay/alipackage", Orders::aliPackage);
        on("/api/pay/aliauth", Orders::aliAuth);
        on("/api/pay/wxrecharge", Orders::wxRecharge);
        on("/api/pay/alirecharge", Orders::aliRecharge);
        on("/api/address/get", Misc::addressGet);
        on("/api/address/list", Misc::addressList);
        on("/api/address/add", Misc::addressAdd);
        on("/api/address/update", Misc::addressUpdate);
        on("/api/address/delete", Misc::addressDelete);
        on("/api/coupon/listNew", Misc::couponListNew);
        on("/api/accounting/list", Misc::accountingList);
        on("/api/recharge/list", Misc::rechargeList);
        on("/api/news/list", Misc::newsList);
        on("/api/feedBack/add", Misc::feedbackAdd);
        on("/api/business/list", Shop::businessList);
        on("/api/business/get", Shop::businessGet);
        on("/api/member/addBusinessMember", Shop::addBusinessMember);
        on("/api/member/deleteBusinessMember", Shop::deleteBusinessMember);
        on("/api/member/listBusiness", Shop::listBusiness);
        on("/api/catalog/list", Shop::catalogList);
        on("/api/product/list", Shop::productList);
        on("/api/product/get", Shop::productGet);
        on("/api/gradeMember/list", Shop::gradeList);
        on("/api/coupon/notCollectList", Shop::notCollectList);
        on("/api/coupon/addCollect", Shop::addCollect);
        on("/api/businessVedio/list", Shop::vedioList);
        on("/api/order/getOrderQueueNo", Shop::orderQueueNo);
        on("/api/order/getOrderQueueCounts", Shop::orderQueueCounts);
    }

    private static void on(String path, Api api) {
        ROUTES.put(path, api);
    }

    private static final String BRIDGE = "stub.backend";
    private static final String IMAGES = "/images/static/img/";
    private static final String UPDATE_XML = "/download/android/update.xml";

    static JsonObject db;
    static final Map<String, String> sessions = new HashMap<>();
    static final Map<String, String> smsCodes = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    /** Paths that answer 503, as a server or network failure would. */
    static final Set<String> down = new HashSet<>();
    private static byte[] png;
    private static byte[] apk;

    private BackendStub() {
    }

    public static synchronized void start() {
        if (bridge() != null) {
            return;
        }
        try {
            load();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1",
                    Integer.getInteger("stub.http.port", 18080)), 0);
            http.createContext("/", BackendStub::handle);
            http.start();
            String keystore = System.getProperty("stub.keystore");
            if (keystore != null) {
                char[] pw = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keystore)) {
                    ks.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                // the JDK's TLS reads its named groups once, through the first "EC" provider; Robolectric's Conscrypt,
                // put first, cannot read them all, so they are read with it set aside
                Provider conscrypt = Security.getProvider("Conscrypt");
                Security.removeProvider("Conscrypt");
                try {
                    ssl.createSSLEngine();
                } finally {
                    if (conscrypt != null) {
                        Security.insertProviderAt(conscrypt, 1);
                    }
                }
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                        Integer.getInteger("stub.https.port", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", BackendStub::handle);
                https.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend stub failed to start", e);
        }
        Function<String, String> f = BackendStub::command;
        System.getProperties().put(BRIDGE, f);
    }

    public static synchronized void reset() {
        start();
        call("reset", "");
    }

    public static String smsCode(String mobile) {
        return call("sms", mobile);
    }

    /** The member record (with password) of this mobile, or null. */
    public static JsonObject member(String mobile) {
        String s = call("member", mobile);
        return s == null ? null : JsonParser.parseString(s).getAsJsonObject();
    }

    /** A copy of a table of the state, e.g. "members", "orders", "feedbacks". */
    public static JsonArray table(String name) {
        String s = call("table", name);
        return s == null ? null : JsonParser.parseString(s).getAsJsonArray();
    }

    /** Sets a field of the row "id" of a table (a number when the value is one), as the shop or another customer would. */
    public static void set(String table, String id, String field, String value) {
        call("set", table + " " + id + " " + field + " " + value);
    }

    /** Makes a path fail with 503 (a network error to the app) until it is brought back up. */
    public static void down(String path, boolean isDown) {
        call("down", (isDown ? "+" : "-") + path);
    }

    public static void setUpdateVersion(int versionnum) {
        call("update", String.valueOf(versionnum));
    }

    @SuppressWarnings("unchecked")
    private static Function<String, String> bridge() {
        return (Function<String, String>) System.getProperties().get(BRIDGE);
    }

    private static String call(String op, String arg) {
        Function<String, String> f = bridge();
        return f == null ? null : f.apply(op + " " + arg);
    }

    private static synchronized String command(String cmd) {
        int sp = cmd.indexOf(' ');
        String op = cmd.substring(0, sp);
        String arg = cmd.substring(sp + 1);
        switch (op) {
            case "reset":
                load();
                return "";
            case "sms":
                return smsCodes.get(arg);
            case "member":
                JsonObject m = find("members", "mobile", arg);
                return m == null ? null : m.toString();
            case "table":
                return t(arg).toString();
            case "set":
                String[] a = arg.split(" ", 4);
                byId(a[0], a[1]).add(a[2], a[3].matches("-?\\d+(\\.\\d+)?") ? JsonParser.parseString(a[3]) : new JsonPrimitive(a[3]));
                return "";
            case "down":
                if (arg.startsWith("+")) {
                    down.add(arg.substring(1));
                } else {
                    down.remove(arg.substring(1));
                }
                return "";
            case "update":
                db.getAsJsonObject("update").addProperty("versionnum", Integer.parseInt(arg));
                return "";
            default:
                throw new IllegalArgumentException(cmd);
        }
    }

    private static void load() {
        String path = System.getProperty("stub.seed", "stubs/backend/seed.json");
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
        sessions.clear();
        smsCodes.clear();
        files.clear();
        down.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            synchronized (BackendStub.class) {
                if (down.contains(path)) {
                    send(ex, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/api/")) {
                    Api api = ROUTES.get(path);
                    if (api == null) {
                        send(ex, 404, "application/json;charset=UTF-8", json(result("404", "接口不存在")));
                    } else {
                        send(ex, 200, "application/json;charset=UTF-8", json(api(api, new Req(ex, body))));
                    }
                } else if (path.startsWith(IMAGES)) {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    byte[] data = files.get(name);
                    send(ex, 200, data == null ? "image/png" : contentType(name), data == null ? png() : data);
                } else if (path.equals(UPDATE_XML)) {
                    send(ex, 200, "text/xml;charset=UTF-8", updateXml());
                } else if (path.equals(URI.create(str(db.getAsJsonObject("update"), "url")).getPath())) {
                    send(ex, 200, "application/vnd.android.package-archive", apk());
                } else {
                    send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            send(ex, 500, "application/json;charset=UTF-8", json(result("500", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    private static JsonObject api(Api api, Req r) {
        String key = r.p("sessionKey");
        if (key != null && !sessions.containsKey(key)) {
            return result("9999", "登录已失效，请重新登录");
        }
        try {
            return api.call(r);
        } catch (Fail f) {
            return result(f.code, f.getMessage());
        }
    }

    private static byte[] json(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    private static byte[] updateXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("update").entrySet()) {
            String v = e.getValue().getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append("    <").append(e.getKey()).append('>').append(v).append("</").append(e.getKey()).append(">\n");
        }
        return sb.append("</update>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A stand-in apk: a small zip archive. */
    private static byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("stub.txt"));
                zip.write(("stand-in apk, version " + str(db.getAsJsonObject("update"), "version"))
                        .getBytes(StandardCharsets.UTF_8));
            }
            apk = out.toByteArray();
        }
        return apk;
    }

    /** A 64x64 light grey PNG. */
    private static byte[] png() throws IOException {
        if (png == null) {
            int size = 64;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size * 3; x++) {
                        z.write(0xdd);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- helpers for the endpoint classes ----

    static JsonArray t(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    static List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : t(table)) {
            if (filter == null || filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject find(String table, String field, String value) {
        for (JsonElement e : t(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject byId(String table, String id) {
        return find(table, "id", id);
    }

    static String nextId(String table) {
        long max = 0;
        for (JsonElement e : t(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), "id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        return String.valueOf(max + 1);
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject result(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok() {
        return result("0", "操作成功");
    }

    static JsonObject ok(String field, JsonElement value) {
        JsonObject o = ok();
        o.add(field, value);
        return o;
    }

    static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    /** Answers total and rows (copies); pages by "page"/"rows" when the request has a page. */
    static JsonObject page(Req r, List<JsonObject> all) {
        int from = 0;
        int to = all.size();
        if (r.p("page") != null) {
            int rows = Math.max(1, r.i("rows", 10));
            from = Math.min(all.size(), (Math.max(1, r.i("page", 1)) - 1) * rows);
            to = Math.min(all.size(), from + rows);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : all.subList(from, to)) {
            out.add(o.deepCopy());
        }
        JsonObject o = ok("rows", out);
        o.addProperty("total", all.size());
        return o;
    }
}
