/*
 * Tests the address screens under Robolectric against BackendStub. They cover choosing an address
 * at checkout; adding, editing and deleting one from the manage screen; and retrying the list
 * after a network failure. Helpers read the loaded rows from the pull-to-refresh list's inner
 * ListView and read the stored addresses from the addresses table in BackendStub. Each test
 * therefore checks both what the screen shows and what the server kept. manage() logs in and waits
 * for the member's two addresses, and open() turns a row tap into the edit screen.
 */
package com.callaza.ordermeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.callaza.ordermeal.activity.AddressActivity;
import com.callaza.ordermeal.activity.AddressAddActivity;
import com.callaza.ordermeal.activity.AddressManageActivity;
import com.callaza.ordermeal.activity.BaseActivity;
import com.callaza.ordermeal.bean.AddressBean;
import com.callaza.ordermeal.util.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stub.backend.BackendStub;

public class AddressTest extends AppTestBase {

    static ListView list(Activity a) {
        // The rows live in the ListView that the pull-to-refresh wrapper contains.
        return ((PullToRefreshListView) a.findViewById(R.id.activity_address_list_ptrlv)).getRefreshableView();
    }

    static List<AddressBean.Address> rows(Activity a) {
        return items(list(a));
    }

    /** The seeded member's addresses in the stand-in. */
    static long memberAddresses() {
        // Counts table entries whose memberId is "1", in any order.
        return BackendStub.table("addresses").asList().stream()
                .filter(e -> e.getAsJsonObject().get("memberId").getAsString().equals("1")).count();
    }

