/*
 * Lets a logged-in member change their password. The submit button opens a confirm dialog, submit
 * checks the three fields, and login_updatePassword posts the change with the member id and
 * session key from LoginDP. A logged-out user is sent to LoginActivity and this screen closes
 * before any field is used. On success it returns RESULT_OK to the caller and finishes.
 */
package com.callaza.ordermeal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.ClearEditText;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {

    /**
     * These fields are filled by the injection in BaseActivity.onCreate, from the layout that
     * getMiddleLayoutId returns.
     */
    @ViewInject(id = R.id.activity_change_pwd_edt_oldPwd)
    private ClearEditText mEdtOldPwd;

    @ViewInject(id = R.id.activity_change_pwd_edt_newPwd)
    private ClearEditText mEdtNewPwd;

    @ViewInject(id = R.id.activity_change_pwd_edt_againPwd)
    private ClearEditText mEdtAgainPwd;

    @ViewInject(id = R.id.activity_change_pwd_btn_submit, click = "onClick")
    private Button mBtnSubmit;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    protected void initComponent() {
        // Checked before anything else so a logged-out user never sees the form. finish is needed
        // because toLoginAgain leaves this screen open.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            setTitleBarTitle("修改密码", true);

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_change_pwd_btn_submit:
                showRemindDialog();
                break;
        }
    }

    /**
     * 提醒对话框
     */
    private void showRemindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("是否确认修改？");
        // The confirming action sits on the negative button and cancel on the positive one. Only
        // the negative button runs submit, and the null listener just closes the dialog.
        builder.setNegativeButton("确认",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submit();
                    }
                });
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }

    /**
     * 提交修改
     */
    private void submit() {
        // Values are trimmed, so leading and trailing spaces are dropped before the checks and
        // before sending.
        String oldPwd = mEdtOldPwd.getText().toString().trim();
        String newPwd = mEdtNewPwd.getText().toString().trim();
        String againPwd = mEdtAgainPwd.getText().toString().trim();
        // Checks run in order and stop at the first problem, focusing the field at fault. The
        // length rule counts the trimmed new password and accepts 6 to 12 characters: "abcde" (5)
        // is rejected, and "abcdef" (6) goes on to the match check.
        if (StringUtil.isEmpty(oldPwd)) {
            ToastUtil.showToast(mContext, "请输入当前密码");
            mEdtOldPwd.requestFocus();
        } else if (StringUtil.isEmpty(newPwd)) {
            ToastUtil.showToast(mContext, "请输入新密码");
            mEdtNewPwd.requestFocus();
        } else if (newPwd.length() >= 6 && newPwd.length() <= 12) {
            if (StringUtil.isEmpty(againPwd)) {
                ToastUtil.showToast(mContext, "请输入确认新密码");
                mEdtAgainPwd.requestFocus();
            } else if (!newPwd.equals(againPwd)) {
                ToastUtil.showToast(mContext, "新密码两次输入不一致");
                mEdtAgainPwd.requestFocus();
            } else {
                login_updatePassword(oldPwd, newPwd);
            }
        } else {
            ToastUtil.showToast(mContext, "新密码要求6～12位");
            mEdtNewPwd.requestFocus();
        }
    }

    /**
     * 会员-修改密码
     *
     * @param oldPassword
     * @param newPassword
     */
    private void login_updatePassword(String oldPassword, String newPassword) {
        // Login is checked again here because the member id and session key are read from LoginDP.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("oldPassword", oldPassword);
            map.put("newPassword", newPassword);
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            showLoadingDialog();
            Xutils.post("https://user.meal.example/api/login/updatePassword?", map,
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            // The loading dialog is closed in onSuccess and onError, not in
                            // onFinished, so any new result branch must close it too.
                            closeLoadingDialog();
                            LogUtil.d(result);
                            BaseResponse bean = GsonTools.parseJsonToBean(result, BaseResponse.class);
                            // Code "0" means success and code "9999" sends the user to log in
                            // again. Anything else shows the server message, or an empty toast if
                            // parsing failed.
                            if (bean != null && "0".equals(bean.getCode())) {
                                ToastUtil.showToast(mContext, "修改成功");
                                // RESULT_OK tells a screen that started this one for a result that
                                // the change went through.
                                setResult(RESULT_OK);
                                finish();
                            } else if (bean != null && "9999".equals(bean.getCode())) {
                                //重新登录
                                toLoginAgain(bean.getMsg());
                            } else {
                                ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                            }
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            closeLoadingDialog();
                            ToastUtil.showToast(mContext, "修改失败，请重试" + StringUtil.getContent(ex.getMessage()));
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    });
        }
    }
}
