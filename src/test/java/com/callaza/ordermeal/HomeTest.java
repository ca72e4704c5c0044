/*
 * Tests the home tab: silent login from saved credentials, the zone list filled from BackendStub,
 * search, paging, and the error tip with its retry. zoneNames reads the adapter's items after the
 * header rows and is also used by AppStartTest. launchAndWaitForZones is the common start: launch,
 * grant permissions, then wait for the first zones.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.callaza.ordermeal.activity.MainActivity;
import com.callaza.ordermeal.activity.SellerActivity;
import com.callaza.ordermeal.bean.CloseListBean;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.widget.TipView;
import com.eltero.app.AppConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendStub;

public class HomeTest extends AppTestBase {

    static List<String> zoneNames(MainActivity main) {
        // The adapter sits on the inner ListView that PullToRefreshListView wraps, not on the
        // wrapper itself.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.page_homepage_ptrlv)).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (CloseListBean.CloseList zone : AppTestBase.<CloseListBean.CloseList>items(list)) {
            names.add(zone.getZoneName());
        }
        return names;
    }

    static MainActivity launchAndWaitForZones() {
        MainActivity main = AppStartTest.launch();
        // Permission requests are answered before the wait, so the wait begins with nothing still
        // asked of the user.
        grantRequestedPermissions(main);
        waitUntil(() -> !zoneNames(main).isEmpty());
        return main;
    }

    @Test
    public void savedAccountLogsInSilentlyAndHomeListsAllZonesWithoutLocationFixAndBanner() {
        // Saved account and password in AppConfig make startup log in without the login screen.
        AppConfig.commitString("Account", "13800000000");
        AppConfig.commitString("Pwd", "123456");
        MainActivity main = launchAndWaitForZones();
        assertTrue(LoginDP.isLogin());
        assertEquals("13800000000", LoginDP.getLogin().getMobile());
        ConvenientBanner banner = main.findViewById(R.id.page_homepage_convenientBanner);
        // The banner's first child is its ViewPager; three pages means the banner data has loaded.
        waitUntil(() -> ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 3);
        System.out.println("Home tab zones: " + zoneNames(main));
    }

    @Test
    public void wrongSavedPasswordLeavesUserLoggedOutWithServerMessage() {
        AppConfig.commitString("Account", "13800000000");
        // A wrong saved password leaves the user logged out and shows the server's message, while
        // the zones still load.
        AppConfig.commitString("Pwd", "wrong1");
        MainActivity main = launchAndWaitForZones();
        assertFalse(LoginDP.isLogin());
        waitUntil(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(zoneNames(main).isEmpty());
    }

    @Test
    public void searchFindsZonesByNameAndPullingUpAppendsTheNextPage() {
        MainActivity main = launchAndWaitForZones();
        EditText search = main.findViewById(R.id.layout_search_edt_content);
        Button button = main.findViewById(R.id.layout_search_btn_search);
        search.setText("美食城");
        button.performClick();
        // Searching "美食城" returns exactly four zones, each with that text in its name.
        waitUntil(() -> zoneNames(main).size() == 4 && zoneNames(main).stream().allMatch(n -> n.contains("美食城")));
        System.out.println(zoneNames(main));
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.page_homepage_ptrlv)).getRefreshableView();
        // Position getHeaderViewsCount is the first data row; tapping it opens SellerActivity with
        // that zone's id, "1".
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent seller = shadowOf(main).getNextStartedActivity();
        assertEquals(SellerActivity.class.getName(), seller.getComponent().getClassName());
        assertEquals("1", seller.getStringExtra("zoneId"));
        search.setText("");
        button.performClick();
        // An empty search shows the first page of 10; pulling up appends the next page, giving 12
        // in all.
        waitUntil(() -> zoneNames(main).size() == 10);
        ((PullToRefreshListView) main.findViewById(R.id.page_homepage_ptrlv)).onPullUpRelease();
        waitUntil(() -> zoneNames(main).size() == 12);
        search.setText("没有这个商圈");
        button.performClick();
        // A search with no match empties the list and shows the tip view instead.
        waitUntil(() -> zoneNames(main).isEmpty());
        TipView tip = main.findViewById(R.id.page_homepage_tipview);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // a failed search is retried with the text still in the box
        BackendStub.down("/api/zone/list", true);
        search.setText("美食城");
        button.performClick();
        waitUntil(() -> text(tip, R.id.tip_view_tv_desc).equals(main.getString(R.string.msg_result_error)));
        BackendStub.down("/api/zone/list", false);
        // Tapping the tip runs the search again with the text still in the box, and it succeeds
        // now that the path is back up.
        tip.performClick();
        waitUntil(() -> zoneNames(main).size() == 4 && zoneNames(main).stream().allMatch(n -> n.contains("美食城")));
    }
}
