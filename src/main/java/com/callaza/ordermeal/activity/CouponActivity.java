/*
 * Lets a logged-in member pick a coupon and returns it to the caller. It loads the member's coupon
 * list, and if the caller passed a BusinessId it then loads that business's coupons and shows only
 * those. Replies go through mHandler to setData. Failures show the tip view with action id 0 for
 * the general list or 1 for the business list, and onRetry maps that id back to the matching
 * request. Tapping a row returns it under "Coupon" with IsCoupon true; the no-coupon button
 * returns IsCoupon false.
 */
package com.callaza.ordermeal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.eltero.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 选择优惠券
 */
public class CouponActivity extends BaseActivity implements OnRetryListener {

    @ViewInject(id = R.id.activity_coupon_btn_no, click = "onClick")
    private TextView mBtnNo;
    @ViewInject(id = R.id.activity_coupon_listview)
    private ListView mListView;

    private CouponAdapter mCouponAdapter;
    /**
     * Business id from the launching intent; when it is empty or null, only the general list is
     * loaded.
     */
    private String mBusinessId;
    /**
     * 获取优惠券的Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CouponBean couponBean = (CouponBean) msg.getData().get("CouponBean");
            setData(couponBean, msg.what);
        }
    };


    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initComponent() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            setTitleBarTitle("选择优惠券", true);
            mBusinessId = getIntent().getStringExtra("BusinessId");
            mCouponAdapter = new CouponAdapter(mContext, new ArrayList<>());
            mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
            mListView.setDividerHeight(1);
            mListView.setAdapter(mCouponAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    CouponBean.Coupon bean = mCouponAdapter.getList().get(position);
                    // The chosen coupon goes back under "Coupon", and IsCoupon true tells the
                    // caller that a coupon was picked.
                    setResult(RESULT_OK, new Intent().putExtra("Coupon", bean).putExtra("IsCoupon", true));
                    finish();
                }
            });

            setOnRetryListener(this);
            toRequestData();
        }
    }

    /**
     * 请求前检查网络
     */
    private void toRequestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            // With no network, the tip view shows code "04" under action 0. With a network, it
            // first shows code "0000" and then sends the request, and setData hides the tip view
            // when data arrives.
            callFailureAction(0, "04");
        } else {
            callFailureAction(0, "0000");
            requestData();
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
        } else {
            coupon_listNew("");
        }
    }

    /**
     * 会员-可用优惠券列表
     *
     * @param businessId
     */
    private void coupon_listNew(final String businessId) {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            // businessId is sent only when non-empty. Whether it is empty also sets the action id,
            // 0 or 1, used in the message and on failure.
            if (!StringUtil.isEmpty(businessId))
                map.put("businessId", businessId);
            // This is a single request for page 1 with up to 100 rows; no further pages are
            // requested.
            map.put("page", String.valueOf(1));
            map.put("rows", String.valueOf(100));
            Xutils.post("https://user.meal.example/api/coupon/listNew?", map,
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            LogUtil.d(result);
                            BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
                            // The reply is parsed twice: first as BaseResponse to catch code
                            // "9999", which sends the user to log in again, then as CouponBean for
                            // the rows.
                            if (response != null && "9999".equals(response.getCode())) {
                                toLoginAgain(response.getMsg());
                            } else {
                                CouponBean bean = GsonTools.parseJsonToBean(result, CouponBean.class);
                                if (bean != null && "0".equals(bean.getCode())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("CouponBean", bean);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = StringUtil.isEmpty(businessId) ? 0 : 1;
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                } else {
                                    // A parse failure or any code other than "0" shows the tip
                                    // view with code "3333" and the matching action id, so a retry
                                    // repeats the same request.
                                    callFailureAction(StringUtil.isEmpty(businessId) ? 0 : 1, "3333");
                                }
                            }
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            callFailureAction(StringUtil.isEmpty(businessId) ? 0 : 1, "3333");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    });
        }
    }

    /**
     * 设置优惠券数据
     */
    private void setData(CouponBean couponBean, int what) {
        List<CouponBean.Coupon> couponList = couponBean.getRows();
        discallFailureAction();
        // what 1 clears the general list so the business list replaces it, while what 0 appends to
        // the empty starting list. For example, with BusinessId "b1" the first reply fills the
        // list, then coupon_listNew("b1") runs and its reply replaces it.
        if (what == 1) {
            mCouponAdapter.clearDatas();
        }
        mCouponAdapter.addDatas(couponList);
        mCouponAdapter.notifyDataSetChanged();
        //切换搜索到对应商家优惠券
        if (what == 0 && !StringUtil.isEmpty(mBusinessId)) {
            coupon_listNew(mBusinessId);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_coupon_btn_no:
                setResult(RESULT_OK, new Intent().putExtra("IsCoupon", false));
                finish();
                break;
        }
    }

    @Override
    public void onRetry(int actionId) {
        // The ids match those passed to callFailureAction: 0 repeats the general request and 1
        // repeats the business request.
        switch (actionId) {
            case 0:
                coupon_listNew("");
                break;
            case 1:
                coupon_listNew(mBusinessId);
                break;
        }
    }
}
