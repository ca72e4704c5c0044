/*
 * Base for pages hosted inside an Activity. The constructor inflates the page's root view through
 * the subclass's initView. The host then calls initData once and forwards its own onResume,
 * onPause and onDestroy to the page. Subclasses get helpers for the loading dialog, toasts and
 * navigation, all driven by mContext, and set the public isInitSuccess and isLoadSuccess flags
 * themselves.
 */
package com.callaza.ordermeal.activity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.callaza.ordermeal.activity.LoginActivity;
import com.eltero.util.ToastUtil;
import com.eltero.widget.ProgressDialogHelp;

public abstract class BasePage {
    public boolean isInitSuccess = false;
    public boolean isLoadSuccess = false;
    protected View contentView;
    protected Context mContext;

    /**
     * initView runs inside this constructor, before the subclass's field initializers. Any field
     * that a subclass's initView assigns must therefore have no initializer, or that initializer
     * will overwrite it.
     */
    public BasePage(Context mContext) {
        this.mContext = mContext;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = initView(inflater);
    }

    protected abstract View initView(LayoutInflater inflater);

    public abstract void initData();//除初始化数据源控件形态以及绑定事件，还加载初始数据，同时数据源只进行初始化操作（一次）

    public View getContentView() {//获取该页面的根view
        return contentView;
    }

    public void onResume() {//Activity onResume 时调用

    }

    public void onPause() {//Activity onPause 时调用

    }

    public void onDestroy() {//Activity onDestroy 时调用

    }

    public void doSomething() {
    }

    protected void showLoadingDialog() {
        showLoadingDialog("");
    }

    protected void showLoadingDialog(String msg) {
        ProgressDialogHelp.showProgressDialog(mContext, false, msg);
    }

    protected void closeLoadingDialog() {
        ProgressDialogHelp.dismissProgressDialog();
    }

    public void showToast(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    public void toActivity(Class<?> activity) {
        Intent intent = new Intent(mContext, activity);
        mContext.startActivity(intent);
    }

    /**
     * mContext must be an Activity here, otherwise the cast fails with a ClassCastException.
     */
    public void toActivityForResult(Class<?> activity, int requestCode) {
        Intent intent = new Intent(mContext, activity);
        ((Activity)mContext).startActivityForResult(intent, requestCode);
    }

    public void toLoginAgain(String msg) {
        ((Activity)mContext).startActivity(new Intent(mContext, LoginActivity.class));
        ToastUtil.showToast(mContext, "请重新登录");
    }
}
