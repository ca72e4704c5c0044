/*
 * Resets a forgotten password through an SMS code, using the same request-and-countdown flow as
 * registration with the existence check inverted. A code is requested only for a number the server
 * reports as registered, using tempId "3". Submit posts the account, new password and code
 * straight away, with no confirmation dialog. The account is checked only for emptiness on submit,
 * while the get-code button also checks the phone format. On success the mobile number goes back
 * to the caller as the "Account" extra.
 */
package com.callaza.ordermeal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.CheckMobileBean;
import com.callaza.ordermeal.bean.RegisterBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.ClearEditText;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.eltero.util.VerificationUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class RetrievePwdActivity extends BaseActivity {
    /**
     * Each annotated field is bound by ViewInject to its view id; the two buttons send taps to
     * onClick.
     */
    @ViewInject(id = R.id.activity_retrieve_pwd_edt_account)
    private ClearEditText mEdtAccount;

    @ViewInject(id = R.id.activity_retrieve_pwd_edt_pwd)
    private ClearEditText mEdtPwd;

    @ViewInject(id = R.id.activity_retrieve_pwd_edt_code)
    private ClearEditText mEdtPhoneVerify;

    @ViewInject(click = "onClick",id = R.id.activity_retrieve_pwd_btn_get_verify)
    private Button mBtnGetVerify;

    @ViewInject(click = "onClick",id = R.id.activity_retrieve_pwd_btn_submit)
    private Button mBtnSubmit;

    /**
     * Kept in a field so onDestroy can cancel the countdown started after an accepted SMS send.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Lockout length in seconds, turned into 120000 ms in startTimer.
     */
    private int mResetTime = 120;//秒

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_retrieve_pwd;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("找回密码", true);
    }

    /**
     * Stops at the first empty field after trimming, showing a toast and focusing that field. It
     * applies no phone format check before calling login_findPassword.
     */
    private void submit(){
        String userAccount = mEdtAccount.getText().toString().trim();
        if (StringUtil.isEmpty(userAccount)){
            ToastUtil.showToast(mContext,getString(R.string.input_account));
            mEdtAccount.requestFocus();
            return;
        }

        String userPassword= mEdtPwd.getText().toString().trim();
        if (StringUtil.isEmpty(userPassword)){
            ToastUtil.showToast(mContext, getString(R.string.input_pwd));
            mEdtPwd.requestFocus();
            return;
        }

        String phoneVerify = mEdtPhoneVerify.getText().toString().trim();
        if (StringUtil.isEmpty(phoneVerify)){
            ToastUtil.showToast(mContext, getString(R.string.input_phone_verify));
            mEdtPhoneVerify.requestFocus();
            return;
        }

        login_findPassword(userAccount, userPassword, phoneVerify);

    }

    //检测用户是否存在
    private void login_checkMobile(final String mobile){
        // Asks the server whether the number is registered, because a reset code is only requested
        // for an existing account.
        Map<String,String> map =new HashMap<String,String>();
        map.put("mobile", mobile);

        showLoadingDialog();
        Xutils.post("https://user.ordermeal.example/api/login/checkMobile?", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                CheckMobileBean checkMobileBean = GsonTools.parseJsonToBean(result, CheckMobileBean.class);
                // The reverse of registration: isExist "1" leads to login_sendSms, and "0" shows
                // the server message. Any other value shows nothing.
                if (checkMobileBean != null && "0".equals(checkMobileBean.getCode())) {
                    // 返回结果 1表示存在 ,0表示不存在
                    if ("1".equals(checkMobileBean.getIsExist())){
                        login_sendSms(mobile);
                    }else if ("0".equals(checkMobileBean.getIsExist())){
                        ToastUtil.showToast(mContext, checkMobileBean == null ? "" : checkMobileBean.getMsg());
                    }
                }else {
                    ToastUtil.showToast(mContext, checkMobileBean == null ? "" : checkMobileBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 发送短信验证码
    private void login_sendSms(String mobile){
        // Same send endpoint as registration but with tempId "3".
        Map<String,String> map =new HashMap<String,String>();
        map.put("mobile",mobile);
        map.put("tempId","3");

        showLoadingDialog();
        Xutils.post("https://user.ordermeal.example/api/login/sendSms?", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                // Only a parsed response with code "0" starts the lockout and moves focus to the
                // code field. A null parse result shows an empty toast.
                if (baseResponse != null && "0".equals(baseResponse.getCode())){
                    startTimer();
                    ToastUtil.showToast(mContext, "验证码已发送到您的手机，请注意查收");
                    mEdtPhoneVerify.requestFocus();
                }else {
                    ToastUtil.showToast(mContext, baseResponse == null ? "" : baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                ToastUtil.showToast(mContext, "获取验证码失败，请重试" + StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends mobile, new password and code. Unlike registration, it adds no push registration ID.
     */
    private void login_findPassword(final String mobile,String password,String smsval){//密码　  短信验证码
        Map<String,String> map =new HashMap<String,String>();
        map.put("mobile",mobile);
        map.put("password",password);
        map.put("smsval",smsval);

        showLoadingDialog();
        Xutils.post("https://user.ordermeal.example/api/login/findPassword?", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                // The reply is parsed as RegisterBean, but only its code and msg are read here.
                RegisterBean registerBean = GsonTools.parseJsonToBean(result, RegisterBean.class);
                if (registerBean != null && "0".equals(registerBean.getCode())) {
                    ToastUtil.showToast(mContext, "提交成功");
                    // Returns the number that was just reset under "Account", rather than any
                    // server data, before the screen closes.
                    setResult(RESULT_OK, new Intent().putExtra("Account", mobile));
                    finish();
                }else {
                    ToastUtil.showToast(mContext,registerBean == null ? "" : registerBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                ToastUtil.showToast(mContext, "提交失败，请重试" + StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 开始倒计时
     */
    private void startTimer() {
        // Locks the account field and the get-code button so the number that received the code
        // stays fixed until the countdown ends.
        mEdtAccount.setEnabled(false);
        mBtnGetVerify.setClickable(false);
        mBtnGetVerify.setEnabled(false);
        mBtnGetVerify.setTextColor(getResources().getColor(R.color.red));
        mCountDownTimer = null;
        // Ticks about every second. The label shows whole seconds left, so 60500 ms shows as 60.
        mCountDownTimer = new CountDownTimer(mResetTime*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mBtnGetVerify.setText((millisUntilFinished/1000)+"秒后再获取");
            }

            @Override
            public void onFinish() {
                // Restores the field, the button label, its clickability and its white text.
                mEdtAccount.setEnabled(true);
                mBtnGetVerify.setText("获取验证码");
                mBtnGetVerify.setClickable(true);
                mBtnGetVerify.setEnabled(true);
                mBtnGetVerify.setTextColor(Color.WHITE);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its callbacks from touching the views after the activity is
        // destroyed.
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * The get-code path requires a non-empty number that passes isMobileNum. The submit path calls
     * submit directly.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_retrieve_pwd_btn_get_verify:
                String phone = mEdtAccount.getText().toString().trim();
                if (StringUtil.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, getString(R.string.input_account));
                    mEdtAccount.requestFocus();
                } else if (!VerificationUtil.isMobileNum(phone)) {
                    ToastUtil.showToast(mContext, getString(R.string.input_ok_phone));
                    mEdtAccount.requestFocus();
                } else {
                    login_checkMobile(phone);
                }
                break;
            case R.id.activity_retrieve_pwd_btn_submit:
                submit();
                break;

        }
    }

}
