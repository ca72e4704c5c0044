/*
 * Runs a cold start the way the home-screen launcher would: it resolves the launcher intent, runs
 * the splash activity until it has started the next screen, and then builds that screen from the
 * captured intent. The test checks the main screen's tab bar. It then grants the requested
 * permissions and waits, through AppTestBase.waitUntil, until the home list holds zones from
 * BackendStub.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.RadioGroup;

import com.callaza.ordermeal.activity.AppStartActivity;
import com.callaza.ordermeal.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    /** Starts the launcher activity as the launcher does and returns MainActivity once the splash has run. */
    public static MainActivity launch() {
        // setPackage limits resolution to this app, so a launcher entry from another installed
        // package can never be the match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Asserting the resolved class catches a manifest change that moves the launcher category
        // to another activity.
        assertEquals(AppStartActivity.class.getName(), info.activityInfo.name);
        Activity start = Robolectric.buildActivity(AppStartActivity.class, main).setup().get();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it once the wait ends.
        waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so any extras the splash put in
        // reach the main screen unchanged.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensMainActivityWithThreeTabs() {
        MainActivity main = launch();
        RadioGroup tabs = main.findViewById(R.id.main_radio);
        assertNotNull(tabs);
        assertEquals(3, tabs.getChildCount());
        // The home button must be checked straight after setup, before any tap.
        assertEquals(R.id.rb_home, tabs.getCheckedRadioButtonId());
        grantRequestedPermissions(main);
        // HomeTest.zoneNames skips the list's header rows, so this waits until at least one real
        // zone row has arrived.
        waitUntil(() -> !HomeTest.zoneNames(main).isEmpty());
        System.out.println("Home tab, zones: " + HomeTest.zoneNames(main));
    }
}
