/*
 * A payment screen where a signed-in member types an amount and pays a chosen merchant with cash
 * balance, points, Alipay or WeChat Pay. Submitting parses the amount, asks for confirmation, then
 * posts an order to the server. Balance and points orders are settled on the device by lowering
 * the cached login totals. Alipay runs an auth step, then fetches order parameters and pays, with
 * SDK results coming back to the main thread through mHandler. WeChat results come back through
 * the static WXPayEntryActivity.payState, which onResume reads and then resets.
 */
package com.callaza.ordermeal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.AliauthBean;
import com.callaza.ordermeal.bean.AuthResult;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.bean.LoginBean;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.bean.OrderPayBean;
import com.callaza.ordermeal.bean.PayResult;
import com.callaza.ordermeal.bean.WxPayBean;
import com.callaza.ordermeal.bean.ZfbPayBean;
import com.callaza.ordermeal.config.PayType;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.ClearEditText;
import com.callaza.ordermeal.wxapi.WXPayEntryActivity;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.DensityUtil;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.common.util.LogUtil;

/**
 * 功能：确认支付
 */

public class AffirmPayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, TextWatcher {

    /**
     * Whichever button is checked here picks the pay type in showRemindDialog; the Alipay button
     * is only looked up by id and has no injected field.
     */
    @ViewInject(id = R.id.activity_affirm_pay_rg_pay)
    private RadioGroup mRgPay;

    @ViewInject(id = R.id.activity_affirm_pay_rb_yue)
    private RadioButton mRbYue;

    @ViewInject(id = R.id.activity_affirm_pay_tv_yue)
    private TextView mTvYue;

    @ViewInject(id = R.id.activity_affirm_pay_rb_jf)
    private RadioButton mRbJf;

    @ViewInject(id = R.id.activity_affirm_pay_tv_jf)
    private TextView mTvJf;

    @ViewInject(id = R.id.activity_affirm_pay_rb_wx)
    private RadioButton mRbWx;

    @ViewInject(id = R.id.activity_affirm_pay_v_line)
    private View mVLine;

    @ViewInject(id = R.id.activity_affirm_pay_v_jf_line)
    private View mVLineJf;

    /**
     * Holds the amount in yuan for every pay type; while points is selected, onTextChanged strips
     * everything but digits from it.
     */
    @ViewInject(id = R.id.activity_affirm_pay_edt_pay)
    private ClearEditText mEdtPay;

    @ViewInject(id = R.id.activity_affirm_pay_btn_submit, click = "onClick")
    private Button mBtnSubmit;

    /**
     * Read from the "BusinessList" intent extra in initComponent; order_add takes businessId and
     * isCarry from it, so it must be set before any submit.
     */
    private BusinessListBean.BusinessList mBusinessList;//选择的商家

    private boolean mIsMore = false;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI mIWXAPI;
    /**
     * Reused by toWxPay, which builds a new PayReq on each call.
     */
    private PayReq req;

    /**
     * The two what codes let the one handler tell Alipay pay results (1) from auth results (2).
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created without a Looper, so it runs on the thread that builds the activity, the main
     * thread. The SDK worker threads post their result maps here so toasts and navigation happen
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // The map from payV2 is wrapped in PayResult, and only the status string
                    // decides the outcome.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (android.text.TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toPayOk();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtil.showToast(mContext, "支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // A passed auth moves on to the second Alipay step, which fetches the
                        // signed order info for the order stored in mOrder.
                        pay_alipackage();
                    } else {
                        // 其他状态值则为授权失败
                        ToastUtil.showToast(mContext, "授权失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * True while the points button is checked; it switches on the digits-only filter and tells
     * onCheckedChanged whether it has to clear the amount.
     */
    private boolean mIsJf = false;

