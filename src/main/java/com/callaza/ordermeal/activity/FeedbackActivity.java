/*
 * Lets a logged-in member type feedback and post it along with the session key and member id, and
 * closes the screen when the reply reports success. initComponent sends users who are not logged
 * in to the login screen and closes this one. The submit button reaches the post through onClick,
 * then submit, then feedBack_add. feedBack_add checks the login again just before sending, because
 * the stored login can change while the screen is open.
 */
package com.callaza.ordermeal.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class FeedbackActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_feedback_edt_content)
    private EditText mEdtContent;
    @ViewInject(id = R.id.activity_feedback_btn_submit, click = "onClick")
    private Button   mBtnSubmit;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initComponent() {
        // Without a login there is no session key to send, so the screen hands off to login and
        // finishes instead of setting its title.
        if(!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        }else {
            setTitleBarTitle("意见反馈", true);
        }
    }

    /**
     * 提交数据
     */
    private void submit() {
        // The text is trimmed, so input of only spaces counts as empty and gets a prompt with
        // focus back on the field.
        String content = mEdtContent.getText().toString().trim();
        if(StringUtil.isEmpty(content)) {
            ToastUtil.showToast(mContext, "请输入您的宝贵意见");
            mEdtContent.requestFocus();
        }else {
            feedBack_add(content);
        }
    }

    private void feedBack_add(String contents) {
        if(!LoginDP.isLogin()){
            toLoginAgain("");
        }else {
            // All three values go as form fields; getLogin() is read right after isLogin()
            // returned true.
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("contents", contents);
            // Both onSuccess and onError close this dialog before acting on the outcome.
            showLoadingDialog();
            Xutils.post("https://user.shop.example/api/feedBack/add?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    // Code "0" is success and closes the screen. "9999" sends the user to log in
                    // again with the server message. Any other code shows the server message, and
                    // a null parse result shows an empty toast.
                    if(response != null && "0".equals(response.getCode())) {
                        ToastUtil.showToast(mContext, "提交成功");
                        finish();
                    }else if (response != null && "9999".equals(response.getCode())) {
                        toLoginAgain(response.getMsg());
                    }else {
                        ToastUtil.showToast(mContext, response == null ? "" : response.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    // The exception message, passed through StringUtil.getContent, is appended to
                    // the retry prompt.
                    ToastUtil.showToast(mContext, "提交失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    public void onClick(View v) {
        // Only the submit button is wired here, through its @ViewInject click attribute; other ids
        // fall through to default.
        switch(v.getId()) {
            case R.id.activity_feedback_btn_submit:
                submit();
                break;
            default:
                break;
        }
    }
}