    /** The address with this id as the stand-in holds it, or null. */
    static JsonObject stored(String id) {
        // Scans the table and compares ids as strings; it returns null when none matches.
        for (JsonElement e : BackendStub.table("addresses")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void confirm(boolean yes) {
        // the app's dialogs do the action on the negative button "确认"; "取消" is the positive one
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(yes ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static AddressManageActivity manage() {
        login();
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        // Two rows means the member's addresses have loaded.
        waitUntil(() -> rows(manage).size() == 2);
        return manage;
    }

    /** Opens the address of this list position for editing, as a tap on it does. */
    static AddressAddActivity open(AddressManageActivity manage, int position) {
        // Positions 1 and 2 hold the addresses with ids 1 and 2 here, as the delete and checkout
        // tests show.
        list(manage).performItemClick(null, position, 0);
        Intent edit = shadowOf(manage).getNextStartedActivity();
        // IsAdd defaults to true here, so a missing extra also fails: the row must open the screen
        // in edit mode.
        assertFalse(edit.getBooleanExtra("IsAdd", true));
        return Robolectric.buildActivity(AddressAddActivity.class, edit).setup().get();
    }

    @Test
    public void checkoutPicksAnAddressTheDefaultIsMarkedAndManageOpens() {
        login();
        AddressActivity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
        waitUntil(() -> rows(a).size() == 2);
        ListView l = list(a);
        // Row 1, the default address, shows the check icon. Row 2 keeps the icon's space but hides
        // it.
        assertEquals(View.VISIBLE, l.getAdapter().getView(1, null, l).findViewById(R.id.item_address_iv_chk).getVisibility());
        assertEquals(View.INVISIBLE, l.getAdapter().getView(2, null, l).findViewById(R.id.item_address_iv_chk).getVisibility());

        a.findViewById(R.id.title_bar_relative_btn_right).performClick();
        // The manage screen is started for a result with request code 1119.
        ShadowActivity.IntentForResult manage = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AddressManageActivity.class.getName(), manage.intent.getComponent().getClassName());
        assertEquals(1119, manage.requestCode);
        // Tapping row 2 finishes the screen at once, returning the address with id 2.
        l.performItemClick(null, 2, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("2", ((AddressBean.Address) shadowOf(a).getResultIntent().getSerializableExtra("Address")).getId());
    }

    @Test
    public void addedDefaultAddressIsStoredAsTheOnlyDefaultAndListed() throws ReflectiveOperationException {
        AddressManageActivity manage = manage();
        manage.findViewById(R.id.title_bar_relative_btn_right).performClick();
        Intent add = shadowOf(manage).getNextStartedActivity();
        AddressAddActivity edit = Robolectric.buildActivity(AddressAddActivity.class, add).setup().get();
        // the client locates with the screen's option (one latest fix), which the SDK keeps in its manager
        Field manager = AMapLocationClient.class.getDeclaredField("b");
        // getDeclaredField throws NoSuchFieldException when a field is absent, which fails the
        // test through the declared ReflectiveOperationException. setAccessible allows reading a
        // field that is not public.
        manager.setAccessible(true);
        Object m = manager.get(edit.mLocationClient);
        Field option = m.getClass().getDeclaredField("H");
        option.setAccessible(true);
        assertTrue(((AMapLocationClientOption) option.get(m)).isOnceLocationLatest());
        ((EditText) edit.findViewById(R.id.activity_address_add_edt_name)).setText("张三");
        ((EditText) edit.findViewById(R.id.activity_address_add_edt_phone)).setText("13700000000");
        ((EditText) edit.findViewById(R.id.activity_address_add_edt_addressDetail)).setText("学院路3号");
        // The toggle makes the new address the default.
        edit.findViewById(R.id.activity_address_add_tb_nor).performClick();
        edit.findViewById(R.id.activity_address_add_btn_save).performClick();
        confirm(true);
        waitUntil(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("保存成功"));
        // BackendStub gives the new address id 7.
        JsonObject added = stored("7");
        assertEquals("张三", added.get("linkMan").getAsString());
        assertEquals("学院路3号", added.get("addressDetail").getAsString());
        assertEquals(1, added.get("defaultFlag").getAsInt());
        // The previous default, id 1, lost its flag, so only one default remains.
        assertEquals(0, stored("1").get("defaultFlag").getAsInt());

        // A RESULT_OK from the add screen makes the manage screen reload to three rows and set
        // RESULT_OK itself.
        shadowOf(manage).receiveResult(add, Activity.RESULT_OK, null);
        waitUntil(() -> rows(manage).size() == 3);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
    }

    @Test
    public void editSavesTheSameAddressAndMayMakeItTheDefault() {
        AddressManageActivity manage = manage();
        Tools.province = "上海市"; // an earlier fix elsewhere: the edited address keeps its own region
        Tools.city = "上海市";
        Tools.district = "徐汇区";
        AddressAddActivity edit = open(manage, 2);
        assertEquals("成府路2号宿舍5号楼", text(edit, R.id.activity_address_add_edt_addressDetail));
        // The region shown comes from the stored address, not from Tools.
        assertEquals("北京市 北京市海淀区", text(edit, R.id.activity_address_add_tv_provice));
        ((EditText) edit.findViewById(R.id.activity_address_add_edt_name)).setText("李四");
        edit.findViewById(R.id.activity_address_add_tb_nor).performClick();
        edit.findViewById(R.id.activity_address_add_btn_save).performClick();
        confirm(true);
        waitUntil(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("修改成功"));
        // There are still two addresses, so the save updated id 2 instead of adding one.
        assertEquals(2, memberAddresses());
        assertEquals("李四", stored("2").get("linkMan").getAsString());
        assertEquals("成府路2号宿舍5号楼", stored("2").get("addressDetail").getAsString());
        // area keeps its stored value, not the Tools district set above.
        assertEquals("海淀区", stored("2").get("area").getAsString());
        // Resets the shared static Tools fields so later tests start without them.
        Tools.province = Tools.city = Tools.district = null;
        assertEquals(1, stored("2").get("defaultFlag").getAsInt());
        // Id 1 lost the default flag but kept its other fields.
        assertEquals(0, stored("1").get("defaultFlag").getAsInt());
        assertEquals("王小明", stored("1").get("linkMan").getAsString());
    }

    @Test
    public void deleteRemovesTheAddressOnlyAfterConfirmation() {
        AddressManageActivity manage = manage();
        AddressAddActivity edit = open(manage, 1);
        edit.findViewById(R.id.activity_address_add_btn_del).performClick();
        // Cancelling leaves the address in place, so the delete button can be used again.
        confirm(false);
        edit.findViewById(R.id.activity_address_add_btn_del).performClick();
        confirm(true);
        waitUntil(edit::isFinishing);
        assertTrue(ShadowToast.showedToast("删除成功"));
        // Only address 1 is gone; the member's other address remains.
        assertNull(stored("1"));
        assertEquals(1, memberAddresses());
    }

    @Test
    public void failureTipRetriesTheListOnBothAddressScreens() {
        login();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the connected network's info so it can be restored after each offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (Class<? extends BaseActivity> screen : List.of(AddressActivity.class, AddressManageActivity.class)) {
            // Going offline before each screen starts makes its first load show the tip.
            shadowOf(cm).setActiveNetworkInfo(null);
            BaseActivity a = Robolectric.buildActivity(screen).setup().get();
            TextView tip = a.mTipView.findViewById(R.id.tip_view_tv_desc);
            assertEquals(View.VISIBLE, a.mTipView.getVisibility());
            assertEquals(a.getString(R.string.msg_net_disconnected), tip.getText().toString());
            shadowOf(cm).setActiveNetworkInfo(online);
            // Tapping the tip retries the list load.
            a.mTipView.performClick();
            waitUntil(() -> rows(a).size() == 2);
            // The tip hides once the rows have loaded.
            assertEquals(View.GONE, a.mTipView.getVisibility());
        }
    }
}
