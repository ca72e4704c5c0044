/*
 * Runs the member ("mine") page: it shows the avatar, nickname, balance and points from the cached
 * login object, and refreshes balance and points from the server each time the page resumes. Taps
 * on the page's entries open other activities. Logout first asks for confirmation, then calls the
 * server, and only clears local state and notifies the listener after the server reports success.
 * initView must run before initData, because the injected views and the click handler only exist
 * after injection. LoginDP's login object is the shared state that every method reads and that the
 * refresh and logout paths change.
 */
package com.callaza.ordermeal.activity.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.activity.AboutActivity;
import com.callaza.ordermeal.activity.ChangePwdActivity;
import com.callaza.ordermeal.activity.FeedbackActivity;
import com.callaza.ordermeal.activity.MsgActivity;
import com.callaza.ordermeal.activity.MyCouponActivity;
import com.callaza.ordermeal.activity.MySellerActivity;
import com.callaza.ordermeal.activity.UserInfoActivity;
import com.callaza.ordermeal.activity.WalletActivity;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.LoginBean;
import com.callaza.ordermeal.bean.PushBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.util.listener.OnLogoutListener;
import com.eltero.app.AppConfig;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MinePage extends BasePage {

    @ViewInject(R.id.page_mine_iv_pic)
    private ImageView mIvPic;

    @ViewInject(R.id.page_mine_tv_name)
    private TextView mTvName;

    @ViewInject(R.id.page_mine_tv_yue)
    private TextView mTvYue;

    @ViewInject(R.id.page_mine_tv_jf)
    private TextView mTvJf;

    @ViewInject(R.id.page_mine_tv_money)
    private TextView mTvMoney;

    @ViewInject(R.id.page_mine_tv_coupon)
    private TextView mTvCoupon;

    @ViewInject(R.id.page_mine_tv_collect)
    private TextView mTvCollect;

    @ViewInject(R.id.page_mine_tv_pw)
    private TextView mTvPw;

    @ViewInject(R.id.page_mine_tv_msg)
    private TextView mTvMsg;

    @ViewInject(R.id.page_mine_tv_feedback)
    private TextView mTvFeedback;

    @ViewInject(R.id.page_mine_tv_about)
    private TextView mTvAbout;

    @ViewInject(R.id.page_mine_btn_logout)
    private Button mBtnLogout;

    /**
     * Push payload given at construction; initData reads it once, and an is_get value of 9 opens
     * the message page straight away.
     */
    private PushBean mPushBean;

    public MinePage(Context context, OnLogoutListener onLogoutListener, PushBean pushBean) {
        super(context);

        // The listener is stored here and is only called from logout(), after the server has
        // confirmed the logout.
        mOnLogoutListener = onLogoutListener;

        mPushBean = pushBean;
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflates with no parent, then lets xUtils bind every @ViewInject field and the @Event
        // onClick handler to this view. Without this step the text views used by setMemberData
        // would be null.
        View view = inflater.inflate(R.layout.page_mine, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        // Draws the cached values first, so the page shows data before the network refresh in
        // onResume finishes.
        setMemberData();

        // 推送跳转到消息页
        if (mPushBean != null && 9 == mPushBean.getIs_get()) {
            toActivity(MsgActivity.class);
        }

        // Set even when setMemberData redirected to login, because that path returns without
        // throwing.
        isInitSuccess = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires a network request, with a loading dialog, on every resume, so returning from the
        // wallet or user-info screens shows current balance and points.
        member_get();
    }

    private void setMemberData() {
        // Without a login the page asks the user to log in again with an empty message and returns
        // before any getLogin() call.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            return;
        }

        // The memory cache is cleared before each avatar load; the image URL is the material base
        // URL plus the stored image name.
        ImageLoaderHelper.clearMemoryCache();
        ImageLoaderHelper.displayImageCircle(mIvPic,
                Constant.PIC_MATERIAL_URL + LoginDP.getLogin().getImageName());
        mTvName.setText(StringUtil.getContent(LoginDP.getLogin().getNickName()));
        // The balance is underlined through Html.fromHtml and concatenated as stored, e.g. a
        // cashBag of 12.5 shows "余额：¥12.5".
        mTvYue.setText(Html.fromHtml("<u>余额：¥" + LoginDP.getLogin().getCashBag() + "</u>"));
        mTvJf.setText("积分：" + LoginDP.getLogin().getPointsBag());
    }

    private void member_get() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            return;
        }

        // The request identifies the member by the cached session id and member id.
        final Map<String, String> map = new HashMap<>();
        map.put("sessionKey", LoginDP.getLogin().getSessionId());
        map.put("memberId", LoginDP.getLogin().getId());
        showLoadingDialog();
        Xutils.post("https://api.service.example/api/member/get?", map,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        closeLoadingDialog();
                        LogUtil.d(result);

                        // The body is parsed twice: first as BaseResponse to catch code "9999",
                        // which sends the user to log in with the server's message, and otherwise
                        // as LoginBean, where only code "0" counts as success.
                        BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                        if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                            toLoginAgain(baseResponse.getMsg());
                        } else {
                            LoginBean loginBean = GsonTools.parseJsonToBean(result, LoginBean.class);
                            if (loginBean != null && "0".equals(loginBean.getCode())) {
                                //  更新登录对象的余额和积分
                                LoginBean.Login bean = loginBean.getResult();
                                // Only balance and points are copied into the cached login; every
                                // other field keeps its stored value before the page is redrawn.
                                LoginDP.getLogin().setCashBag(bean.getCashBag());
                                LoginDP.getLogin().setPointsBag(bean.getPointsBag());

                                setMemberData();
                            } else {
                                // A non-zero code shows the server message, and an unparseable
                                // body shows an empty toast.
                                ToastUtil.showToast(mContext, loginBean == null ? "" : loginBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Failures only close the dialog, so the previously cached balance and
                        // points stay on screen.
                        closeLoadingDialog();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    /**
     * xUtils wires all these ids to this one method during injection; page_mine_rl_top is the
     * header area and has no field of its own.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.page_mine_btn_logout, R.id.page_mine_tv_about,
            R.id.page_mine_tv_coupon, R.id.page_mine_tv_yue, R.id.page_mine_tv_feedback,
            R.id.page_mine_tv_pw, R.id.page_mine_rl_top, R.id.page_mine_tv_collect,
            R.id.page_mine_tv_msg, R.id.page_mine_tv_money})
    private void onClick(View view) {
        switch (view.getId()) {
            // 修改密码
            case R.id.page_mine_tv_pw:
                toActivity(ChangePwdActivity.class);
                break;

            // 退出
            case R.id.page_mine_btn_logout:
                showLogoutDialog();
                break;

            // 意见反馈
            case R.id.page_mine_tv_feedback:
                toActivity(FeedbackActivity.class);
                break;

            // 关于
            case R.id.page_mine_tv_about:
                toActivity(AboutActivity.class);
                break;

            // 头像
            case R.id.page_mine_rl_top:
                // The profile screen is started for a result under REQUESTCODE_USER_INFO rather
                // than with a plain launch.
                toActivityForResult(UserInfoActivity.class, RequestCodeCofig.REQUESTCODE_USER_INFO);
                break;

            // 优惠券
            case R.id.page_mine_tv_coupon:
                toActivity(MyCouponActivity.class);
                break;

            // 收藏
            case R.id.page_mine_tv_collect:
                toActivity(MySellerActivity.class);
                break;

            // 消息
            case R.id.page_mine_tv_msg:
                toActivity(MsgActivity.class);
                break;

            // 钱包
            case R.id.page_mine_tv_yue:
            // The balance text and the money entry both open the wallet.
            case R.id.page_mine_tv_money:
                toActivity(WalletActivity.class);
                break;


        }
    }

    /**
     * Sends the cached mobile number and session id. Only code "0" clears local state, "9999" asks
     * for a new login, and any other reply leaves the user logged in with a toast.
     */
    private void login_logout() {
        final Map<String, String> map = new HashMap<>();
        map.put("mobile", LoginDP.getLogin().getMobile());
        map.put("sessionKey", LoginDP.getLogin().getSessionId());
        showLoadingDialog();
        Xutils.post("https://api.service.example/api/login/logout?", map,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        closeLoadingDialog();
                        LogUtil.d(result);

                        BaseResponse parseBean = GsonTools.parseJsonToBean(result, BaseResponse.class);
                        if (parseBean != null && "0".equals(parseBean.getCode())) {
                            logout();
                        } else if (parseBean != null && "9999".equals(parseBean.getCode())) {
                            toLoginAgain(parseBean.getMsg());
                        } else {
                            ToastUtil.showToast(mContext, parseBean == null ? "" : parseBean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        closeLoadingDialog();
                        // On a network error the toast adds the exception's message to the retry
                        // prompt, and the user stays logged in.
                        ToastUtil.showToast(mContext, "登出失败，请重试" + StringUtil.getContent(ex.getMessage()));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }

    private OnLogoutListener mOnLogoutListener;

    private void logout() {
        //  清空用户登陆
        LoginDP.setLogin(null);
        AppConfig.commitString("Pwd", "");

        // Resets the base page's load flag as part of leaving the logged-in state.
        isLoadSuccess = false;

        if (mOnLogoutListener != null) {
            mOnLogoutListener.onLogout();
        }
    }

    //  退出
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("是否确认退出？");
        // The negative button is labelled confirm and starts the server logout. The positive
        // button is labelled cancel and has no listener, so it only dismisses the dialog.
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                login_logout();
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }
}
