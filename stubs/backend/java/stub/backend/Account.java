// Part of the stand-in for the app's backend (see BackendStub).
package stub.backend;

import static stub.backend.BackendStub.fail;
import static stub.backend.BackendStub.find;
import static stub.backend.BackendStub.ok;
import static stub.backend.BackendStub.str;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/** Log-in, registration, passwords, the member's own record and file upload. */
final class Account {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Account() {
    }

    /** The member as the app sees it: without the password. */
    static JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("password");
        return v;
    }

    static JsonObject login(Req r) {
        JsonObject m = find("members", "mobile", r.s("mobile"));
        if (m == null) {
            throw fail("该手机号未注册");
        }
        if (r.s("password").isEmpty() || !r.s("password").equals(str(m, "password"))) {
            throw fail("密码错误");
        }
        if (!r.s("registrationId").isEmpty()) {
            m.addProperty("registrationId", r.s("registrationId"));
        }
        String sessionId = UUID.randomUUID().toString();
        BackendStub.sessions.put(sessionId, str(m, "id"));
        JsonObject login = view(m);
        login.addProperty("sessionId", sessionId);
        JsonObject o = ok("result", login);
        o.addProperty("sessionId", sessionId);
        return o;
    }

    static JsonObject logout(Req r) {
        r.member();
        BackendStub.sessions.remove(r.p("sessionKey"));
        return ok();
    }

    static JsonObject checkMobile(Req r) {
        String mobile = mobile(r);
        boolean exists = find("members", "mobile", mobile) != null;
        JsonObject o = BackendStub.result("0", exists ? "该手机号已注册" : "该手机号未注册");
        o.addProperty("isExist", exists ? "1" : "0");
        return o;
    }

    /** tempId 1: registration code (mobile must be free); 3: password code (mobile must exist). */
    static JsonObject sendSms(Req r) {
        String mobile = mobile(r);
        boolean exists = find("members", "mobile", mobile) != null;
        if ("1".equals(r.s("tempId")) && exists) {
            throw fail("该手机号已注册");
        }
        if ("3".equals(r.s("tempId")) && !exists) {
            throw fail("该手机号未注册");
        }
        BackendStub.smsCodes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok();
    }

    static JsonObject reg(Req r) {
        String mobile = mobile(r);
        if (find("members", "mobile", mobile) != null) {
            throw fail("该手机号已注册");
        }
        String password = password(r, "password");
        useCode(mobile, r.s("smsval"));
        JsonObject m = new JsonObject();
        m.addProperty("id", BackendStub.nextId("members"));
        m.addProperty("mobile", mobile);
        m.addProperty("password", password);
        m.addProperty("nickName", mobile);
        m.addProperty("memberName", "");
        m.addProperty("sex", 0);
        m.addProperty("imageName", "");
        m.addProperty("cashBag", 0.0);
        m.addProperty("pointsBag", 0);
        m.addProperty("registrationId", r.s("registrationId"));
        BackendStub.t("members").add(m);
        return ok("result", view(m));
    }

    static JsonObject findPassword(Req r) {
        JsonObject m = find("members", "mobile", mobile(r));
        if (m == null) {
            throw fail("该手机号未注册");
        }
        String password = password(r, "password");
        useCode(str(m, "mobile"), r.s("smsval"));
        m.addProperty("password", password);
        return ok("result", view(m));
    }

    static JsonObject updatePassword(Req r) {
        JsonObject m = r.member();
        if (!r.s("oldPassword").equals(str(m, "password"))) {
            throw fail("原密码错误");
        }
        m.addProperty("password", password(r, "newPassword"));
        return ok();
    }

    static JsonObject memberGet(Req r) {
        return ok("result", view(r.member()));
    }

    static JsonObject memberUpdate(Req r) {
        JsonObject m = r.member();
        if (r.p("id") != null && !r.s("id").equals(str(m, "id"))) {
            throw fail("会员信息有误");
        }
        for (String field : new String[]{"nickName", "memberName", "imageName"}) {
            if (!r.s(field).isEmpty()) {
                m.addProperty(field, r.s(field));
            }
        }
        if (r.p("sex") != null) {
            int sex = r.i("sex", -1);
            if (sex != 0 && sex != 1) {
                throw fail("性别有误");
            }
            m.addProperty("sex", sex);
        }
        return ok();
    }

    /** Keeps the "multipleFile" part under a new name (replacing oldFileName) and answers that name. */
    static JsonObject upload(Req r) {
        r.member();
        byte[] data = r.files.get("multipleFile");
        if (data == null || data.length == 0) {
            throw fail("请选择要上传的文件");
        }
        String original = r.fileNames.get("multipleFile");
        String ext = original.lastIndexOf('.') < 0 ? "" : original.substring(original.lastIndexOf('.'));
        String name = UUID.randomUUID().toString().replace("-", "") + (ext.matches("\\.[A-Za-z0-9]{1,5}") ? ext : ".jpg");
        BackendStub.files.remove(r.s("oldFileName"));
        BackendStub.files.put(name, data);
        JsonObject o = ok();
        o.addProperty("fileName", name);
        return o;
    }

    private static String mobile(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw fail("手机号码格式不正确");
        }
        return mobile;
    }

    private static String password(Req r, String field) {
        String password = r.s(field);
        if (password.length() < 6 || password.length() > 12) {
            throw fail("密码要求6～12位");
        }
        return password;
    }

    private static void useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(BackendStub.smsCodes.get(mobile))) {
            throw fail("验证码错误");
        }
        BackendStub.smsCodes.remove(mobile);
    }
}
