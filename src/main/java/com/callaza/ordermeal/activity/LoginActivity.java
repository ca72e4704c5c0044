/*
 * Signs a user in with a mobile number and password, stores the returned login and session, and
 * reports RESULT_OK to whatever started it. initComponent reads the saved Account and Pwd to
 * preset the fields and the remember box, and logs in at once when both are saved; manual logins
 * go through toLogin. After success the push alias is set from the returned registration id, with
 * a few retries on failure. The register and password-retrieval screens return here through
 * onActivityResult, which prefills the account and may supply the registration id through mLogin.
 */
package com.callaza.ordermeal.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.LoginBean;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.ClearEditText;
import com.eltero.annotation.view.ViewInject;
import com.eltero.app.AppConfig;
import com.eltero.util.AppUtils;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class LoginActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_login_btn_register, click = "onClick")
    private Button       mRegister;
    @ViewInject(id = R.id.activity_login_edt_account)
    private ClearEditText mEdtAccount;
    @ViewInject(id = R.id.activity_login_edt_pwd)
    private ClearEditText mEdtPwd;
    @ViewInject(id = R.id.activity_login_tv_retrieve_password, click = "onClick")
    private TextView     mTvRetrievePwd;
    @ViewInject(id = R.id.activity_login_tv_service, click = "onClick")
    private TextView     mTvService;
    @ViewInject(id = R.id.activity_login_btn_login, click = "onClick")
    private Button       mBtnLogin;
    @ViewInject(id = R.id.activity_login_chk_pwd)
    private CheckBox     mChkPwd;
    @ViewInject(id = R.id.activity_login_tv_call, click = "onClick")
    private TextView     mTvCall;
    @ViewInject(id = R.id.activity_login_tv_version)
    private TextView     mTvVersion;
    /**
     * Set only from a register or retrieve result. When it is present, its registration id is sent
     * with the login instead of the one JPush reports for this device.
     */
    private LoginBean.Login mLogin;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("掌控美味-登录", true);
        mTvVersion.setText("V" + AppUtils.getVersionName(mContext));
        showTitleRightBtn("快速注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivityForResult(RegisterActivity.class, RequestCodeCofig.REQUESTCODE_REGISTER);
            }
        });

        mTvRetrievePwd.setText(Html.fromHtml("<u>找回密码</u>"));
        mTvService.setText(Html.fromHtml("<u>服务条款</u>"));
        // 是否记住密码
        String account = AppConfig.getString("Account");
        String pwd = AppConfig.getString("Pwd");
        boolean isCheck = false;
        // The remember box starts checked on a first run (nothing saved) or when a password was
        // saved. A saved account with an empty Pwd means the last login had the box unchecked, so
        // it starts unchecked.
        if(StringUtil.isEmpty(account) && StringUtil.isEmpty(pwd)) {
            isCheck = true;
        }
        if(!StringUtil.isEmpty(pwd)) {
            isCheck = true;
        }
        mChkPwd.setChecked(isCheck);
        // Auto-login needs both values; an account on its own only fills the field.
        if(!StringUtil.isEmpty(account)) {
            mEdtAccount.setText(account);
            if(!StringUtil.isEmpty(pwd)) {
                mEdtPwd.setText(pwd);
                login(account, pwd);
            }
        }
    }

    /**
     * 准备登录
     */
    private void toLogin() {
        // Both inputs are trimmed and both are required, with the account checked first.
        String account = mEdtAccount.getText().toString().trim();
        String pwd = mEdtPwd.getText().toString().trim();
        if(StringUtil.isEmpty(account)) {
            ToastUtil.showToast(mContext, "请输入用户名");
            mEdtAccount.requestFocus();
            return;
        }else if(StringUtil.isEmpty(pwd)) {
            ToastUtil.showToast(mContext, "请输入密码");
            mEdtPwd.requestFocus();
            return;
        }else {
            login(account, pwd);
        }
    }

    /**
     * 登录
     * @param pwd
     * @param account
     */
    private void login(final String account, final String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", account);
        map.put("password", pwd);
        map.put("registrationId", mLogin != null ? mLogin.getRegistrationId() : JPushInterface.getRegistrationID(getApplicationContext()));
        showLoadingDialog();
        Xutils.post("https://user.shop.example/api/login/login?", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                LoginBean response = GsonTools.parseJsonToBean(result, LoginBean.class);
                if(response != null && "0".equals(response.getCode())) {
                    LoginBean.Login data = response.getResult();
                    // The session id comes on the top-level response, not inside the result, so it
                    // is copied into the stored login, where other screens read it through
                    // LoginDP.
                    data.setSessionId(response.getSessionId());//登录凭证
                    LoginDP.setLogin(data);
                    AppConfig.commitString("Account", account);
                    // Saving an empty Pwd is what makes a later initComponent leave the box
                    // unchecked and skip auto-login.
                    AppConfig.commitString("Pwd", mChkPwd.isChecked() ? pwd : "");
                    ToastUtil.showToast(mContext, "登录成功");
                    setJpushAlias(data.getRegistrationId());
                    // Callers waiting on a request code rely on RESULT_OK to know that the login
                    // took place.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtil.showToast(mContext, response == null ? "" : response.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                ToastUtil.showToast(mContext, "登录失败，请重试" + StringUtil.getContent(ex.getMessage()));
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
     * Retry counter shared by every setJpushAlias call and never reset, so the alias gets at most
     * three retries for the life of this activity.
     */
    int count=0;
    private void setJpushAlias(final String aslias) {
        // Push is resumed first so that the service is running before the alias is bound.
        JPushInterface.resumePush(mContext);
        JPushInterface.setAliasAndTags(mContext, aslias, null, new TagAliasCallback() {   //第一个参数 伪别名
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                switch(code){
                    case 0://成功
                        LogUtil.d("别名设置成功====="+alias);
                        break;
                    default://失败
                        LogUtil.d("别名设置失败重新设置====="+alias);
                        // The post-increment compares the old value: failures seen with count 0, 1
                        // and 2 retry, and the fourth failure stops.
                        if(count++ <3) {
                            setJpushAlias(aslias);
                        }
                        break;
                }
            }
        });
    }

    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_login_btn_login:
                toLogin();
                break;
            case R.id.activity_login_btn_register:
                toActivityForResult(RegisterActivity.class, RequestCodeCofig.REQUESTCODE_REGISTER);
                break;
            case R.id.activity_login_tv_retrieve_password:
                toActivityForResult(RetrievePwdActivity.class, RequestCodeCofig.REQUESTCODE_RETRIEVE_PWD);
                break;
            case R.id.activity_login_tv_service:
                toActivity(AboutActivity.class);
                break;
            case R.id.activity_login_tv_call:
                Tools.telephone(mContext, "13800000000");
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode) {
            // Register and retrieve share one handler. A serialized Login under "Register" wins,
            // otherwise a plain "Account" string is used. Either way the password is cleared so
            // the user types it.
            switch(requestCode) {
                case RequestCodeCofig.REQUESTCODE_REGISTER:
                case RequestCodeCofig.REQUESTCODE_RETRIEVE_PWD:
                    if(data != null && data.getSerializableExtra("Register") != null) {
                        mLogin = (LoginBean.Login) data.getSerializableExtra("Register");
                        mEdtAccount.setText(StringUtil.getContent(mLogin.getMobile()));
                        mEdtPwd.setText("");
                    } else if(data != null && data.getStringExtra("Account") != null) {
                        mEdtAccount.setText(data.getStringExtra("Account"));
                        mEdtPwd.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
