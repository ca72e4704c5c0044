/*
 * Checks the app's entry points other than a plain start: JPush broadcasts, the NotifyClickEvent
 * broadcast, a home banner opening a web page, the shop video player, the update check with its
 * download and install, and the notification prompt. push() delivers a broadcast to the
 * application, runs the main looper so the receiver handles it, and returns the first activity the
 * application started, or null. When Tools.mIsAppLive is false, notifications go through
 * AppStartActivity, and throughSplash plays that splash and builds the MainActivity it starts. The
 * statics that tests change are reset before each test, since they persist across tests in one
 * JVM.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.callaza.ordermeal.activity.AboutActivity;
import com.callaza.ordermeal.activity.AppStartActivity;
import com.callaza.ordermeal.activity.JsActivity;
import com.callaza.ordermeal.activity.MainActivity;
import com.callaza.ordermeal.activity.MsgActivity;
import com.callaza.ordermeal.activity.PlayActivity;
import com.callaza.ordermeal.bean.PushBean;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.jpush.NotifyClickEvent;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.widget.TitleBar;
import com.eltero.app.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;
import stub.backend.BackendStub;

public class PushUpdateTest extends AppTestBase {

    /**
     * The single application instance that receives the broadcasts and records the activities they
     * start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // statics of a freshly started app; files go to the device's external storage
        Tools.mIsAppLive = false;
        Tools.isNoFirstOpen = true;
        PubConfig.CUR_FRAGMENT = 0;
        // The update download is written to external storage, which Robolectric reports as
        // unmounted unless it is set here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** JPush's broadcast for this app: the action, with the push's extra JSON. */
    private Intent push(String action, int isGet) {
        // Clears activities started earlier, so the intent returned belongs to this broadcast or
        // is null.
        shadowOf(app).clearNextStartedActivities();
        // The category is the app's package name and the extra is JSON built from isGet; for
        // example, isGet 2 gives {"is_get":2}.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"is_get\":" + isGet + "}"));
        // The broadcast is only delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the splash the receiver started and returns the MainActivity it opens. */
    private static MainActivity throughSplash(Intent start) {
        assertEquals(AppStartActivity.class.getName(), start.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(AppStartActivity.class, start).setup().get();
        // The splash starts MainActivity asynchronously, so this waits until it has started
        // something.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private static int orderSubTab(MainActivity main) {
        // The index of the page the Orders tab's pager shows.
        return ((ViewPager) main.findViewById(R.id.page_order_viewPager)).getCurrentItem();
    }

    private static String title(Activity activity) {
        return ((TitleBar) activity.findViewById(R.id.base_main_view_title_bar)).getTitle().getText().toString();
    }

    @Test
    public void openedOrderNotificationWhenAppIsNotRunningBringsUpOrdersTabThroughSplash() {
        login();
        // is_get 2 opens on the Orders tab at page 1, the paid list in OrdersTest's order.
        MainActivity main = throughSplash(push(JPushInterface.ACTION_NOTIFICATION_OPENED, 2));
        assertEquals(R.id.rb_order, main.mainRg.getCheckedRadioButtonId());
        assertEquals(1, orderSubTab(main));
    }

    @Test
    public void openedMessageNotificationWhenAppIsNotRunningOpensMessages() {
        login();
        // is_get 9 lands on the Mine tab and opens the messages screen on top of it.
        MainActivity main = throughSplash(push(JPushInterface.ACTION_NOTIFICATION_OPENED, 9));
        assertEquals(R.id.rb_mine, main.mainRg.getCheckedRadioButtonId());
        assertEquals(MsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whileAppRunsEachIsGetOpensItsScreenDirectlyAndOtherPushesNothing() {
        login();
        // With the app marked running, MainActivity is started directly and carries the PushBean,
        // with no splash in between.
        Tools.mIsAppLive = true;
        for (int isGet = 0; isGet <= 4; isGet++) {
            Intent intent = push(JPushInterface.ACTION_NOTIFICATION_OPENED, isGet);
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(isGet, ((PushBean) intent.getSerializableExtra("PushBean")).getIs_get());
            // Only is_get 4 is built here, to show it opens page 3 of the Orders tab.
            if (isGet == 4) {
                MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                assertEquals(R.id.rb_order, main.mainRg.getCheckedRadioButtonId());
                assertEquals(3, orderSubTab(main));
            }
        }
        // a message notification replaces the messages screen on top
        MsgActivity shown = Robolectric.buildActivity(MsgActivity.class).setup().get();
        Intent msg = push(JPushInterface.ACTION_NOTIFICATION_OPENED, 9);
        assertEquals(MsgActivity.class.getName(), msg.getComponent().getClassName());
        // The showing messages screen is finished and a new one is started in its place.
        assertTrue(shown.isFinishing());
        // is_get 5, received notifications, and custom messages start nothing.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, 5));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1));
        assertNull(push(JPushInterface.ACTION_MESSAGE_RECEIVED, 1));
    }

    @Test
    public void notifyClickEventOpensTheScreenOfItsIntentOnlyIfItIsThisAppsOne() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // An intent naming another package's class is ignored.
        app.sendBroadcast(new Intent(NotifyClickEvent.ACTION).setClassName("com.other.app", "com.other.app.Evil")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // An intent for one of this app's screens finishes the shown instance and starts it again.
        app.sendBroadcast(new Intent(NotifyClickEvent.ACTION).setClass(app, AboutActivity.class)
                .putExtra("ACTIVITYNAME", AboutActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());
        // Setting up the new screen checks that its intent is enough to build it.
        Robolectric.buildActivity(AboutActivity.class, opened).setup();
    }

    @Test
    public void bannerOfDirectTypeOneOpensItsPageInAWebView() {
        MainActivity main = AppStartTest.launch();
        // The banner's first child is its pager of pages.
        ViewPager pager = (ViewPager) ((ConvenientBanner<?>) main.findViewById(R.id.page_homepage_convenientBanner)).getChildAt(0);
        // Waits until the three banners have loaded.
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(0, false);
        Intent js = null;
        // Which child shows which banner is not fixed, so each child is tapped until one opens
        // JsActivity.
        for (int i = 0; js == null && i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            js = next != null && JsActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        }
        JsActivity page = Robolectric.buildActivity(JsActivity.class, js).setup().get();
        assertEquals("新店开业活动", title(page));
        assertEquals("http://www.shop.example/news/1.html",
                shadowOf((WebView) page.findViewById(R.id.activity_js_webview)).getLastLoadedUrl());
    }

    @Test
    public void shopVideoPlaysItsUrlUnderItsTitle() {
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // The shop's key, token, stream URL and title are passed in that order.
        PlayActivity.startPlayActivity(shop, "ysKey1", "ysToken1", "ezopen://open.ys7.example/100000001/1.live", "后厨直播");
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals("后厨直播", title(play));
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.activity_play_videoview));
        assertEquals("ezopen://open.ys7.example/100000001/1.live", video.getVideoURIString());
        // The START state shows that the player was told to play as well as given the URL.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstallerThroughTheFileProvider() throws Exception {
        // Set to false so that this start runs the version check.
        Tools.isNoFirstOpen = false;
        MainActivity main = AppStartTest.launch();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 修复已知问题\n2. 优化下单流程", shadowOf(offer).getMessage().toString());
        // Accepting the offer starts the download.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null;
        // Other activities may start first, so intents are popped until the install view arrives.
        while (install == null || !Intent.ACTION_VIEW.equals(install.getAction())) {
            waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            install = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served;
        // The bytes served at the download URL are read to compare with the saved file.
        try (InputStream in = new URL("https://www.shop.example/download/android/ordermeal.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(served, Files.readAllBytes(new File(Tools.getUpdateStorageDir(), "ordermeal.apk").toPath()));
        // The install intent's URI resolves through the content resolver to the saved file's name
        // and size.
        try (Cursor file = main.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("ordermeal.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void firstStartWithNoNewerVersionShowsNoDialog() {
        BackendStub.setUpdateVersion(1);
        Tools.isNoFirstOpen = false;
        AppStartTest.launch();
        // Waits two seconds of real time, long enough that a late update dialog would have shown.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The start with no update offer still leaves "Push" stored as true.
        assertTrue(AppConfig.getBoolean("Push"));
    }

    @Test
    public void acceptingTheNotificationPromptStoresPush() {
        // A set "FisrtPush" flag with "Push" off brings up the notification prompt on start.
        AppConfig.commitBoolean("FisrtPush", true);
        AppConfig.commitBoolean("Push", false);
        AppStartTest.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开启通知接收订单消息，请前往开启？", shadowOf(prompt).getMessage().toString());
        // The negative button accepts the prompt; accepting stores "Push" and shows the success
        // toast.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppConfig.getBoolean("Push"));
        assertTrue(ShadowToast.showedToast("开启通知成功"));
    }
}
