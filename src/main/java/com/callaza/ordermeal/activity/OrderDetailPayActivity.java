/*
 * Loads one order by id and lets the user submit it again and pay for it. order_get and
 * order_getDetail run at the same time: the first fills the header through setData and the second
 * fills the product list. If either fails it is retried through onRetry by its action id.
 * Submitting posts the loaded business, items, address or pickup time and coupon to order/add with
 * the chosen pay type, and the order it returns, kept in mOrder, drives every later payment step.
 * Points and cash are deducted on the device and finish at once. Alipay and WeChat Pay hand off to
 * their SDKs, and the results come back through mHandler or through WXPayEntryActivity.payState in
 * onResume.
 */
package com.callaza.ordermeal.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.OrderProductAdapter;
import com.callaza.ordermeal.bean.AddressBean;
import com.callaza.ordermeal.bean.AliauthBean;
import com.callaza.ordermeal.bean.AuthResult;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.bean.OrderDetailBean;
import com.callaza.ordermeal.bean.OrderPayBean;
import com.callaza.ordermeal.bean.PayResult;
import com.callaza.ordermeal.bean.ProductAttrUp;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.bean.WxPayBean;
import com.callaza.ordermeal.bean.ZfbPayBean;
import com.callaza.ordermeal.config.PayType;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.wxapi.WXPayEntryActivity;
import com.eltero.annotation.view.ViewInject;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.DensityUtil;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.eltero.widget.CustomListview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

/**
 * The activity is its own OnRetryListener, so a failed load registered with callFailureAction
 * comes back to onRetry with the same action id.
 */