    /**
     * Set only after order_add succeeds; the Alipay and WeChat package requests send its id, and
     * toPayOk hands it to PayOkActivity.
     */
    private OrderBean.Order mOrder;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_affirm_pay;
    }

    /**
     * Without a login the screen sends the user to login and closes. Otherwise the WeChat API is
     * registered before any payment can reach toWxPay, the merchant is read from the intent, and
     * the wallet rows are first drawn from cached login data and then refreshed from the server.
     */
    @Override
    protected void initComponent() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            setTitleBarTitle("确认支付", true);
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
            mIWXAPI.registerApp("YOUR_WX_APP_ID");
            mBusinessList = (BusinessListBean.BusinessList) getIntent().getSerializableExtra("BusinessList");
            // Cash must be drawn before points, because setPointsBag picks its top padding from
            // whether the cash text is shown.
            setCashBag();
            setPointsBag();
            // When the member has neither balance nor points, both of those buttons are gone, so
            // WeChat is checked by default.
            if (View.GONE == mRbYue.getVisibility() && View.GONE == mRbJf.getVisibility()) {
                mRbWx.setChecked(true);
            }
            mEdtPay.addTextChangedListener(this);
            mRgPay.setOnCheckedChangeListener(this);
            // Fetches fresh balance and points; the rows drawn just above show cached values until
            // this request returns.
            member_get();
        }
    }

    /**
     * 会员-查看
     */
    private void member_get() {
        // Posts the session key and member id, then copies cashBag and pointsBag from the reply
        // into the shared login object and redraws both rows in the same cash-then-points order as
        // initComponent.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("memberId", LoginDP.getLogin().getId());
            showLoadingDialog();
            Xutils.post("https://user.shop.example/api/member/get?", map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    // Any reply coded "9999" is sent to re-login with the server's message; all
                    // other replies are parsed again as the specific bean.
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        LoginBean bean = GsonTools.parseJsonToBean(result, LoginBean.class);
                        if (bean != null && "0".equals(bean.getCode())) {
                            LoginBean.Login login = bean.getResult();
                            LoginDP.getLogin().setCashBag(login.getCashBag());
                            LoginDP.getLogin().setPointsBag(login.getPointsBag());
                            setCashBag();
                            setPointsBag();
                        } else {
                            // When the reply cannot be parsed, bean is null and an empty toast is
                            // shown.
                            ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network error only closes the dialog, and the cached totals stay on
                    // screen.
                    closeLoadingDialog();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * A zero or negative balance hides the balance button, its text and its divider; otherwise the
     * amount is shown, e.g. 35.5 is passed to get2decimal inside "(￥…)".
     */
    private void setCashBag() {
        if (LoginDP.getLogin().getCashBag() <= 0) {
            setYueVisiOrGone(false);
        } else {
            setYueVisiOrGone(true);
            mTvYue.setText("(￥" + Tools.get2decimal(LoginDP.getLogin().getCashBag()) + ")");
        }
    }

    /**
     * A points total of zero or less hides the points row. Otherwise the text shows the raw points
     * and their yuan value at 100 points per yuan, e.g. 1250 gives "1250积分(￥" plus
     * get2decimal(12.5) plus ")".
     */
    private void setPointsBag() {
        if (LoginDP.getLogin().getPointsBag() <= 0) {
            setJfVisiOrGone(false);
        } else {
            setJfVisiOrGone(true);
            mTvJf.setText(LoginDP.getLogin().getPointsBag() + "积分(￥" + Tools.get2decimal(LoginDP.getLogin().getPointsBag() / 100.0) + ")");
            // The top padding is 10dp when the cash row is gone and 47dp when it is visible, so
            // the points text stays aligned under the radio button in either layout.
            if (View.GONE == mTvYue.getVisibility()) {
                mTvJf.setPadding(0, DensityUtil.dip2px(mContext, 10), 0, 0);
            } else if (View.VISIBLE == mTvYue.getVisibility()) {
                mTvJf.setPadding(0, DensityUtil.dip2px(mContext, 47), 0, 0);
            }
        }
    }

    /**
     * Button, amount text and divider always change together, so a row is either fully shown or
     * fully gone.
     */
    private void setYueVisiOrGone(boolean isVisi) {
        mRbYue.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mTvYue.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mVLine.setVisibility(!isVisi ? View.GONE : View.VISIBLE);
    }

    private void setJfVisiOrGone(boolean isVisi) {
        mRbJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mTvJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mVLineJf.setVisibility(!isVisi ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示提示框
     */
    private void showRemindDialog(final double douoblePay) {
        // The confirm button runs the order for the checked pay type. Points and balance are
        // checked against cached totals first, and nothing is sent when they fall short; Cancel
        // only closes the dialog.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("是否确认提交？");
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // If no button is checked, no case matches and confirming does nothing.
                    switch (mRgPay.getCheckedRadioButtonId()) {
                        case R.id.activity_affirm_pay_rb_zfb://支付宝
                            order_add(PayType.ZFB, douoblePay);
                            break;
                        case R.id.activity_affirm_pay_rb_wx://微信
                            order_add(PayType.WX, douoblePay);
                            break;
                        case R.id.activity_affirm_pay_rb_jf://积分
                            // The entered yuan amount is turned into points at 100 per yuan, e.g.
                            // 1250 points with 12 entered gives 1250 - 1200 = 50, which passes;
                            // with 13 entered it gives -50 and the shortfall toast.
                            if (LoginDP.getLogin().getPointsBag() - (douoblePay * 100) >= 0) {
                                order_add(PayType.JF, douoblePay);
                            } else {
                                ToastUtil.showToast(mContext, "积分不足，请充值");
                            }

                            break;
                        case R.id.activity_affirm_pay_rb_yue://余额
                            // Compares against the cached balance, e.g. a balance of 20 with 25
                            // entered gives -5 and shows the shortfall toast.
                            if (LoginDP.getLogin().getCashBag() - douoblePay >= 0) {
                                order_add(PayType.YUE, douoblePay);
                            } else {
                                ToastUtil.showToast(mContext, "余额不足，请充值");
                            }

                            break;
                    }
                }
            });
            builder.setPositiveButton("取消", null);
            builder.create().show();
        }
    }

    /**
     * Creates a merchant-only order with no products; the address, product arrays and leftTime are
     * all sent as "0". On success it stores mOrder, then either settles points or balance on the
     * device or starts the Alipay or WeChat chain.
     */
    private void order_add(int payType, double orderPrice) {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("businessId", mBusinessList.getId());
            map.put("addressId", "0");
            map.put("appType", "0");
            map.put("orderType", "1");
            // A points order sends the amount as points (entered yuan × 100) and a zero price;
            // every other type sends the yuan price and zero points.
            map.put("orderPoints", payType == PayType.JF ? String.valueOf(orderPrice * 100) : "0");
            map.put("orderPrice", payType == PayType.JF ? "0" : String.valueOf(orderPrice));
            map.put("payType", String.valueOf(payType));//支付方式 0 积分 1 支付宝 2 微信 4余额
            // isCarry is copied from the merchant object as is.
            map.put("isCarry", mBusinessList.getIsCarry() + "");
            map.put("productIdArray", "0");
            map.put("productQtyArray", "0");
            map.put("productPriceArray", "0");
            map.put("leftTime", "0");
            showLoadingDialog();
            Xutils.post("https://user.shop.example/api/order/add?", map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        OrderPayBean bean = GsonTools.parseJsonToBean(result, OrderPayBean.class);
                        if (bean != null && "0".equals(bean.getCode())) {
                            // mOrder must be stored before the switch, because toPayOk and both
                            // package requests read it.
                            mOrder = bean.getResult();
                            switch (payType) {
                                // Only the cached points total is lowered here, by the rounded
                                // points cost, e.g. 12 entered gives Math.round(1200.0) = 1200,
                                // before going straight to the success page.
                                case PayType.JF://积分

                                    //在此做积分支付
                                    LoginDP.getLogin().setPointsBag(LoginDP.getLogin().getPointsBag() - (int) Math.round(orderPrice * 100));
                                    toPayOk();
                                    break;
                                case PayType.ZFB://支付宝
                                    // Alipay needs the auth step first; the order is paid only
                                    // after the handler sees a passed auth.
                                    pay_aliauth();
                                    break;
                                case PayType.WX://微信
                                    // The WeChat result comes back later through
                                    // WXPayEntryActivity.payState, which onResume reads.
                                    pay_wxpackage();
                                    break;
                                // As with points, only the cached balance is lowered, by the yuan
                                // amount, before moving to the success page.
                                case PayType.YUE://余额

                                    //在此做余额支付
                                    LoginDP.getLogin().setCashBag(LoginDP.getLogin().getCashBag() - orderPrice);
                                    toPayOk();
                                    break;
                            }

                        } else {
                            ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    // The exception message is added to the retry toast through
                    // StringUtil.getContent.
                    ToastUtil.showToast(mContext, "提交失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Runs AuthTask.authV2 on a new thread with the auth string from the server, then posts the
     * result map as SDK_AUTH_FLAG for the handler to check.
     */
    public void toZfbAuth(final AliauthBean.Aliauth bean) {
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(AffirmPayActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(bean.getAuthInfo(), true);

                // The result must go through mHandler, since this code runs off the main thread
                // and the follow-up steps touch views and start requests.
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Runs PayTask.payV2 on a new thread with the server-signed order info and posts the result
     * map as SDK_PAY_FLAG; the handler opens the success page or shows a failure toast.
     */
    public void toZfbPay(final ZfbPayBean.ZfbPay bean) {
        /**
         * 先授权（toZfbAuth），授权成功后获取支付参数，再调用pay接口拉起支付页
         */
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AffirmPayActivity.this);
                Map<String, String> result = alipay.payV2(bean.getOrderInfo(), true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Sends only the session key to fetch auth info, then hands it to toZfbAuth.
     */
    private void pay_aliauth() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            showLoadingDialog();
            Xutils.get("https://user.shop.example/api/pay/aliauth?", map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        AliauthBean bean = GsonTools.parseJsonToBean(result, AliauthBean.class);
                        if (bean != null && "0".equals(bean.getCode())) {
                            // Auth info goes to the SDK only when the reply code is "0"; other
                            // codes show the server message.
                            toZfbAuth(bean.getResult());
                        } else {
                            ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Called only from the handler after auth passes, so mOrder has already been set by order_add.
     */
    private void pay_alipackage() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            // The order id links the Alipay parameters to the order created in order_add.
            map.put("orderId", mOrder.getId());
            showLoadingDialog();
            Xutils.get("https://user.shop.example/api/pay/alipackage?", map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        ZfbPayBean bean = GsonTools.parseJsonToBean(result, ZfbPayBean.class);
                        if (bean != null && "0".equals(bean.getCode())) {
                            toZfbPay(bean.getResult());
                        } else {
                            ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Asks the server for WeChat prepay fields for mOrder and passes them to toWxPay.
     */
    private void pay_wxpackage() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("orderId", mOrder.getId());
            showLoadingDialog();
            Xutils.get("https://user.shop.example/api/pay/wxpackage?", map, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        WxPayBean bean = GsonTools.parseJsonToBean(result, WxPayBean.class);
                        if (bean != null && "0".equals(bean.getCode())) {
                            toWxPay(bean.getResult());
                        } else {
                            ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Only checks that the WeChat client is installed; when it is missing, it shows a toast and
     * returns false so no request is sent.
     */
    public boolean isWXAppInstalledAndSupported() {
        boolean installed = mIWXAPI.isWXAppInstalled();
        if (!installed) {
            ToastUtil.showToast(mContext, "请先安装微信客户端~");
        }
        return installed;
    }

    /**
     * The app id and partner id are fixed in code; the prepay id, package, nonce, timestamp and
     * signature all come from the server reply.
     */
    private void toWxPay(WxPayBean.WxPay wxPay) {
        if (isWXAppInstalledAndSupported()) {
            req = new PayReq();
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = wxPay.getPrepayId();
            req.packageValue = wxPay.getPackageVale();
            req.nonceStr = wxPay.getNonceStr();
            req.timeStamp = wxPay.getTimeStamp();
            req.sign = wxPay.getSign();
            // sendReq hands control to the WeChat client; the outcome comes back through
            // WXPayEntryActivity.payState, not this call.
            mIWXAPI.sendReq(req);
        }
    }

    /**
     * 去支付成功页面
     */
    private void toPayOk() {
        // Passes the order to the success page and closes this screen, so going back does not
        // return to a paid form.
        startActivity(new Intent(mContext, PayOkActivity.class).putExtra("Order", mOrder));
        finish();
    }

    /**
     * payState 0 opens the success page. -2000 is the value this method writes back after reading,
     * so any other value shows a failure toast. Resetting it each time makes sure one WeChat
     * result is acted on only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (WXPayEntryActivity.payState == 0) {//微信支付成功
            toPayOk();
        } else if (WXPayEntryActivity.payState != -2000) {//支付失败
            ToastUtil.showToast(mContext, "支付失败");
        }
        WXPayEntryActivity.payState = -2000;
    }

    /**
     * Empty input is ignored; input that does not parse as a number shows a toast and stops before
     * the dialog.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_affirm_pay_btn_submit://提交
                String pay = mEdtPay.getText().toString().trim();
                if (!StringUtil.isEmpty(pay)) {
                    double douoblePay;
                    try {
                        // Points mode allows digits only, so this always parses there; other modes
                        // accept decimals such as "12.5".
                        douoblePay = Double.parseDouble(pay);
                    } catch (NumberFormatException e) {
                        ToastUtil.showToast(mContext, "输入的金额有误");
                        break;
                    }
                    showRemindDialog(douoblePay);
                }
                break;
        }
    }

    /**
     * Request code 1120 with RESULT_OK redraws only the cash row from cached login data; nothing
     * is fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1120://充值完成
                    if (LoginDP.isLogin()) {
                        setCashBag();
                    }
                    break;
            }
        }
    }

    /**
     * Moving to points always clears the amount so the digits-only filter starts empty. Moving
     * away from points clears it only if points was selected, e.g. "12.5" typed for balance is
     * cleared when points is picked.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.activity_affirm_pay_rb_zfb:
            case R.id.activity_affirm_pay_rb_wx:
            case R.id.activity_affirm_pay_rb_yue:
                if (mIsJf) mEdtPay.setText("");
                mIsJf = false;
                break;
            case R.id.activity_affirm_pay_rb_jf:
                mIsJf = true;
                mEdtPay.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Rewrites the field only when it holds non-digits, e.g. "12a3" becomes "123". The setText
     * call fires this method again, but the text then equals its digits, so it does not loop.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mIsJf) {
            String text = s.toString();
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            String digits = p.matcher(text).replaceAll("").trim();
            // The cursor is moved to the end because setText would otherwise reset it to the
            // start.
            if (!text.equals(digits)) {
                mEdtPay.setText(digits);
                //设置新的光标所在位置
                mEdtPay.setSelection(digits.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
