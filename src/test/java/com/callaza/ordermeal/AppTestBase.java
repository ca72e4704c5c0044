/*
 * Shared Robolectric base for the app's screen tests. It starts BackendStub for each test class
 * and resets the backend, the login and a static flag in the location library before every test.
 * After every test it waits for the loading dialog to close. Its static helpers drive screens as a
 * user would and rely on waitUntil, which pumps the main looper in small steps with short real
 * sleeps so that work finishing off the main thread can post back before a condition is checked
 * again.
 */
package com.callaza.ordermeal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callaza.ordermeal.activity.LoginActivity;
import com.callaza.ordermeal.util.LoginDP;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendStub;

/** Starts the backend's stand-in and gives the tests a way to let the app's requests finish. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startBackend() {
        // @BeforeClass runs once for each subclass, so every test class calls start.
        BackendStub.start();
    }

    @Before
    public void resetState() {
        // Backend data is reset first, then the saved login is cleared, so no test inherits
        // another's session or orders.
        BackendStub.reset();
        LoginDP.setLogin(null);
        // a new process: the location SDK starts again with its first-start flag set
        try {
            // Failing with AssertionError means a missing class or field stops every test at once,
            // rather than letting the location library start in a different state.
            Field firstStart = Class.forName("com.loc.d").getDeclaredField("E");
            firstStart.setAccessible(true);
            firstStart.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's loading dialog is one static: let it close before the next test's screens show theirs. */
    @After
    public void loadingDialogClosed() {
        // AlertDialogs are excluded, so a confirm dialog left showing never holds up teardown; any
        // other dialog still showing blocks it for up to 30 s and then fails the test.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && !(d instanceof AlertDialog)));
    }

    /** Logs in through the app's login screen, as a user does; the seeded member 13800000000 by default. */
    public static void login(String mobile, String password) {
        // setup runs create, start and resume, so the form's views exist before they are filled
        // in.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_edt_account)).setText(mobile);
        ((EditText) activity.findViewById(R.id.activity_login_edt_pwd)).setText(password);
        activity.findViewById(R.id.activity_login_btn_login).performClick();
        // The login screen finishing is taken as the sign that login succeeded; if it never
        // finishes, the wait fails with a timeout.
        waitUntil(activity::isFinishing);
    }

    public static void login() {
        login("13800000000", "123456");
    }

    /** The text of the TextView with this id under a view, or in an activity. */
    public static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The items of a list, after its header rows. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> items(ListView list) {
        List<T> out = new ArrayList<>();
        // Counting starts at the header count, so positions 0 to headers-1 (for example a
        // pull-to-refresh header) are skipped and the first item returned is the first data row.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            // The cast is unchecked: a wrong T is only noticed where the caller uses the element.
            out.add((T) list.getAdapter().getItem(i));
        }
        return out;
    }

    /** Taps a button of the latest alert dialog (the app's "确认" is its negative button) and lets the tap run. */
    public static void clickLatestDialog(int button) {
        // getLatestAlertDialog is null when no alert has been shown, so calling this with no
        // dialog throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The click handler runs synchronously; idle then runs whatever it posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants each permission the activity asks for, one request after another, as a user taps "allow". */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request;
        // Each pass handles the latest request, and the loop ends when its first permission is
        // already granted. After a grant the same request is seen again and stops the loop, unless
        // the result handler has made a new request, which the next pass then answers.
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null
                && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    /** Runs the main looper, advancing its clock, until the condition holds (fails after 30 s). */
    public static void waitUntil(BooleanSupplier condition) {
        // The 30 s limit is measured on the wall clock, not the looper's clock, so a condition
        // that needs real network time still gets its full allowance.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each pass moves the looper's clock forward 50 ms so that delayed posts fire; the 10
            // ms sleep gives background threads real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted in the same step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
