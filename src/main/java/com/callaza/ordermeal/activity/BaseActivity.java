/*
 * Shared shell for screens: it sets a common layout holding a title bar, a content pane and a tip
 * view, then builds each subclass screen inside it. onCreate runs in a fixed order: it looks up
 * the title bar, inflates the subclass layout from getMiddleLayoutId, injects fields, then calls
 * initComponent. Because of that order, subclass code can use its injected views and the title bar
 * helpers. The other methods toggle title bar parts, swap the content pane for a failure tip view
 * and back, and start other activities.
 */
package com.callaza.ordermeal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.widget.TipView;
import com.callaza.ordermeal.widget.TitleBar;
import com.eltero.annotation.framwork.InjectedView;
import com.eltero.app.AppManager;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.ToastUtil;
import com.eltero.widget.ProgressDialogHelp;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to this activity in onCreate. The helpers use it as the Context for dialogs, inflation
     * and intents.
     */
    public Context mContext;
    private Button mBtnLeft;
    private ImageButton mImgBtnLeft;
    private Button mBtnRight;
    private TitleBar mTitleBar;
    private ImageButton mIbSet;
    private TextView mTvTitle;
    private RelativeLayout mRlytMiddle;
    private RelativeLayout mRlytMiddleRight;
    /**
     * Shown in place of the content pane by callFailureAction; it is public so subclasses can
     * reach it directly.
     */
    public TipView mTipView;

    /**
     * This is handed to the tip view only when callFailureAction runs, so set it before the first
     * failure is shown.
     */
    private OnRetryListener mOnRetryListener; // 自定义提示图标重试按钮事件监听接口对象.


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mContext = this;
        // 初始化标题栏
        mTitleBar = (TitleBar) findViewById(R.id.base_main_view_title_bar);
        mBtnLeft = mTitleBar.getLeftButton();
        mImgBtnLeft = mTitleBar.getLeftImageButton();
        mTvTitle = mTitleBar.getTitle();
        mIbSet = mTitleBar.getRightIbSet();
        mBtnRight = mTitleBar.getRightButton();
        // By default the back image button finishes the screen; a subclass can replace this
        // listener through getTtitleBarLeftImagBtn.
        mImgBtnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

        //初始化中心内容
        mRlytMiddle = (RelativeLayout) findViewById(R.id.base_main_view_middle_layout);
        mRlytMiddleRight = (RelativeLayout) mRlytMiddle
                .findViewById(R.id.base_main_view_middle_layout_right);
        mTipView = (TipView) mRlytMiddle
                .findViewById(R.id.base_main_view_middle_tip_view);
        // The subclass layout is added before the injection below, so its views already exist when
        // injection runs.
        setMiddleLayout(getMiddleLayoutId());

        InjectedView.initInjectedView(this, this);

        // Called last, after all views exist; subclasses do their setup here rather than by
        // overriding onCreate.
        initComponent();
        AppManager.getAppManager().addActivity(BaseActivity.this);
    }


    protected void showLoadingDialog() {
        showLoadingDialog("");
    }

    /**
     * The false flag and the message go straight to ProgressDialogHelp; the no-argument overload
     * sends an empty message.
     */
    protected void showLoadingDialog(String message) {
        ProgressDialogHelp.showProgressDialog(mContext, false, message);
    }

    protected void closeLoadingDialog() {
        ProgressDialogHelp.dismissProgressDialog();
    }

    /**
     * 获取左侧按钮
     *
     * @return
     */
    protected Button getTtitleBarLeft() {
        return mBtnLeft;
    }

    /**
     * 获取左侧返回按钮
     */
    protected ImageButton getTtitleBarLeftImagBtn() {
        return mImgBtnLeft;
    }

    /**
     * 获取顶部设置按钮
     *
     * @return
     */
    protected ImageButton getTitleBarRightSet() {
        return mIbSet;
    }


    /**
     * 显示顶部设置按钮
     *
     * @return
     */
    protected ImageButton showTitleSet() {
        // Returns the button so the caller can attach an image or a listener to it.
        mIbSet.setVisibility(View.VISIBLE);
        return mIbSet;
    }

    /**
     * 获取右侧内容
     */
    protected Button getTitleBarRight() {
        return mBtnRight;
    }

    /**
     * 显示右侧按钮
     *
     * @param text
     * @param onClickListener
     */
    protected Button showTitleRightBtn(String text,
                                       View.OnClickListener onClickListener) {
        mBtnRight.setText(text);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(onClickListener);
        return mBtnRight;
    }

    /**
     * 设置顶部按钮文字
     *
     * @param txt
     */
    protected void setRightTxt(String txt) {
        mBtnRight.setText(txt);
    }

    /**
     * 显示右侧按钮
     *
     * @param resId
     * @param onClickListener
     */
    protected Button showTitleRightBtn(int resId,
                                       View.OnClickListener onClickListener) {
        // Clears the text so only the background drawable shows; otherwise a label set by the text
        // overload would remain.
        mBtnRight.setText("");
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setBackgroundResource(resId);
        mBtnRight.setOnClickListener(onClickListener);
        return mBtnRight;
    }

    /**
     * 显示右侧按钮
     *
     * @param resId
     * @param onClickListener
     */
    protected ImageButton showTitleRightIb(int resId,
                                      View.OnClickListener onClickListener) {
        // Uses the same image button as showTitleSet, so calling both leaves one button with the
        // last image and listener set.
        mIbSet.setVisibility(View.VISIBLE);
        mIbSet.setImageResource(resId);
        mIbSet.setOnClickListener(onClickListener);
        return mIbSet;
    }

    /**
     * 获取标题对象
     *
     * @return
     */
    protected TextView getTitleBarTitle() {
        return mTvTitle;
    }

    /**
     * 获取标题栏.
     *
     * @return TitleBar
     */
    protected TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 显示标题栏.
     */
    protected void showTitleBar() {
        mTitleBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏.
     */
    protected void hideTitleBar() {
        mTitleBar.setVisibility(View.GONE);
    }

    /**
     * 显示标题栏左侧返回按钮.
     */
    protected void showTitleBarLeftBack() {
        mImgBtnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏左侧返回按钮.
     */
    protected void hideTitleBarLeftBack() {
        mImgBtnLeft.setVisibility(View.GONE);
    }

    /**
     * 替换TitleBar布局视图.
     *
     * @param view
     */
    protected void replaceTitleBar(View view) {
        // Removes every child, so after this the button and title fields point at views that are
        // no longer on screen.
        mTitleBar.removeAllViews();
        mTitleBar.addView(view,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置标题栏中间标题名称.
     * <p/>
     * title 标题
     */
    protected void setTitleBarTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * 设置标题栏中间标题名称.
     * <p/>
     * title 标题
     * isShowLeftBack 是否显示左侧返回按钮
     */
    protected void setTitleBarTitle(String title, boolean isShowLeftBack) {
        mTvTitle.setText(title);
        if (isShowLeftBack) {
            showTitleBarLeftBack();
        } else {
            hideTitleBarLeftBack();
        }
    }

    /**
     * Activity中获取布局layout资源ID
     *
     * @return
     */
    protected abstract int getMiddleLayoutId();

    /**
     * Activity中进行相关视图布局及事件的设置等各种操作
     */
    protected abstract void initComponent();

    /**
     * 设置自定义提示图标重试事件监听.
     *
     * @param onRetryClick
     */
    protected void setOnRetryListener(OnRetryListener onRetryClick) {
        this.mOnRetryListener = onRetryClick;
    }

    /**
     * 加载动作失败界面. (网络不可用错误、解析数据错误、操作提示错误)
     *
     * @param actionId 动作标识
     * @param code     错误码
     */
    protected void callFailureAction(int actionId, String code) {
        // Hides the content pane and shows the tip view with this action id, the current retry
        // listener and the code. The action id is the same value that CouponActivity's onRetry
        // switches on.
        mRlytMiddleRight.setVisibility(View.GONE);
        mTipView.setVisibility(View.VISIBLE);
        mTipView.setOnRetryAction(actionId);
        mTipView.setOnRetryListener(mOnRetryListener);
        mTipView.setTip(code);
    }

    /**
     * 解除动作失败界面.
     */
    protected void discallFailureAction() {
        // Undoes callFailureAction; call it once data arrives, or the tip view stays over the
        // content.
        mRlytMiddleRight.setVisibility(View.VISIBLE);
        mTipView.setVisibility(View.GONE);
    }

    /**
     * 设置中间内容区域 View
     *
     * @param resource
     */
    protected void setMiddleLayout(int resource) {
        // Zero means the subclass has no layout, so nothing is added. Because attachToRoot is
        // true, inflate returns the wrapping RelativeLayout, and that wrapper is what goes into
        // the content pane.
        if (resource != 0) {
            RelativeLayout group = new RelativeLayout(mContext);
            View view = LayoutInflater.from(mContext).inflate(resource, group,
                    true);
            mRlytMiddleRight.addView(view);
        }
    }

    /**
     * 设置中间内容区域View.
     *
     * @param view
     */
    protected void setMiddleLayout(View view) {
        if (view != null) {
            mRlytMiddleRight.addView(view);
        }
    }


    /**
     * 重新登录
     */
    public void toLoginAgain(String msg) {
        //重新登录
        startActivity(new Intent(mContext, LoginActivity.class));
        // The toast text is fixed. The current screen stays open unless the caller finishes it, as
        // the initComponent methods of ChangePwdActivity and CouponActivity do.
        ToastUtil.showToast(mContext, "请重新登录");
    }

    /**
     * 普通跳转动作.
     */
    public void toActivity(Class<?> clazz) {
        startActivity(new Intent(mContext, clazz));
    }

    /**
     * 普通跳转动作.
     */
    public void toActivityForResult(Class<?> clazz, int requestCode) {
        startActivityForResult(new Intent(mContext, clazz), requestCode);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