public class OrderDetailPayActivity extends BaseActivity implements OnRetryListener {
	@ViewInject(id = R.id.activity_order_detail_pay_listview)
	private CustomListview mListView;
	/**
	 * Built only after order_getDetail succeeds, from the product rows in that response.
	 */
	private OrderProductAdapter mOrderProductAdapter;
	/**
	 * Read from the "OrderId" intent extra in initComponent. The two load requests and the delete
	 * request all send it.
	 */
	private String mOrderId;
	/**
	 * Holds the order header. It stays null until order_get succeeds. setData, submit, the payment
	 * dialog, order_add and onActivityResult all read it, and onActivityResult also writes to it.
	 */
	private OrderDetailBean.OrderDetail mOrderDetail;
	/**
	 * Index shared by the R.array.time entries and mTimeInt. order_add sends mTimeInt[mTime] as
	 * leftTime, so index 2 sends 15. It starts at 0, which sends 5, and changes in setData and
	 * showTimeDialog.
	 */
	private int mTime;
	/**
	 * Pickup delays in minutes, looked up by mTime when order_add builds a pickup order.
	 */
	private int[] mTimeInt = { 5, 10, 15, 20, 25, 30 };
	@ViewInject(click = "onClick", id = R.id.activity_order_detail_pay_ll_address)
	private LinearLayout mLlAddress;
	@ViewInject(click = "onClick", id = R.id.activity_order_detail_pay_ll_coupon)
	private LinearLayout mLlCoupon;
	@ViewInject(click = "onClick", id = R.id.activity_order_detail_pay_ll_time)
	private LinearLayout mLlTime;
	@ViewInject(id = R.id.activity_order_detail_pay_rb_jf)
	private RadioButton mRbJf;
	@ViewInject(id = R.id.activity_order_detail_pay_rb_wx)
	private RadioButton mRbWx;
	@ViewInject(id = R.id.activity_order_detail_pay_rb_yue)
	private RadioButton mRbYue;
	@ViewInject(id = R.id.activity_order_detail_pay_rb_zfb)
	private RadioButton mRbZfb;
	@ViewInject(id = R.id.activity_order_detail_pay_rg_pay)
	private RadioGroup mRgPay;
	@ViewInject(id = R.id.activity_order_detail_pay_rl_jian)
	private RelativeLayout mRlJian;
	@ViewInject(id = R.id.activity_order_detail_pay_rl_remark)
	private RelativeLayout mRlRemark;
	@ViewInject(id = R.id.item_address_tv_address)
	private TextView mTvAddress;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_business_address)
	private TextView mTvBusinessAddress;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_business_area)
	private TextView mTvBusinessArea;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_business_name)
	private TextView mTvBusinessName;
	@ViewInject(click = "onClick", id = R.id.activity_order_detail_pay_tv_coupon)
	private TextView mTvCoupon;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_getno)
	private TextView mTvGetNo;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_getno_default)
	private TextView mTvGetNoDefault;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_grade)
	private TextView mTvGrade;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_jf)
	private TextView mTvJf;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_jian)
	private TextView mTvJian;
	@ViewInject(id = R.id.item_address_tv_name)
	private TextView mTvName;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_orderno)
	private TextView mTvOrderNo;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_pay_time)
	private TextView mTvPayTime;
	@ViewInject(id = R.id.item_address_tv_phone)
	private TextView mTvPhone;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_psprice)
	private TextView mTvPsprice;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_remark)
	private TextView mTvRemark;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_shou)
	private TextView mTvShou;
	@ViewInject(click = "onClick", id = R.id.activity_order_detail_pay_tv_submit)
	private TextView mTvSubmit;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_time)
	private TextView mTvTime;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_yue)
	private TextView mTvYue;
	@ViewInject(id = R.id.activity_order_detail_pay_tv_zfprice)
	private TextView mTvZfprice;
	@ViewInject(id = R.id.activity_order_detail_pay_v_coupon)
	private View mVCoupon;
	@ViewInject(id = R.id.activity_order_detail_pay_v_coupon_10)
	private View mVCoupon10;
	@ViewInject(id = R.id.activity_order_detail_pay_v_jian)
	private View mVJian;
	@ViewInject(id = R.id.activity_order_detail_pay_v_line)
	private View mVLine;
	@ViewInject(id = R.id.activity_order_detail_pay_v_jf_line)
	private View mVLineJf;
	@ViewInject(id = R.id.activity_order_detail_pay_v_wx_line)
	private View mVLineWx;
	@ViewInject(id = R.id.activity_order_detail_pay_v_zfb_line)
	private View mVLineZfb;
	/**
	 * The order returned by order_add. pay_alipackage and pay_wxpackage send its id, and toPayOk
	 * forwards it, so these steps run only after order_add has succeeded.
	 */
	private OrderBean.Order mOrder;
	/**
	 * The WeChat payment request most recently built by toWxPay.
	 */
	private PayReq req;
	/**
	 * Created and registered in initComponent. toWxPay and the install check use it.
	 */
	private IWXAPI mIWXAPI;

	@Override
	protected int getMiddleLayoutId() {
		return R.layout.activity_order_detail_pay;
	}

	@Override
	protected void initComponent() {
		// Without a login the screen closes at once and nothing is loaded.
		if (!LoginDP.isLogin()) {
			toLoginAgain("");
			finish();
		} else {
			setTitleBarTitle("订单详情", true);
			showTitleRightBtn("删除", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDelDialog();
				}
			});
			// The app is registered here so that it is already registered before toWxPay calls
			// sendReq.
			mIWXAPI = WXAPIFactory.createWXAPI(mContext, null);
			mIWXAPI.registerApp("YOUR_WX_APP_ID");
			// Cash must be set before points, because setPointsBag reads mTvYue's visibility to
			// pick its padding. Checking a RadioButton in a RadioGroup unchecks the others, so a
			// positive points balance wins the default selection over cash.
			setCashBag();
			setPointsBag();
			// WeChat becomes the default only when neither balance is shown. setData later
			// replaces this selection based on the order's pay type.
			if (View.GONE == mRbYue.getVisibility() && View.GONE == mRbJf.getVisibility()) {
				mRbWx.setChecked(true);
			}
			setOnRetryListener(this);
			mOrderId = getIntent().getStringExtra("OrderId");
			// Both requests start together, and each one closes the loading dialog itself. Their
			// failure ids, 0 and 1, lead back to these two calls in onRetry.
			order_get();
			order_getDetail();
		}
	}

	/**
	 * Message codes the worker threads in toZfbPay and toZfbAuth use to tell mHandler which Alipay
	 * result they are posting.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The worker posts the SDK's raw result map. A status of "9000" leads to toPayOk.
				// Any other status only shows a toast and leaves the screen open for another try.
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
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
				// This is the first half of the Alipay chain. A successful auth calls
				// pay_alipackage, which fetches the order info for the actual payment and then
				// goes through toZfbPay and back here as SDK_PAY_FLAG.
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();
				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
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
	 * Fetches the product rows for the list. A "9999" code sends the user to login. A body that
	 * cannot be parsed, or any code other than "0", registers retry action 1.
	 */
	private void order_getDetail() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionKey", LoginDP.getLogin().getSessionId());
		map.put("orderId", mOrderId);
		showLoadingDialog();
		Xutils.post("https://api.ordermeal.example/api/order/getDetail?", map, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeLoadingDialog();
				LogUtil.d(result);
				// The body is parsed once as BaseResponse only to check for the login code, then
				// parsed again as the concrete bean. Every request in this class follows this
				// pattern.
				BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
				if (response != null && "9999".equals(response.getCode())) {
					toLoginAgain(response.getMsg());
				} else {
					ProductBean productBean = GsonTools.parseJsonToBean(result, ProductBean.class);
					if (productBean == null || !"0".equals(productBean.getCode())) {
						// Action id 1 makes onRetry call order_getDetail again.
						callFailureAction(1, "3333");
						ToastUtil.showToast(mContext, productBean == null ? "" : productBean.getMsg());
					} else {
						discallFailureAction();
						mOrderProductAdapter = new OrderProductAdapter(mContext, productBean.getRows(), true);
						mListView.setAdapter(mOrderProductAdapter);
					}
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeLoadingDialog();
				callFailureAction(1, "3333");
				ToastUtil.showToast(mContext, "提交失败，请重试" + StringUtil.getContent(ex.getMessage()));
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * Fetches the order header. On code "0" it stores the result in mOrderDetail and renders it
	 * with setData. A parse failure or another code registers retry action 0.
	 */
	private void order_get() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionKey", LoginDP.getLogin().getSessionId());
		map.put("orderId", mOrderId);
		showLoadingDialog();
		Xutils.post("https://api.ordermeal.example/api/order/get?", map, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeLoadingDialog();
				LogUtil.d(result);
				BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
				if (response != null && "9999".equals(response.getCode())) {
					toLoginAgain(response.getMsg());
				} else {
					OrderDetailBean orderDetailBean = GsonTools.parseJsonToBean(result, OrderDetailBean.class);
					if (orderDetailBean == null || !"0".equals(orderDetailBean.getCode())) {
						// Action id 0 makes onRetry call order_get again.
						callFailureAction(0, "3333");
						ToastUtil.showToast(mContext, orderDetailBean == null ? "" : orderDetailBean.getMsg());
					} else {
						discallFailureAction();
						mOrderDetail = orderDetailBean.getResult();
						setData();
					}
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeLoadingDialog();
				callFailureAction(0, "3333");
				ToastUtil.showToast(mContext, "提交失败，请重试" + StringUtil.getContent(ex.getMessage()));
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * Confirmation sits on the negative button and cancel on the positive one. Only the confirm
	 * button calls order_delete.
	 */
	private void showDelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("是否确认删除订单？");
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				order_delete();
			}
		});
		builder.setPositiveButton("取消", null);
		builder.create().show();
	}

	/**
	 * The discount row is shown when at least one of the full-cut, new-user or grade labels is
	 * visible, and the divider follows the row. It has to run after setData has set those three
	 * labels.
	 */
	private void setLlJianVisi() {
		mRlJian.setVisibility(View.GONE != mTvJian.getVisibility() || View.GONE != mTvShou.getVisibility()
				|| View.GONE != mTvGrade.getVisibility() ? View.VISIBLE : View.GONE);
		mVJian.setVisibility(mRlJian.getVisibility());
	}

	/**
	 * Deletes the order. On "0" it shows a toast and closes the screen, on "9999" it goes to
	 * login, and on any other code it shows the server message. No retry is registered.
	 */
	private void order_delete() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionKey", LoginDP.getLogin().getSessionId());
		map.put("orderId", mOrderId);
		showLoadingDialog();
		Xutils.post("https://api.ordermeal.example/api/order/delete?", map, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				closeLoadingDialog();
				LogUtil.d(result);
				BaseResponse baseResp = GsonTools.parseJsonToBean(result, BaseResponse.class);
				if (baseResp == null || !"0".equals(baseResp.getCode())) {
					if (baseResp != null && "9999".equals(baseResp.getCode())) {
						toLoginAgain(baseResp.getMsg());
					} else {
						ToastUtil.showToast(mContext, baseResp == null ? "" : baseResp.getMsg());
					}
				} else {
					ToastUtil.showToast(mContext, "删除订单成功");
					finish();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeLoadingDialog();
				ToastUtil.showToast(mContext, "删除订单失败，请重试" + StringUtil.getContent(ex.getMessage()));
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * A cash balance of 0 or less hides the cash option. Otherwise the option is shown and
	 * checked, and the balance is formatted by Tools.get2decimal.
	 */
	private void setCashBag() {
		if (LoginDP.getLogin().getCashBag() <= 0.00) {
			setYueVisiOrGone(false);
		} else {
			setYueVisiOrGone(true);
			mTvYue.setText("(￥" + Tools.get2decimal(LoginDP.getLogin().getCashBag()) + ")");
		}
	}

	private void setPointsBag() {
		// Points are priced at 100 to the yuan. For example, 250 points shows 250 next to 250 /
		// 100.0 = 2.5 yuan, formatted by Tools.get2decimal.
		if (LoginDP.getLogin().getPointsBag() <= 0) {
			setJfVisiOrGone(false);
		} else {
			setJfVisiOrGone(true);
			mTvJf.setText(LoginDP.getLogin().getPointsBag() + "积分(￥" + Tools.get2decimal(LoginDP.getLogin().getPointsBag() / 100.0) + ")");
			// The padding is 10dp when the cash row is gone and 47dp when it is visible. An
			// INVISIBLE cash row leaves the padding unchanged.
			if (View.GONE == mTvYue.getVisibility()) {
				mTvJf.setPadding(0, DensityUtil.dip2px(mContext, 10f), 0, 0);
			} else if (View.VISIBLE == mTvYue.getVisibility()) {
				mTvJf.setPadding(0, DensityUtil.dip2px(mContext, 47f), 0, 0);
			}
		}
	}

	/**
	 * Showing the option also checks it, so whichever option was shown last becomes the selection.
	 * Hiding it changes only visibility, not the checked state.
	 */
	private void setYueVisiOrGone(boolean isVisi) {
		if (isVisi) {
			mRbYue.setChecked(true);
		}
		mRbYue.setVisibility(isVisi ? View.VISIBLE : View.GONE);
		mTvYue.setVisibility(isVisi ? View.VISIBLE : View.GONE);
		mVLine.setVisibility(isVisi ? View.VISIBLE : View.GONE);
	}

	private void setJfVisiOrGone(boolean isVisi) {
		if (isVisi) {
			mRbJf.setChecked(true);
		}
		mRbJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
		mTvJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
		mVLineJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
	}

	/**
	 * An orderType of 1 hides both address and pickup time. Otherwise an isCarry of 1 is treated
	 * as delivery and shows the address, and anything else is treated as pickup and shows the
	 * pickup time.
	 */
	private void setData() {
		if (1 == mOrderDetail.getOrderType()) {
			mLlAddress.setVisibility(View.GONE);
			mLlTime.setVisibility(View.GONE);
		} else {
			if (1 == mOrderDetail.getIsCarry()) {
				mLlAddress.setVisibility(View.VISIBLE);
				mLlTime.setVisibility(View.GONE);
				mTvName.setText("收货人：" + StringUtil.getContent(mOrderDetail.getLinkMan()));
				mTvPhone.setText("电话：" + StringUtil.getContent(mOrderDetail.getLinkMobile()));
				mTvAddress.setText("收货地址：" + StringUtil.getContent(mOrderDetail.getLinkAddress()));
			} else {
				mLlAddress.setVisibility(View.GONE);
				mTvTime.setText(mOrderDetail.getLeftTime() + "分钟后");
				mLlTime.setVisibility(View.VISIBLE);
				// The order's leftTime is matched against the R.array.time entries as a string. If
				// no entry matches, mTime keeps its earlier value.
				String[] items = getResources().getStringArray(R.array.time);
				for (int i = 0; i < items.length; i++) {
					if (items[i].equals(String.valueOf(mOrderDetail.getLeftTime()))) {
						mTime = i;
					}
				}
			}
		}
		mTvBusinessAddress.setText("地址：" + StringUtil.getContent(mOrderDetail.getSchoolName()));
		mTvBusinessArea.setText("区域：" + StringUtil.getContent(mOrderDetail.getZoneName()));
		mTvBusinessName.setText("商家：" + StringUtil.getContent(mOrderDetail.getBusinessName()));
		mTvPayTime.setText("消费日期：" + StringUtil.getContent(mOrderDetail.getCreateTimeStr()));
		mTvOrderNo.setText("订单编号：" + StringUtil.getContent(mOrderDetail.getOrderNo()));
		if (StringUtil.isEmpty(mOrderDetail.getGetNo())) {
			mTvGetNoDefault.setVisibility(View.GONE);
			mTvGetNo.setVisibility(View.GONE);
		} else {
			mTvGetNoDefault.setVisibility(View.VISIBLE);
			mTvGetNo.setVisibility(View.VISIBLE);
			mTvGetNo.setText(StringUtil.getContent(mOrderDetail.getGetNo()));
		}
		String remark = mOrderDetail.getRemark();
		if (StringUtil.isEmpty(remark)) {
			mRlRemark.setVisibility(View.GONE);
		} else {
			mRlRemark.setVisibility(View.VISIBLE);
			mTvRemark.setText(StringUtil.getContent(remark));
		}
		// The coupon row appears only when a coupon exists and its rebate is not zero.
		if ((mOrderDetail.getCoupon() != null) && (0.0 != mOrderDetail.getCoupon().getRebate())) {
			mTvCoupon.setText("抵扣" + (mOrderDetail.getCoupon().getRebate()) + "元");
			mLlCoupon.setVisibility(View.VISIBLE);
			mVCoupon.setVisibility(View.VISIBLE);
		} else {
			mLlCoupon.setVisibility(View.GONE);
			mVCoupon.setVisibility(View.GONE);
		}

		// The full-cut label depends only on fullLimit. A limit of 30 with a cut of 5 reads
		// 满30元减5元.
		if (0 != mOrderDetail.getFullLimit()) {
			mTvJian.setText("满" + mOrderDetail.getFullLimit() + "元减" + mOrderDetail.getFullCut() + "元");
			mTvJian.setVisibility(View.VISIBLE);
		} else {
			mTvJian.setVisibility(View.GONE);
		}
		if (0 != mOrderDetail.getNewCut()) {
			mTvShou.setText("新用户立减" + mOrderDetail.getNewCut() + "元");
			mTvShou.setVisibility(View.VISIBLE);
		} else {
			mTvShou.setVisibility(View.GONE);
		}
		// The grade label is hidden when the rebate is 0 or 1. Otherwise the rebate is multiplied
		// by 10, so 0.85 gives 8.5 and is passed to Tools.subZeroAndDot before 折.
		if (!StringUtil.isEmpty(mOrderDetail.getGradeName()) && (0.0 != mOrderDetail.getGradeRebate()) && (1.0 != mOrderDetail.getGradeRebate())) {
			mTvGrade.setText(mOrderDetail.getGradeName() + "（" + Tools.subZeroAndDot(String.valueOf(mOrderDetail.getGradeRebate() * 10)) + "折）");
			mTvGrade.setVisibility(View.VISIBLE);
		} else {
			mTvGrade.setVisibility(View.GONE);
		}
		setLlJianVisi();
		// The spacer shows when either the discount row or the coupon row is visible, which is why
		// setLlJianVisi has to run first.
		mVCoupon10.setVisibility(((View.VISIBLE == mRlJian.getVisibility()) || (View.VISIBLE == mLlCoupon.getVisibility())) ? View.VISIBLE : View.GONE);

		// The order's own pay type decides which option stays: 0 points, 1 Alipay, 2 WeChat, 4
		// cash. Other values keep the options chosen in initComponent.
		switch (mOrderDetail.getPayType()) {
		case 0:
			// 积分支付
			setYueVisiOrGone(false);
			setJfVisiOrGone(true);
			mRbWx.setVisibility(View.GONE);
			mVLineWx.setVisibility(View.GONE);
			mRbZfb.setVisibility(View.GONE);
			mVLineZfb.setVisibility(View.GONE);
			break;
		case 1:
			// 支付宝支付
			setYueVisiOrGone(false);
			setJfVisiOrGone(false);
			mRbWx.setVisibility(View.GONE);
			mVLineWx.setVisibility(View.GONE);
			mRbZfb.setChecked(true);
			mRbZfb.setVisibility(View.VISIBLE);
			mVLineZfb.setVisibility(View.VISIBLE);
			break;
		case 2:
			// 微信支付
			setYueVisiOrGone(false);
			setJfVisiOrGone(false);
			mRbWx.setChecked(true);
			mRbWx.setVisibility(View.VISIBLE);
			mVLineWx.setVisibility(View.VISIBLE);
			mRbZfb.setVisibility(View.GONE);
			mVLineZfb.setVisibility(View.GONE);
			break;
		// Type 3 hides all four options. Hiding does not uncheck anything, so the radio checked
		// earlier stays selected.
		case 3:
			setYueVisiOrGone(false);
			setJfVisiOrGone(false);
			mRbWx.setVisibility(View.GONE);
			mVLineWx.setVisibility(View.GONE);
			mRbZfb.setVisibility(View.GONE);
			mVLineZfb.setVisibility(View.GONE);
			break;
		case 4:
			// 余额支付
			setYueVisiOrGone(true);
			setJfVisiOrGone(false);
			mRbWx.setVisibility(View.GONE);
			mVLineWx.setVisibility(View.GONE);
			mRbZfb.setVisibility(View.GONE);
			mVLineZfb.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A delivery order lists both the delivery fee and the packing fee, each formatted by
		// Tools.get2decimal and skipped when zero. A pickup order lists only the packing fee.
		if (1 == mOrderDetail.getIsCarry()) {
			String ps = "";
			if (0.0 != mOrderDetail.getCarryPrice()) {
				ps = "配送费" + Tools.get2decimal(mOrderDetail.getCarryPrice()) + "元";
			}
			double packPrice = mOrderDetail.getPackPrice();
			String db = "";
			if (0.0 != packPrice) {
				db = "打包费用" + Tools.get2decimal(packPrice) + "元";
			}
			if (StringUtil.isEmpty(ps) && StringUtil.isEmpty(db)) {
				mTvPsprice.setVisibility(View.GONE);
			} else {
				mTvPsprice.setVisibility(View.VISIBLE);
				mTvPsprice.setText("(包含" + (StringUtil.isEmpty(ps) ? "" : ps + "、") + db + ")");
			}
		} else {
			double packPrice = mOrderDetail.getPackPrice();
			if (0.0 != packPrice) {
				mTvPsprice.setVisibility(View.VISIBLE);
				mTvPsprice.setText("(包含打包费用" + Tools.get2decimal(packPrice) + "元)");
			} else {
				mTvPsprice.setVisibility(View.GONE);
			}
		}
		// The amount due shown here is orderPrice, the same value submit sends to order_add.
		mTvZfprice.setText("待支付 ￥" + Tools.get2decimal(mOrderDetail.getOrderPrice()));
	}

	@Override
	public void onRetry(int actionId) {
		switch (actionId) {
		case 0:
			order_get();
			break;
		case 1:
			order_getDetail();
			break;
		default:
			break;
		}
	}

	/**
	 * Picking an item stores its index in mTime and shows the item's text. order_add later sends
	 * the index, mapped through mTimeInt, not the text.
	 */
	private void showTimeDialog() {
		final String[] items = getResources().getStringArray(R.array.time);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择到店时间");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mTime = which;
				mTvTime.setText(items[which]);
			}
		});
		builder.setPositiveButton("取消", null);
		builder.create().show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_order_detail_pay_ll_address:
			toActivityForResult(AddressActivity.class, RequestCodeCofig.REQUESTCODE_ADDRESS);
			break;
		case R.id.activity_order_detail_pay_ll_time:
			showTimeDialog();
			break;
		case R.id.activity_order_detail_pay_tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/** 确认提交并按所选方式支付的Dialog */
	private void showRemindDialog() {
		// The balance checks run before anything is sent, so an order is never created for a
		// balance that is too low.
		if (!LoginDP.isLogin()) {
			toLoginAgain("");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("是否确认提交？");
			builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					switch (mRgPay.getCheckedRadioButtonId()) {
					case R.id.activity_order_detail_pay_rb_jf:
						// Points are compared at 100 per yuan. An order of 12.5 needs at least
						// 1250 points.
						if (LoginDP.getLogin().getPointsBag() - mOrderDetail.getOrderPrice() * 100 >= 0) {
							order_add(PayType.JF, mOrderDetail.getOrderPrice());
						} else {
							ToastUtil.showToast(mContext, "积分不足，请充值");
						}
						break;
					case R.id.activity_order_detail_pay_rb_wx:
						order_add(PayType.WX, mOrderDetail.getOrderPrice());
						break;
					case R.id.activity_order_detail_pay_rb_yue:
						// Cash is compared with the order price directly, so a balance exactly
						// equal to the price passes.
						if (LoginDP.getLogin().getCashBag() - mOrderDetail.getOrderPrice() >= 0) {
							order_add(PayType.YUE, mOrderDetail.getOrderPrice());
						} else {
							ToastUtil.showToast(mContext, "余额不足，请充值");
						}
						break;
					case R.id.activity_order_detail_pay_rb_zfb:
						order_add(PayType.ZFB, mOrderDetail.getOrderPrice());
						break;
					default:
						break;
					}
				}
			});
			builder.setPositiveButton("取消", null);
			builder.create().show();
		}
	}

	/**
	 * Builds a new order from the loaded detail rather than paying the existing id. orderType and
	 * appType are always sent as "0".
	 */
	private void order_add(final int payType, final double orderPrice) {
		if (!LoginDP.isLogin()) {
			toLoginAgain("");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionKey", LoginDP.getLogin().getSessionId());
			map.put("memberId", LoginDP.getLogin().getId());
			map.put("businessId", mOrderDetail.getBusinessId());
			map.put("orderType", "0");
			map.put("appType", "0");
			map.put("remark", mOrderDetail.getRemark());
			// A delivery order sends the address id, which onActivityResult may have replaced. A
			// pickup order sends the chosen delay in minutes.
			if (1 == mOrderDetail.getIsCarry()) {
				map.put("addressId", mOrderDetail.getAddressId());
			} else {
				map.put("leftTime", "" + mTimeInt[mTime]);
			}
			// For a points order the price goes in orderPoints and orderPrice is "0". For every
			// other type it is the other way round.
			map.put("orderPoints", payType == PayType.JF ? String.valueOf(orderPrice) : "0");
			map.put("orderPrice", payType == PayType.JF ? "0" : String.valueOf(orderPrice));
			map.put("payType", String.valueOf(payType));
			map.put("isCarry", "" + mOrderDetail.getIsCarry());
			if (mOrderDetail.getCoupon() != null && !StringUtil.isEmpty(mOrderDetail.getCoupon().getId())) {
				map.put("couponId", mOrderDetail.getCoupon().getId());
			}
			// Ids, quantities and prices are joined with commas, and the trailing comma is cut, so
			// products a and b give "a,b". An empty product list leaves those three keys out of
			// the request.
			String productIdArray = "";
			String productQtyArray = "";
			String productPriceArray = "";
			List<ProductAttrUp> productAttrUpList = new ArrayList<ProductAttrUp>();
			if (mOrderDetail.getOrderProductList() != null && !mOrderDetail.getOrderProductList().isEmpty()) {
				for (ProductBean.Product product : mOrderDetail.getOrderProductList()) {
					productIdArray += product.getId() + ",";
					productQtyArray += product.getNumber() + ",";
					productPriceArray += product.getProductPrice() + ",";
				}
			}
			if (productIdArray.length() > 0) {
				map.put("productIdArray", productIdArray.substring(0, productIdArray.length() - 1));
			}
			if (productQtyArray.length() > 0) {
				map.put("productQtyArray", productQtyArray.substring(0, productQtyArray.length() - 1));
			}
			if (productPriceArray.length() > 0) {
				map.put("productPriceArray", productPriceArray.substring(0, productPriceArray.length() - 1));
			}
			if (productAttrUpList != null && !productAttrUpList.isEmpty()) {
				map.put("productAttrJson", GsonTools.createGsonString(productAttrUpList));
			}
			showLoadingDialog();
			Xutils.post("https://api.ordermeal.example/api/order/add?", map, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					closeLoadingDialog();
					LogUtil.d(result);
					BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
					if (response != null && "9999".equals(response.getCode())) {
						toLoginAgain(response.getMsg());
					} else {
						OrderPayBean orderPayBean = GsonTools.parseJsonToBean(result, OrderPayBean.class);
						if (orderPayBean == null || !"0".equals(orderPayBean.getCode())) {
							ToastUtil.showToast(mContext, orderPayBean == null ? "" : orderPayBean.getMsg());
						} else {
							// mOrder is stored before branching, because the Alipay and WeChat
							// steps and toPayOk all need it.
							mOrder = orderPayBean.getResult();
							switch (payType) {
							case PayType.JF:
								// Only the locally held login object is updated. It is reduced by
								// round(orderPrice * 100), so 12.5 yuan takes off 1250 points.
								LoginDP.getLogin().setPointsBag(LoginDP.getLogin().getPointsBag() - (int) Math.round(orderPrice * 100));
								toPayOk();
								break;
							case PayType.ZFB:
								pay_aliauth();
								break;
							case PayType.WX:
								pay_wxpackage();
								break;
							case PayType.YUE:
								// The cash balance is reduced in the same local object by the full
								// order price.
								LoginDP.getLogin().setCashBag(LoginDP.getLogin().getCashBag() - orderPrice);
								toPayOk();
								break;
							default:
								break;
							}
						}
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					closeLoadingDialog();
					ToastUtil.showToast(mContext, "提交失败，请重试" + StringUtil.getContent(ex.getMessage()));
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}

	/**
	 * authV2 blocks until the Alipay flow returns, so it runs on a new thread. The result map is
	 * posted to mHandler as SDK_AUTH_FLAG.
	 */
	public void toZfbAuth(final AliauthBean.Aliauth bean) {
		Runnable authRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造AuthTask 对象
				AuthTask authTask = new AuthTask(OrderDetailPayActivity.this);
				// 调用授权接口，获取授权结果
				Map<String, String> result = authTask.authV2(bean.getAuthInfo(), true);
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
	 * payV2 blocks like authV2. Its result map reaches mHandler as SDK_PAY_FLAG, and a status of
	 * "9000" there finishes through toPayOk.
	 */
	public void toZfbPay(final ZfbPayBean.ZfbPay bean) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderDetailPayActivity.this);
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
	 * Fetches the auth info for the Alipay auth step. Only a "0" response starts toZfbAuth. Other
	 * codes show the message, and errors show a toast.
	 */
	private void pay_aliauth() {
		if (!LoginDP.isLogin()) {
			toLoginAgain("");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionKey", LoginDP.getLogin().getSessionId());
			showLoadingDialog();
			Xutils.get("https://api.ordermeal.example/api/pay/aliauth?", map, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					closeLoadingDialog();
					LogUtil.d(result);
					BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
					if (response != null && "9999".equals(response.getCode())) {
						toLoginAgain(response.getMsg());
					} else {
						AliauthBean authBean = GsonTools.parseJsonToBean(result, AliauthBean.class);
						if (authBean == null || !"0".equals(authBean.getCode())) {
							ToastUtil.showToast(mContext, authBean == null ? "" : authBean.getMsg());
						} else {
							toZfbAuth(authBean.getResult());
						}
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					closeLoadingDialog();
					ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}

	/**
	 * Reached only from a successful Alipay auth. It sends mOrder's id to get the order info that
	 * toZfbPay passes to the SDK.
	 */
	private void pay_alipackage() {
		if (!LoginDP.isLogin()) {
			toLoginAgain("");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionKey", LoginDP.getLogin().getSessionId());
			map.put("orderId", mOrder.getId());
			showLoadingDialog();
			Xutils.get("https://api.ordermeal.example/api/pay/alipackage?", map, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					closeLoadingDialog();
					LogUtil.d(result);
					BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
					if (response != null && "9999".equals(response.getCode())) {
						toLoginAgain(response.getMsg());
					} else {
						ZfbPayBean payBean = GsonTools.parseJsonToBean(result, ZfbPayBean.class);
						if (payBean == null || !"0".equals(payBean.getCode())) {
							ToastUtil.showToast(mContext, payBean == null ? "" : payBean.getMsg());
						} else {
							toZfbPay(payBean.getResult());
						}
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					closeLoadingDialog();
					ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}

	/**
	 * Sends mOrder's id to get the signed WeChat payment fields. Only a "0" response goes on to
	 * toWxPay.
	 */
	private void pay_wxpackage() {
		if (!LoginDP.isLogin()) {
			toLoginAgain("");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionKey", LoginDP.getLogin().getSessionId());
			map.put("orderId", mOrder.getId());
			showLoadingDialog();
			Xutils.get("https://api.ordermeal.example/api/pay/wxpackage?", map, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					closeLoadingDialog();
					LogUtil.d(result);
					BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
					if (response != null && "9999".equals(response.getCode())) {
						toLoginAgain(response.getMsg());
					} else {
						WxPayBean wxPayBean = GsonTools.parseJsonToBean(result, WxPayBean.class);
						if (wxPayBean == null || !"0".equals(wxPayBean.getCode())) {
							ToastUtil.showToast(mContext, wxPayBean == null ? "" : wxPayBean.getMsg());
						} else {
							toWxPay(wxPayBean.getResult());
						}
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					closeLoadingDialog();
					ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}
			});
		}
	}

	/**
	 * This checks only that the WeChat app is installed, and it shows a toast when it is missing.
	 */
	public boolean isWXAppInstalledAndSupported() {
		boolean sIsWXAppInstalledAndSupported = mIWXAPI.isWXAppInstalled();
		if (!sIsWXAppInstalledAndSupported) {
			ToastUtil.showToast(mContext, "请先安装微信客户端~");
		}
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * The request is filled from the server's prepay fields plus the fixed app and partner ids.
	 * sendReq only hands it to WeChat, and the outcome arrives later through
	 * WXPayEntryActivity.payState, checked in onResume.
	 */
	private void toWxPay(WxPayBean.WxPay wxPay) {
		// 判断是否安装了微信客户端
		if (isWXAppInstalledAndSupported()) {
			req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			req.partnerId = "YOUR_WX_PARTNER_ID";// 商户号
			req.prepayId = wxPay.getPrepayId();// 预支付交易会话ID
			req.packageValue = wxPay.getPackageVale();// 扩展字段
			req.nonceStr = wxPay.getNonceStr();// 随机字符串
			req.timeStamp = wxPay.getTimeStamp();// 时间戳
			req.sign = wxPay.getSign();// 签名
			mIWXAPI.sendReq(req);
		}
	}

	/**
	 * Opens PayOkActivity with mOrder as the "Order" extra, then closes this screen so Back does
	 * not return to the paid order.
	 */
	private void toPayOk() {
		startActivity(new Intent(mContext, PayOkActivity.class).putExtra("Order", mOrder));
		finish();
	}

	/**
	 * 提交
	 */
	private void submit() {
		// A delivery order needs a link address, either loaded with the order or picked in
		// AddressActivity. A pickup order goes straight to the dialog.
		if (1 == mOrderDetail.getIsCarry()) {
			if (StringUtil.isEmpty(mOrderDetail.getLinkAddress())) {
				ToastUtil.showToast(mContext, "请选择收货地址");
			} else {
				showRemindDialog();
			}
		} else {
			showRemindDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A payState of 0 counts as success, -2000 means no pending result, and any other value
		// shows a failure toast. Resetting it afterwards keeps one WeChat result from being
		// handled again on a later resume.
		if (WXPayEntryActivity.payState == 0) {
			toPayOk();
		} else if (WXPayEntryActivity.payState != -2000) {
			ToastUtil.showToast(mContext, "支付失败");
		}
		WXPayEntryActivity.payState = -2000;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with a non-null Address extra is used. It writes addressId and
		// linkAddress into mOrderDetail, so the address check in submit and the addressId sent by
		// order_add both see the new choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequestCodeCofig.REQUESTCODE_ADDRESS:
				if ((data != null) && (data.getSerializableExtra("Address") != null)) {
					AddressBean.Address address = (AddressBean.Address) data.getSerializableExtra("Address");
					mOrderDetail.setAddressId(address.getId());
					mOrderDetail.setLinkAddress(Tools.getAddressProvice(address) + StringUtil.getContent(address.getAddressDetail()));
					mTvName.setText("收货人：" + StringUtil.getContent(address.getLinkMan()));
					mTvPhone.setText("电话：" + StringUtil.getContent(address.getLinkMobile()));
					mTvAddress.setText("收货地址：" + Tools.getAddressProvice(address) + StringUtil.getContent(address.getAddressDetail()));
				}
				break;
			default:
				break;
			}
		}
	}
}
