/*
 * Lets the user pick a wallet top-up amount and pay it with WeChat or Alipay, closing with
 * RESULT_OK and an IsRecharge extra when payment succeeds. On start it registers with the WeChat
 * API and loads the amounts into a grid, with the first one checked. Submitting asks for
 * confirmation and then branches on the checked radio button. WeChat asks the server for prepay
 * data and hands a PayReq to the WeChat app; its outcome is read back from
 * WXPayEntryActivity.payState in onResume. Alipay first fetches auth info and runs the SDK auth,
 * and only on success requests an order string and runs the SDK payment. Worker threads and
 * network callbacks reach the UI through mHandler, tagged by the flag constants.
 */
package com.callaza.ordermeal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.RechargeAdatper;
import com.callaza.ordermeal.bean.AliauthBean;
import com.callaza.ordermeal.bean.AuthResult;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.bean.PayResult;
import com.callaza.ordermeal.bean.RechargeBean;
import com.callaza.ordermeal.bean.WxPayBean;
import com.callaza.ordermeal.bean.ZfbPayBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.wxapi.WXPayEntryActivity;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.eltero.widget.NoScrollGridView;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class RechargeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message what codes for mHandler: each worker thread or network callback tags its message so
     * handleMessage knows whether to cast msg.obj to a result map or read the bundle.
     */
    private static final int SDK_PAY_FLAG = 1; // 支付结果返回
    private static final int SDK_AUTH_FLAG = 2; // 授权结果返回
    private static final int LIST_FLAG = 3; //列表接口回调返回

    // 订单信息
    private OrderBean.Order mOrder;
    /**
     * Holds the amounts shown in the grid and which one is checked; getCheckItem supplies the
     * accountingId for both payment requests.
     */
    private RechargeAdatper mRechargeAdatper;
    @ViewInject(id = R.id.activity_recharge_rg_pay)
    private RadioGroup mRgPay;
    @ViewInject(id = R.id.activity_recharge_nsgv)
    private NoScrollGridView mNsgv;
    @ViewInject(id = R.id.activity_recharge_btn_submit, click = "onClick")
    private Button mBtnSubmit;

    /**
     * Rebuilt on every WeChat payment in toWxPay; no other method reads it.
     */
    private PayReq req;
    /**
     * Created and registered once in initComponent; toWxPay and isWXAppInstalledAndSupported both
     * depend on that having run first.
     */
    private IWXAPI mIWXAPI;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("钱包充值", true);
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, null);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        // The adapter must exist before accounting_list runs, because the list response is fed
        // into it through setData.
        initRechargeList();
        accounting_list();
    }

    private void initRechargeList() {
        mRechargeAdatper = new RechargeAdatper(mContext, new ArrayList<RechargeBean.Recharge>());
        mNsgv.setAdapter(mRechargeAdatper);
        mNsgv.setOnItemClickListener(this);
    }

    /**
     * Replaces the whole grid with the server rows and checks position 0, so an amount is already
     * selected once rows arrive. It is only reached from handleMessage under LIST_FLAG.
     */
    private void setData(RechargeBean bean) {
        mRechargeAdatper.clearDatas();
        mRechargeAdatper.addDatas(bean.getRows());
        mRechargeAdatper.setCheck(0);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toPayOk();
                    } else {
                        ToastUtil.showToast(mContext, "支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        pay_alirecharge();
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtil.showToast(mContext, "授权失败");
                    }
                    break;
                }
                case LIST_FLAG: {
                    Bundle bundle = msg.getData();
                    // Put into the bundle as a Serializable under this same key by
                    // accounting_list's onSuccess.
                    RechargeBean rechargeBean = (RechargeBean) bundle.get("RechargeBean");
                    setData(rechargeBean);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shared success path for both channels: the caller receives RESULT_OK with IsRecharge=true,
     * and this screen closes.
     */
    private void toPayOk() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("IsRecharge", true));
        finish();
    }

    //充值金额列表
    private void accounting_list() {
        // Asks for page 1 with 100 rows, so all amounts are expected in one page; no later page is
        // ever requested.
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(1));
        map.put("rows", String.valueOf(100));
        showLoadingDialog();
        Xutils.post("https://server.example/api/accounting/list?", map, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                callFailureAction(0, "3333");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                // A 9999 code sends the user to toLoginAgain and stops, before the body is parsed
                // as the specific bean; every response handler in this class opens with this same
                // check.
                if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                    toLoginAgain(baseResponse.getMsg());
                    return;
                }

                // The same body is parsed a second time as RechargeBean; any code other than 0
                // leaves the grid as it was.
                RechargeBean rechargeBean = GsonTools.parseJsonToBean(result, RechargeBean.class);
                if (rechargeBean != null && "0".equals(rechargeBean.getCode())) {
                    // The bean is passed through mHandler under LIST_FLAG instead of calling
                    // setData here, so the grid update happens inside handleMessage.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RechargeBean", rechargeBean);
                    Message msg = mHandler.obtainMessage();
                    msg.what = LIST_FLAG;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }

        });
    }

    private void showRemindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("是否确认充值？");
        // The 确认 button, placed in the negative slot, starts payment; 取消 in the positive slot only
        // dismisses the dialog.
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //判断是否选择了充值方式
                switch (mRgPay.getCheckedRadioButtonId()) {
                    case R.id.activity_recharge_rb_wx:
                        pay_wxrecharge();
                        break;
                    case R.id.activity_recharge_rb_zfb:
                        pay_aliauth();
                        break;
                    default:
                        break;
                }
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }

    //支付宝授权
    private void pay_aliauth() {
        // Without a login there is no sessionKey to send, so the user is sent to log in instead.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            showLoadingDialog();
            // The response carries the auth string handed to toZfbAuth; on a failed call the
            // exception message is appended to the retry prompt.
            Xutils.get("https://server.example/api/pay/aliauth?", map, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                        return;
                    }

                    AliauthBean aliauthBean = GsonTools.parseJsonToBean(result, AliauthBean.class);
                    if (aliauthBean != null && "0".equals(aliauthBean.getCode())) {
                        toZfbAuth(aliauthBean.getResult());
                    } else {
                        ToastUtil.showToast(mContext, aliauthBean == null ? "" : aliauthBean.getMsg());
                    }
                }

            });
        }
    }

    //支付宝充值
    private void pay_alirecharge() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            // accountingId is the id of the amount checked in the grid; payType is 1 here, while
            // pay_wxrecharge sends 2.
            map.put("accountingId", mRechargeAdatper.getCheckItem().getId());
            map.put("payType", "1");
            showLoadingDialog();
            Xutils.get("https://server.example/api/pay/alirecharge?", map, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                        return;
                    }

                    ZfbPayBean zfbPayBean = GsonTools.parseJsonToBean(result, ZfbPayBean.class);
                    if (zfbPayBean != null && "0".equals(zfbPayBean.getCode())) {
                        // The order info goes to the Alipay SDK, and its outcome returns as
                        // SDK_PAY_FLAG.
                        toZfbPay(zfbPayBean.getResult());
                    } else {
                        ToastUtil.showToast(mContext, zfbPayBean == null ? "" : zfbPayBean.getMsg());
                    }
                }

            });
        }
    }

    // 支付宝授权
    public void toZfbAuth(final AliauthBean.Aliauth bean) {
        // authV2 blocks until the Alipay flow returns, so it runs on a fresh thread and hands its
        // raw result map back through mHandler as SDK_AUTH_FLAG.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(RechargeActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(bean.getAuthInfo(), true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    //支付宝支付
    public void toZfbPay(final ZfbPayBean.ZfbPay bean) {
        // Same pattern as toZfbAuth: payV2 blocks on a new thread, and its result map returns as
        // SDK_PAY_FLAG, where status 9000 leads to toPayOk.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(bean.getOrderInfo(), true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //微信充值
    private void pay_wxrecharge() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            // payType 2 here against 1 in pay_alirecharge; accountingId again comes from the
            // checked grid item.
            map.put("payType", "2");
            map.put("accountingId", mRechargeAdatper.getCheckItem().getId());
            showLoadingDialog();
            Xutils.get("https://server.example/api/pay/wxrecharge?", map, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                        return;
                    }

                    WxPayBean wxPayBean = GsonTools.parseJsonToBean(result, WxPayBean.class);
                    if (wxPayBean != null && "0".equals(wxPayBean.getCode())) {
                        // The prepay fields go to toWxPay; the payment result does not come back
                        // here but through onResume.
                        toWxPay(wxPayBean.getResult());
                    } else {
                        ToastUtil.showToast(mContext, wxPayBean == null ? "" : wxPayBean.getMsg());
                    }
                }

            });
        }
    }

    private void toWxPay(WxPayBean.WxPay wxPay) {
        // If WeChat is missing or too old, the only effect is the toast from the check, and the
        // screen stays open with no payment started.
        if (isWXAppInstalledAndSupported()) {
            // appId and partnerId are fixed in the app; the other five fields are copied unchanged
            // from the server response.
            req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
            req.prepayId = wxPay.getPrepayId();
            req.packageValue = wxPay.getPackageVale();
            req.nonceStr = wxPay.getNonceStr();
            req.timeStamp = wxPay.getTimeStamp();
            req.sign = wxPay.getSign();
            // sendReq only launches WeChat; the result arrives later in
            // WXPayEntryActivity.payState, which onResume reads.
            mIWXAPI.sendReq(req);
        }
    }

    public boolean isWXAppInstalledAndSupported() {
        // Both conditions must hold: WeChat is installed, and its supported API level is at least
        // Build.PAY_SUPPORTED_SDK_INT.
        boolean sIsWXAppInstalledAndSupported = (mIWXAPI.isWXAppInstalled())
                && (mIWXAPI.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT);
        if (!sIsWXAppInstalledAndSupported) {
            ToastUtil.showToast(mContext, "请先安装微信客户端~");
        }
        return sIsWXAppInstalledAndSupported;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_recharge_btn_submit:
                showRemindDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only moves the check mark; the amount is read from the adapter when a payment request is
        // built.
        mRechargeAdatper.setCheck(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 检查微信支付的状态
        if (WXPayEntryActivity.payState == 0) {
            toPayOk();
        } else if (WXPayEntryActivity.payState != -2000) {
            ToastUtil.showToast(mContext, "支付失败");
        }
        WXPayEntryActivity.payState = -2000;
    }

}
