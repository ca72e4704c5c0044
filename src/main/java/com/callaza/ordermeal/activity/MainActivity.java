/*
 * Hosts three bottom tabs, home, order and mine, as pages in a pager that cannot be swiped, so tab
 * clicks are the only way to move. pages holds them at indices 0, 1 and 2, and every switch maps a
 * radio id to that index. The order and mine tabs need a login: a refused tab is kept in
 * curCheckId_last and restored from onActivityResult once the login screen returns OK. A
 * push-notification intent can preselect a tab. The first creation in the process starts an update
 * check, whose downloaded apk goes to the installer through OnInstall.
 */
package com.callaza.ordermeal.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.activity.page.BasePage;
import com.callaza.ordermeal.activity.page.HomePage;
import com.callaza.ordermeal.activity.page.MinePage;
import com.callaza.ordermeal.activity.page.OrderPage;
import com.callaza.ordermeal.app.ProjectApp;
import com.callaza.ordermeal.bean.PushBean;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.UpdateManager;
import com.callaza.ordermeal.util.listener.OnLogoutListener;
import com.callaza.ordermeal.widget.CustomViewPager;
import com.callaza.ordermeal.widget.LazyViewPager;
import com.eltero.app.AppConfig;
import com.eltero.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends Activity implements LazyViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, OnLogoutListener, UpdateManager.OnInstallListener {

    // 底部tab
    @ViewInject(R.id.rb_home)
    public RadioButton mRbHome;
    @ViewInject(R.id.rb_mine)
    public RadioButton mRbMine;
    @ViewInject(R.id.rb_order)
    public RadioButton mRbOrder;
    @ViewInject(R.id.main_radio)
    public RadioGroup  mainRg;
    @ViewInject(R.id.viewpager)
    private   CustomViewPager   viewPager;
    private   HomePagerAdapter  adapter;
    private   Context           mContext;
    private   long              mExitTime         = 0;
    private   long              firstClick        = 0;
    private   int               curCheckId        = R.id.rb_home;
    private   int               curCheckId_last   = R.id.rb_home;
    private   ArrayList<BasePage> pages             = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before x.view().inject, which sets the layout from @ContentView; window
        // features cannot be requested once the content view exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Static flag that is set here and cleared in onDestroy.
        Tools.mIsAppLive = true;
        x.view().inject(this);
        mContext = this;
        initData();
    }

    private void initData() {
        // On first launch notifications default to on, so the dialog below appears only if Push
        // was later turned off.
        if (!AppConfig.getBoolean("FisrtPush", false)) {
            AppConfig.commitBoolean("FisrtPush", true);
            AppConfig.commitBoolean("Push", true);
        }
        PushBean mBean = null;
        if (getIntent().getBooleanExtra("NOTICE", false)) {
            if (getIntent().getSerializableExtra("PushBean") != null) {
                mBean = (PushBean) getIntent().getSerializableExtra("PushBean");
                // Is_get values 0 to 3 and 4 open the order tab with different
                // PubConfig.CUR_FRAGMENT values, 9 opens mine, and any other value keeps home.
                switch (mBean.getIs_get()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        PubConfig.CUR_FRAGMENT = PubConfig.FRAGMENT_ITEM_1;
                        curCheckId = R.id.rb_order;
                        break;
                    case 4:
                        PubConfig.CUR_FRAGMENT = PubConfig.FRAGMENT_ITEM_3;
                        curCheckId = R.id.rb_order;
                        break;
                    case 9:
                        curCheckId = R.id.rb_mine;
                        break;
                }
            }
            if (mBean != null) {
                LogUtil.d(mBean.getIs_get()+"");
            }
        }

        // This order fixes the indices used by setCheck, onCheckedChanged and onActivityResult.
        // MinePage also receives this activity and the push bean.
        pages.add(new HomePage(mContext));
        pages.add(new OrderPage(mContext));
        pages.add(new MinePage(mContext, this, mBean));

        adapter = new HomePagerAdapter(mContext, pages);
        viewPager.setAdapter(adapter);
        viewPager.setScrollable(false);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(this);

        // Only the home page is built here; the others are built on first selection in
        // onPageSelected.
        pages.get(0).initData();
        pages.get(0).onResume();
        viewPager.setCurrentItem(0);
        // The listener is registered before setCheck, so a preselected order or mine tab still
        // passes through the login check in onCheckedChanged.
        mainRg.setOnCheckedChangeListener(this);
        setCheck(curCheckId);
        if(!AppConfig.getBoolean("Push")) {
            showPushDialog();
        }
        // This static flag makes the update check run once per process, even if this activity is
        // recreated.
        if(!Tools.isNoFirstOpen) {
            Tools.isNoFirstOpen = true;
            UpdateManager.getUpdateManager().setIsShowMsg(this, false)
                    .setUpdateUrl("https://www.shop.example/download/android/update.xml").setOnInstallListener(this).check();
        }
    }

    /**
     * 更新
     */
    private void toUpdate() {
        // Only asks for storage access. The grant arrives in onRequestPermissionsResult, which
        // then runs the update check.
        int hasExternalStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, RequestCodeCofig.REQUESTCODE_PERMISSION_STORAGE);
        }
    }

    /**
     * 通知弹窗
     */
    private void showPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("系统提示");
        builder.setMessage("开启通知接收订单消息，请前往开启？");
        // The negative button carries the enable action here, and the positive button only
        // dismisses.
        builder.setNegativeButton("立即开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppConfig.commitBoolean("Push", true);
                ToastUtil.showToast(mContext, "开启通知成功");
            }
        });
        builder.setPositiveButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 2000 ms exit. A press at 10000 ms stores the time and toasts. A
            // second press at 11500 ms (1500 apart) exits, while one at 12500 ms would toast again
            // and restart the window.
            if(System.currentTimeMillis() - mExitTime > 2000) {
                mExitTime = System.currentTimeMillis();
                ToastUtil.showToast(this, "再按一次退出程序");
            }else {
                ProjectApp.getInstance().exit();
            }
            // Both presses are consumed, so back never finishes this activity directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogout() {
        mRbHome.setChecked(true);
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // isInitSuccess keeps a page from being built twice when its tab is visited again.
        BasePage page = pages.get(position);
        if(!page.isInitSuccess) {
            page.initData();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch(id) {
            case R.id.rb_home:
                LogUtil.d("R.id.rb_home");
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_mine:
                LogUtil.d("R.id.rb_mine");
                // When a login is needed, the radio check goes back to the current tab and the
                // requested id is kept. onActivityResult reselects it after an OK result with this
                // same request code.
                if(Tools.needToLogin(mContext, RequestCodeCofig.REQUESTCODE_MINE)) {
                    // setCheck re-enters this listener with the old id, which only resets
                    // curCheckId to that id.
                    setCheck(curCheckId);
                    curCheckId_last = id;
                    return;
                }
                viewPager.setCurrentItem(2, false);
                // The page is refreshed on every visit to the tab, not only the first.
                pages.get(2).onResume();
                break;
            case R.id.rb_order:
                LogUtil.d("R.id.rb_order");
                if(Tools.needToLogin(mContext, RequestCodeCofig.REQUESTCODE_ORDER)) {
                    setCheck(curCheckId);
                    curCheckId_last = id;
                    return;
                }
                viewPager.setCurrentItem(1, false);
                pages.get(1).onResume();
                break;
        }
        // Reached only for a tab that was actually shown.
        curCheckId = id;
    }

    /**
     * Once the listener is set, checking a button fires onCheckedChanged, so the login gates apply
     * here too; the pager is also moved directly.
     */
    private void setCheck(int curCheckId) {
        switch(curCheckId) {
            case R.id.rb_home:
                mRbHome.setChecked(true);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.rb_mine:
                mRbMine.setChecked(true);
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.rb_order:
                mRbOrder.setChecked(true);
                viewPager.setCurrentItem(1, false);
                break;
        }
    }

    /**
     * 更新安装apk
     * @param apkFile
     */
    @Override
    public void OnInstall(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Makes the downloaded file world-readable so the installer can open it. An
            // IOException from starting chmod is ignored and the install intent is still sent.
            String[] command = { "chmod", "644", apkFile.toString() };
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        }catch(IOException e) {
        }
        // From Android N a file URI shared with another app throws, so a FileProvider content URI
        // with a read grant is used. Older versions get the plain file URI and a new-task flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so only the read grant is set on this path.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.callaza.ordermeal.fileProvider", apkFile); // 与Manifest.xml中配置的provider authorities一致
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");//文件类型
        }else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUESTCODE_GPS reruns the home page action only if home is still the checked tab.
        switch(requestCode) {
            case RequestCodeCofig.REQUESTCODE_GPS:
                if(mRbHome.isChecked()) {
                    pages.get(0).doSomething();
                }
                break;
            case RequestCodeCofig.REQUESTCODE_MINE:
                // Both login-gated codes need RESULT_OK and a stored login before the refused tab
                // is restored.
                if(RESULT_OK == resultCode && LoginDP.isLogin()) {
                    setCheck(curCheckId_last);
                }
                break;
            case RequestCodeCofig.REQUESTCODE_ORDER:
                if(RESULT_OK == resultCode && LoginDP.isLogin()) {
                    setCheck(curCheckId_last);
                }
                break;
            case RequestCodeCofig.REQUESTCODE_USER_INFO:
                if(RESULT_OK == resultCode) {
                    if(mRbMine.isChecked()) {
                        pages.get(2).onResume();
                    }
                }
                break;
        }
    }

    public void toActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void toActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(mContext, cls);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen refreshes whichever login-gated tab is showing; home is
        // not refreshed here.
        if(mRbOrder.isChecked()) {
            pages.get(1).onResume();
        }
        if(mRbMine.isChecked()) {
            pages.get(2).onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tools.mIsAppLive = false;
        // Only the home page gets onDestroy.
        pages.get(0).onDestroy();
    }

    /**
     * Serves each BasePage's content view directly as the pager item, and holds the activity's
     * pages list as the same reference.
     */
    class HomePagerAdapter extends PagerAdapter {

        private Context             mContext;
        private ArrayList<BasePage> pages;

        public HomePagerAdapter(Context mContext, ArrayList<BasePage> pages) {
            super();
            this.mContext = mContext;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the view itself as the item key.
            return object == view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((CustomViewPager) container).removeView(pages.get(position).getContentView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((CustomViewPager) container).addView(pages.get(position).getContentView(), 0);
            return pages.get(position).getContentView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case RequestCodeCofig.REQUESTCODE_PERMISSION_STORAGE:
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as refusal.
                if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reruns the update check now that storage can be written.
                    UpdateManager.getUpdateManager().setIsShowMsg(this, false)
                            .setUpdateUrl("https://www.shop.example/download/android/update.xml").check();
                }else {
                    ToastUtil.showToast(mContext, "您需要开启权限才能更新");
                }
                break;
            case RequestCodeCofig.REQUESTCODE_PERMISSION_NET:
                if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A network grant reruns the home page action, as the GPS result does.
                    if(mRbHome.isChecked()) {
                        pages.get(0).doSomething();
                    }
                }else {
                    ToastUtil.showToast(mContext, "您需要开启权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
