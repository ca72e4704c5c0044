/*
 * Lists the signed-in user's coupons in a plain ListView with a single request and no paging.
 * initComponent starts the load. coupon_listNew posts the request, and a body with code "0" is
 * bundled and passed through mHandler to setData, which adds the rows to the adapter. A "9999"
 * code sends the user to log in again, while other codes and network errors show the "3333" tip
 * through callFailureAction.
 */
package com.callaza.ordermeal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.CouponAdapter;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.CouponBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.annotation.view.ViewInject;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

/**
 * 我的优惠券
 *
 */
public class MyCouponActivity extends BaseActivity implements OnRetryListener {

	@ViewInject(id = R.id.activity_my_coupon_listview)
	private ListView mListView;

	private CouponAdapter mCouponAdapter;

	/**
	 * The Handler is bound to the thread that creates the activity. It also forwards msg.what,
	 * which stays at the Message default of 0 because it is never set.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			CouponBean couponBean = (CouponBean) bundle.get("CouponBean");
			setData(couponBean, msg.what);
		}
	};

	@Override
	protected int getMiddleLayoutId() {
		return R.layout.activity_my_coupon;
	}

	@Override
	protected void initComponent() {
		if (!LoginDP.isLogin()) {// 未登录
			toLoginAgain("");
			finish();
		} else {
			// 设置顶栏标题
			setTitleBarTitle("我的优惠券", true);

			mCouponAdapter = new CouponAdapter(mContext, new ArrayList<CouponBean.Coupon>());
			mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
			mListView.setDividerHeight(1);
			mListView.setAdapter(mCouponAdapter);

			setOnRetryListener(this);

			// The load runs once when the screen is built; returning to the screen does not reload
			// it.
			toRequestData();
		}
	}

	private void toRequestData() {
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			callFailureAction(0, "04");// 网络未连接
		} else {
			callFailureAction(0, "0000");
			requestData();
		}
	}

	private void requestData() {
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			callFailureAction(0, "04");// 网络未连接
		} else {
			coupon_listNew();
		}
	}

	private void coupon_listNew() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sessionKey", LoginDP.getLogin().getSessionId());
		map.put("page", String.valueOf(1));
		// Always page 1 with up to 100 rows. Coupons past the first 100 are not requested.
		map.put("rows", String.valueOf(100));
		Xutils.post("https://user.ordering.example/api/coupon/listNew?", map, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				callFailureAction(0, "3333");
			}
			
			@Override
			public void onFinished() {}
			
			@Override
			public void onSuccess(String result) {
				LogUtil.d(result);
				BaseResponse br = GsonTools.parseJsonToBean(result, BaseResponse.class);
				// The generic response is checked first so that a "9999" code goes to re-login
				// before the coupon parse.
				if (br != null && "9999".equals(br.getCode())) {
					toLoginAgain(br.getMsg());
				} else {
					CouponBean couponBean = GsonTools.parseJsonToBean(result, CouponBean.class);
					// A null parse or any code other than "0" falls through to the "3333" tip.
					if (couponBean != null && "0".equals(couponBean.getCode())) {
						Bundle bundle = new Bundle();// 将数据打包到Bundle
						bundle.putSerializable("CouponBean", couponBean);
						Message message = mHandler.obtainMessage();
						message.setData(bundle);
						mHandler.sendMessage(message);
					} else {
						callFailureAction(0, "3333");
					}
				}
			}
		});
	}

	private void setData(CouponBean bean, int flag) {
		List<CouponBean.Coupon> list = bean.getRows();
		// The failure tip is hidden before the rows are shown.
		discallFailureAction();
		// Rows are added to whatever the adapter already holds; nothing here clears it first.
		mCouponAdapter.addDatas(list);
		mCouponAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRetry(int actionId) {
		// A retry posts the request directly, without the network check or the "0000" tip call
		// that toRequestData makes.
		coupon_listNew();
	}

}
