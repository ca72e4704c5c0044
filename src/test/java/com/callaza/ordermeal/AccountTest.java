/*
 * Drives the account screens end to end under Robolectric against BackendStub. The tests cover
 * login with a remembered password and auto-login, registration and password retrieval with SMS
 * codes, the Mine tab's entries and logout, password change, and profile editing with a picture
 * upload. Static helpers chain the screens as Android would: next builds the screen a caller
 * started from that intent, returnTo feeds the finished child's result back, and confirm presses a
 * dialog's action button. Assertions check both the UI and the stored data, which is read through
 * BackendStub or over HTTP with stub.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.callaza.ordermeal.activity.AboutActivity;
import com.callaza.ordermeal.activity.ChangePwdActivity;
import com.callaza.ordermeal.activity.FeedbackActivity;
import com.callaza.ordermeal.activity.LoginActivity;
import com.callaza.ordermeal.activity.MainActivity;
import com.callaza.ordermeal.activity.MsgActivity;
import com.callaza.ordermeal.activity.MyCouponActivity;
import com.callaza.ordermeal.activity.MySellerActivity;
import com.callaza.ordermeal.activity.RegisterActivity;
import com.callaza.ordermeal.activity.RetrievePwdActivity;
import com.callaza.ordermeal.activity.UserInfoActivity;
import com.callaza.ordermeal.activity.WalletActivity;
import com.callaza.ordermeal.util.LoginDP;
import com.eltero.app.AppConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.backend.BackendStub;

public class AccountTest extends AppTestBase {

    /**
     * Holds System.nanoTime of the previous tap. It is static, so taps are spaced even across
     * consecutive tests.
     */
    private static long lastTap;

    /** Starts the activity the caller started last, as Android does, with the caller's intent. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Peeking leaves the intent queued. The assertion fails at once when a different screen
        // was started.
        Intent intent = shadowOf(caller).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the caller's intent passes its extras on, and setup() brings the screen to
        // resumed and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result back to its caller. */
    static void returnTo(Activity caller, Activity child) {
        // The child must already have called finish. child.getIntent() is the intent the caller
        // started, which receiveResult uses to match the request.
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a Mine tab entry; xUtils drops a tap that comes less than 0.3 s (of real time) after the last. */
    static void tap(Activity a, int id) {
        // Waits 350 ms from the previous tap, which is 50 ms more than the 0.3 s limit.
        waitUntil(() -> System.nanoTime() - lastTap > 350_000_000L);
        lastTap = System.nanoTime();
        a.findViewById(id).performClick();
    }

    /** Taps "确认" in the latest confirmation dialog. */
    static void confirm() {
        // BUTTON_NEGATIVE is the button that carries the action in the app's dialogs.
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
    }

    /** Sends the SMS code on the screen's button and returns the code the stand-in made. */
    static String sendCode(Activity a, int account, int button, String mobile) {
        type(a, account, mobile);
        a.findViewById(button).performClick();
        // Waiting for the toast ensures the send has finished before the code is read from
        // BackendStub.
        waitUntil(() -> ShadowToast.showedToast("验证码已发送到您的手机，请注意查收"));
        return BackendStub.smsCode(mobile);
    }

    @Test
    public void loginRemembersThePasswordAndAutoLoginsNextTime() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The remember-password box starts checked, so this login stores the password.
        assertTrue(((CheckBox) login.findViewById(R.id.activity_login_chk_pwd)).isChecked());
        type(login, R.id.activity_login_edt_account, "13800000000");
        type(login, R.id.activity_login_edt_pwd, "123456");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        // The screen finishes only after the server's reply arrives, so the test polls instead of
        // checking right away.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("小明", LoginDP.getLogin().getNickName());
        assertNotNull(LoginDP.getLogin().getSessionId());
        assertEquals("13800000000", AppConfig.getString("Account"));
        assertEquals("123456", AppConfig.getString("Pwd"));
        // Clearing the in-memory login keeps the stored credentials. The new login screen then
        // logs in on its own and finishes without a tap.
        LoginDP.setLogin(null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(again::isFinishing);
        assertTrue(LoginDP.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndAnUncheckedBoxKeepsNoPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_edt_account, "13800000000");
        type(login, R.id.activity_login_edt_pwd, "654321");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        // A wrong password keeps the screen open and logs nobody in.
        waitUntil(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(LoginDP.isLogin());
        ((CheckBox) login.findViewById(R.id.activity_login_chk_pwd)).setChecked(false);
        // The box was unchecked just before this successful login, so an empty password is stored.
        type(login, R.id.activity_login_edt_pwd, "123456");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals("", AppConfig.getString("Pwd"));
        // A fresh screen fills in the remembered account and restores the unchecked box.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000000", text(again, R.id.activity_login_edt_account));
        assertFalse(((CheckBox) again.findViewById(R.id.activity_login_chk_pwd)).isChecked());
    }

    @Test
    public void newUserRegistersWithTheCodeAndTheLoginScreenGetsTheMobile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_btn_register).performClick();
        // Checks that the register button started RegisterActivity, and builds that screen from
        // the intent.
        RegisterActivity reg = next(login, RegisterActivity.class);
        String code = sendCode(reg, R.id.activity_register_edt_account, R.id.activity_register_btn_get_verify,
                "13700000000");
        type(reg, R.id.activity_register_edt_pwd, "abc123");
        type(reg, R.id.activity_register_edt_code, code);
        // Submitting opens a confirmation dialog first, and confirm() lets the request go out.
        reg.findViewById(R.id.activity_register_btn_submit).performClick();
        confirm();
        waitUntil(reg::isFinishing);
        // The member record now holds the typed password, which shows the registration reached
        // BackendStub.
        assertEquals("abc123", BackendStub.member("13700000000").get("password").getAsString());
        // Delivering the finished screen's result is what puts the new mobile into the login
        // screen's account field.
        returnTo(login, reg);
        assertEquals("13700000000", text(login, R.id.activity_login_edt_account));
        type(login, R.id.activity_login_edt_pwd, "abc123");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals("13700000000", LoginDP.getLogin().getMobile());
    }

    @Test
    public void takenMobileGetsNoCodeAndAWrongCodeRegistersNobody() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.activity_register_edt_account, "13900000000");
        reg.findViewById(R.id.activity_register_btn_get_verify).performClick();
        // 13900000000 is already a member in BackendStub, so the send is refused.
        waitUntil(() -> ShadowToast.showedToast("该手机号已注册"));
        // No code was made for the refused number.
        assertNull(BackendStub.smsCode("13900000000"));
        String code = sendCode(reg, R.id.activity_register_edt_account, R.id.activity_register_btn_get_verify,
                "13700000000");
        type(reg, R.id.activity_register_edt_pwd, "abc123");
        // Picks a six-digit value that cannot equal the real code. If the code is 000000 it types
        // 111111, otherwise it types 000000.
        type(reg, R.id.activity_register_edt_code, code.equals("000000") ? "111111" : "000000"); // not the code
        reg.findViewById(R.id.activity_register_btn_submit).performClick();
        confirm();
        // A wrong code leaves the screen open and creates no member.
        waitUntil(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(reg.isFinishing());
        assertNull(BackendStub.member("13700000000"));
    }

    @Test
    public void retrievedPasswordWorksAndTheLoginScreenGetsTheMobile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_tv_retrieve_password).performClick();
        RetrievePwdActivity retrieve = next(login, RetrievePwdActivity.class);
        String code = sendCode(retrieve, R.id.activity_retrieve_pwd_edt_account,
                R.id.activity_retrieve_pwd_btn_get_verify, "13800000000");
        type(retrieve, R.id.activity_retrieve_pwd_edt_pwd, "newpw99");
        type(retrieve, R.id.activity_retrieve_pwd_edt_code, code);
        // Retrieval submits without a confirmation dialog, unlike registration and password
        // change.
        retrieve.findViewById(R.id.activity_retrieve_pwd_btn_submit).performClick();
        waitUntil(retrieve::isFinishing);
        // Returning the result fills the login screen's account field, as registration does.
        returnTo(login, retrieve);
        assertEquals("13800000000", text(login, R.id.activity_login_edt_account));
        type(login, R.id.activity_login_edt_pwd, "newpw99");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        waitUntil(login::isFinishing);
        assertTrue(LoginDP.isLogin());
    }

    /** The app from its launcher; the Mine tab asks for a login, given through the login screen it opens. */
    static MainActivity mineTab() {
        MainActivity main = AppStartTest.launch();
        main.findViewById(R.id.rb_mine).performClick();
        // Tapping Mine while logged out leaves Home checked and opens the login screen instead.
        assertEquals(R.id.rb_home, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.activity_login_edt_account, "13800000000");
        type(login, R.id.activity_login_edt_pwd, "123456");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        waitUntil(login::isFinishing);
        // Delivering the login result switches the tab to Mine.
        returnTo(main, login);
        assertEquals(R.id.rb_mine, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
        // The points line fills once the member data has loaded, so callers get a ready tab.
        waitUntil(() -> text(main, R.id.page_mine_tv_jf).equals("积分：2000"));
        return main;
    }

    /** The test's own request to the stand-in, outside the app. */
    static InputStream stub(String pathAndQuery) throws Exception {
        // Connects straight to the port named by the stub.http.port system property and bypasses
        // any proxy, so the app's own client and session are not involved.
        return new URL("http://127.0.0.1:" + System.getProperty("stub.http.port") + pathAndQuery)
                .openConnection(Proxy.NO_PROXY).getInputStream();
    }

    /** The stand-in's answer to a call with this session. */
    static String codeFor(String path, String session) throws Exception {
        // Sends the session as the sessionKey query parameter. The whole body is read as UTF-8
        // JSON, and its code field comes back as a string.
        try (InputStream in = stub(path + "?sessionKey=" + session)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("code").getAsString();
        }
    }

    /** The picture the stand-in serves under this name. */
    static Bitmap served(String name) throws Exception {
        // decodeStream returns null when the body is not a picture.
        try (InputStream in = stub("/images/static/img/materialimages/" + name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void mineTabShowsTheMemberOpensEachEntryAndLogsOutAfterConfirmation() throws Exception {
        MainActivity main = mineTab();
        assertEquals("小明", text(main, R.id.page_mine_tv_name));
        assertEquals("余额：¥100.0", text(main, R.id.page_mine_tv_yue));
        ImageView pic = main.findViewById(R.id.page_mine_iv_pic);
        // The avatar loads asynchronously, and a drawable shows that it arrived.
        waitUntil(() -> pic.getDrawable() != null);
        // entries and screens are parallel arrays: tapping entries[i] must start screens[i]. The
        // balance entry and the money entry both open WalletActivity.
        int[] entries = {R.id.page_mine_tv_yue, R.id.page_mine_tv_money, R.id.page_mine_tv_coupon,
                R.id.page_mine_tv_collect, R.id.page_mine_tv_msg, R.id.page_mine_tv_pw, R.id.page_mine_tv_feedback,
                R.id.page_mine_tv_about, R.id.page_mine_rl_top};
        Class<?>[] screens = {WalletActivity.class, WalletActivity.class, MyCouponActivity.class,
                MySellerActivity.class, MsgActivity.class, ChangePwdActivity.class, FeedbackActivity.class,
                AboutActivity.class, UserInfoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // getNextStartedActivity takes the latest started intent, so each step checks the
            // screen its own tap opened.
            tap(main, entries[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The session is read before logout so that it can be checked against the server
        // afterwards.
        String session = LoginDP.getLogin().getSessionId();
        tap(main, R.id.page_mine_btn_logout);
        confirm();
        // Logout runs only after the dialog's action and finishes asynchronously.
        waitUntil(() -> !LoginDP.isLogin());
        assertEquals(R.id.rb_home, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
        assertEquals("", AppConfig.getString("Pwd"));
        // Checks the old session with BackendStub directly, outside the app, and expects the
        // answer code 9999.
        assertEquals("9999", codeFor("/api/member/get", session));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        MainActivity main = mineTab();
        tap(main, R.id.page_mine_tv_pw);
        ChangePwdActivity change = next(main, ChangePwdActivity.class);
        type(change, R.id.activity_change_pwd_edt_oldPwd, "123456");
        type(change, R.id.activity_change_pwd_edt_newPwd, "abc789");
        type(change, R.id.activity_change_pwd_edt_againPwd, "abc789");
        change.findViewById(R.id.activity_change_pwd_btn_submit).performClick();
        // The change is sent only after the confirmation.
        confirm();
        waitUntil(change::isFinishing);
        // The success toast is checked once the screen has finished.
        assertTrue(ShadowToast.showedToast("修改成功"));
        // Dropping the in-memory login makes the next login screen try the stored password.
        LoginDP.setLogin(null);
        // the login screen logs in with the remembered (old) password, which the server now refuses
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> ShadowToast.showedToast("密码错误"));
        type(login, R.id.activity_login_edt_pwd, "abc789");
        login.findViewById(R.id.activity_login_btn_login).performClick();
        waitUntil(login::isFinishing);
        assertTrue(LoginDP.isLogin());
    }

    @Test
    public void changePasswordRefusesBadInputBeforeAnyCallAndAnEndedSessionLeadsToLogin() {
        login();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(change, R.id.activity_change_pwd_edt_oldPwd, "123456");
        // abc12 has five characters and fails the length check.
        type(change, R.id.activity_change_pwd_edt_newPwd, "abc12");
        type(change, R.id.activity_change_pwd_edt_againPwd, "abc12");
        change.findViewById(R.id.activity_change_pwd_btn_submit).performClick();
        confirm();
        // Asserted without waiting: both checks run on the click itself, before anything is sent.
        assertTrue(ShadowToast.showedToast("新密码要求6～12位"));
        // The new password is now long enough but differs from the repeated abc12.
        type(change, R.id.activity_change_pwd_edt_newPwd, "abc123");
        change.findViewById(R.id.activity_change_pwd_btn_submit).performClick();
        confirm();
        assertTrue(ShadowToast.showedToast("新密码两次输入不一致"));
        // Neither refusal started a screen.
        assertNull(shadowOf(change).peekNextStartedActivity());
        BackendStub.reset(); // the server forgets its sessions
        type(change, R.id.activity_change_pwd_edt_againPwd, "abc123");
        // Valid input now reaches the server, which no longer knows the session.
        change.findViewById(R.id.activity_change_pwd_btn_submit).performClick();
        confirm();
        // The redirect to login follows the server's reply, so the test waits for it.
        waitUntil(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("请重新登录"));
        // The change screen stays open under the login screen.
        assertFalse(change.isFinishing());
        // The stored password is still the old one.
        assertEquals("123456", BackendStub.member("13800000000").get("password").getAsString());
    }

    /** Writes a picture as a camera or gallery app would. */
    static void writePicture(File file, int color) throws Exception {
        // Makes a 640x480 single-colour JPEG at quality 90. A solid colour comes through
        // compression almost unchanged, which the pixel checks rely on.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Creates missing folders, such as those in the path the app names for the camera.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Answers the system crop intent the screen started: the picture, scaled to the asked size, as "data". */
    static void crop(Activity a) {
        // Peeks first to read the crop's input. getNextStartedActivity below then removes the
        // intent while answering it.
        Intent intent = shadowOf(a).peekNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", intent.getAction());
        // The crop input is a file Uri here, so its path can be decoded directly.
        Bitmap picture = BitmapFactory.decodeFile(intent.getData().getPath());
        // Scales to the outputX by outputY size the screen asked for. A missing extra gives 0, and
        // createScaledBitmap rejects a zero size, which fails the test.
        Bitmap cropped = Bitmap.createScaledBitmap(picture, intent.getIntExtra("outputX", 0),
                intent.getIntExtra("outputY", 0), true);
        // The cropped bitmap goes back as the data extra with RESULT_OK.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", cropped));
    }

    /** Taps the profile picture and then the pop-up's item, granting the permission it asks for. */
    static Intent choosePicture(UserInfoActivity info, int item) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        info.findViewById(R.id.activity_user_info_iv_pic).performClick();
        // The chooser is a PopupWindow, found through the application's shadow.
        PopupWindow pop = shadowOf(info.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(item).performClick();
        // Permissions are granted after the item tap, when the screen asks for them.
        grantRequestedPermissions(info);
        // Removes the camera or gallery intent from the queue and returns it.
        return shadowOf(info).getNextStartedActivity();
    }

    /** Saves after the confirmation and returns the member as the stand-in now keeps it. */
    static JsonObject save(UserInfoActivity info) {
        info.findViewById(R.id.activity_user_info_btn_submit).performClick();
        // Saving opens a confirmation dialog first, and the screen finishes with RESULT_OK once
        // the server accepts.
        confirm();
        waitUntil(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        return BackendStub.member("13800000000");
    }

    @Test
    public void profileSavesNamesSexAndAGalleryPictureAndTheMineTabShowsThemOnReturn() throws Exception {
        MainActivity main = mineTab();
        tap(main, R.id.page_mine_rl_top);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        // The screen opens with the stored member's values.
        assertEquals("王小明", text(info, R.id.activity_user_info_edt_userName));
        assertEquals("13800000000", text(info, R.id.activity_user_info_tv_phone));
        ToggleButton push = info.findViewById(R.id.activity_user_info_tb_nor);
        assertTrue(push.getToggleState());
        // Toggling push writes AppConfig at once, before any save.
        push.performClick();
        assertFalse(AppConfig.getBoolean("Push"));
        Intent pick = choosePicture(info, R.id.pop_choose_pic_btn_two);
        // The second pop-up item opens the gallery picker.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        writePicture(picture, Color.BLUE);
        // Answers the picker with the file's Uri, as a gallery app would, and the screen then
        // starts a crop.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(info);
        type(info, R.id.activity_user_info_edt_nickName, "大明");
        type(info, R.id.activity_user_info_edt_userName, "王大明");
        ((RadioGroup) info.findViewById(R.id.activity_user_info_rg_sex)).getChildAt(1).performClick();
        LoginDP.getLogin().setPointsBag(0); // shown again from the server on return
        JsonObject m = save(info);
        assertEquals("大明", m.get("nickName").getAsString());
        assertEquals("王大明", m.get("memberName").getAsString());
        // The second sex button, tapped above, is stored as 0.
        assertEquals(0, m.get("sex").getAsInt());
        String name = m.get("imageName").getAsString();
        // A name other than the old avatar's shows that a new file was uploaded.
        assertNotEquals("avatar1.jpg", name);
        Bitmap uploaded = served(name);
        // The upload is 320 pixels wide, the cropped size.
        assertEquals(320, uploaded.getWidth());
        int pixel = uploaded.getPixel(160, 160); // the gallery's blue picture, through JPEG
        // The bounds allow for JPEG's colour error: blue above 240, red and green below 16.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16 && Color.green(pixel) < 16);
        returnTo(main, info);
        // The Mine tab refreshes after the result and shows the nickname, not the member name.
        waitUntil(() -> text(main, R.id.page_mine_tv_name).equals("大明"));
        // Points read 2000 again although they were set to 0 locally, so the tab reloaded them
        // from the server.
        assertEquals("积分：2000", text(main, R.id.page_mine_tv_jf));
    }

    @Test
    public void cameraPictureIsCroppedAndUploadedBeforeTheProfileIsSaved() throws Exception {
        login();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        Intent capture = choosePicture(info, R.id.pop_choose_pic_btn_one);
        // Clears any other queued intents, so the check below sees only what the cancel started.
        shadowOf(info).clearNextStartedActivities();
        shadowOf(info).receiveResult(capture, Activity.RESULT_CANCELED, null); // no photo: nothing to crop
        assertNull(shadowOf(info).peekNextStartedActivity());
        capture = choosePicture(info, R.id.pop_choose_pic_btn_one);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes the photo to the Uri the screen passed in EXTRA_OUTPUT, as a camera app does. The
        // result itself then carries no data.
        writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        crop(info);
        // The saved name must also be in the in-memory login, and the served picture must be the
        // red photo.
        String name = save(info).get("imageName").getAsString();
        assertEquals(name, LoginDP.getLogin().getImageName());
        assertTrue(Color.red(served(name).getPixel(160, 160)) > 240);
    }
}
