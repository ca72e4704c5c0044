/*
 * Shows the full details of one existing order, identified by the "OrderId" intent extra, to a
 * logged-in user. initComponent starts two independent POST requests. order_get loads the order
 * header into mOrderDetail and then setData fills the text views, while order_getDetail loads the
 * ordered products into the list adapter. Each request reports failure through callFailureAction
 * with its own action id, 0 or 1, so onRetry re-issues only the request that failed. setData also
 * decides which sections are visible, and its summary dividers depend on visibilities set earlier
 * in the same method.
 */
package com.callaza.ordermeal.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.OrderProductAdapter;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.OrderDetailBean;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.annotation.view.ViewInject;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.eltero.widget.CustomListview;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class OrderDetailActivity extends BaseActivity implements OnRetryListener{

    /**
     * Read once from the intent in initComponent and sent as orderId by both requests; a missing
     * extra leaves it null.
     */
    private String mOrderId;
    /**
     * Assigned only from a successful order_get response, immediately before setData, which
     * dereferences it without a null check.
     */
    private OrderDetailBean.OrderDetail mOrderDetail;

    @ViewInject(id = R.id.activity_order_detail_tv_business_name)
    private TextView mTvBusinessName;
    @ViewInject(id = R.id.activity_order_detail_tv_grade)
    private TextView mTvGrade;
    @ViewInject(id = R.id.activity_order_detail_tv_business_area)
    private TextView mTvBusinessArea;
    @ViewInject(id = R.id.activity_order_detail_tv_business_address)
    private TextView mTvBusinessAddress;
    @ViewInject(id = R.id.activity_order_detail_listview)
    private CustomListview mListView;
    @ViewInject(id = R.id.activity_order_detail_tv_psprice)
    private TextView mTvPsprice;
    @ViewInject(id = R.id.activity_order_detail_tv_remark)
    private TextView mTvRemark;
    @ViewInject(id = R.id.activity_order_detail_rl_remark)
    private RelativeLayout mRlRemark;
    @ViewInject(id = R.id.activity_order_detail_v_coupon_10)
    private View mVCoupon10;
    @ViewInject(id = R.id.activity_order_detail_tv_time)
    private TextView mTvTime;
    @ViewInject(id = R.id.activity_order_detail_tv_coupon,click = "onClick")
    private TextView mTvCoupon;
    @ViewInject(id = R.id.activity_order_detail_tv_pay_time)
    private TextView mTvPayTime;
    @ViewInject(id = R.id.activity_order_detail_tv_paytype)
    private TextView mTvPaytype;
    @ViewInject(id = R.id.activity_order_detail_tv_shou)
    private TextView mTvShou;
    @ViewInject(id = R.id.activity_order_detail_tv_jian)
    private TextView mTvJian;
    @ViewInject(id = R.id.activity_order_detail_v_jian)
    private View mVJian;
    @ViewInject(id = R.id.activity_order_detail_v_coupon)
    private View mVCoupon;
    @ViewInject(id = R.id.activity_order_detail_rl_jian)
    private RelativeLayout mRlJian;
    @ViewInject(id = R.id.activity_order_detail_ll_coupon,click = "onClick")
    private LinearLayout mLlCoupon;
    @ViewInject(id = R.id.activity_order_detail_tv_sum)
    private TextView mTvSum;
    @ViewInject(id = R.id.activity_order_detail_tv_orderno)
    private TextView mTvOrderNo;
    @ViewInject(id = R.id.activity_order_detail_tv_getno)
    private TextView mTvGetNo;
    @ViewInject(id = R.id.activity_order_detail_tv_getno_default)
    private TextView mTvGetNoDefault;
    /**
     * Replaced by a new instance on every successful order_getDetail, including retries.
     */
    private OrderProductAdapter mOrderProductAdapter;

    /**
     * Holds the recipient name, phone and address views injected below; setData shows it only for
     * delivery orders.
     */
    @ViewInject(id = R.id.activity_order_detail_ll_address,click = "onClick")
    private LinearLayout mLlAddress;

    @ViewInject(id = R.id.item_address_tv_name)
    private TextView mTvName;
    @ViewInject(id = R.id.item_address_tv_phone)
    private TextView mTvPhone;
    @ViewInject(id = R.id.item_address_tv_address)
    private TextView mTvAddress;
    @ViewInject(id = R.id.item_address_iv_address_arrow)
    private ImageView mIvAddressArrow;

    @ViewInject(id = R.id.activity_order_detail_ll_time)
    private LinearLayout mLlTime;


    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initComponent() {
        // Both requests read LoginDP.getLogin().getSessionId(), so the screen finishes and returns
        // here before reaching them when no user is logged in.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
            return;
        }
        setTitleBarTitle("订单详情", true);

        // Registers this activity so that retry actions are delivered to onRetry.
        setOnRetryListener(this);
        callFailureAction(8888,"0000");

        // The two requests are started back to back without waiting for each other, so the header
        // and the product list can arrive in either order, and each fills only its own views.
        mOrderId = getIntent().getStringExtra("OrderId");
        order_get();
        order_getDetail();
    }

    /**
     * Posts the session key and order id. Each response is parsed twice: first as BaseResponse
     * only to catch the "9999" code that sends the user back to login, then as OrderDetailBean,
     * where only code "0" counts as success.
     */
    private void order_get(){
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", LoginDP.getLogin().getSessionId());
        params.put("orderId", mOrderId);

        showLoadingDialog();
        Xutils.post("https://user.shop.example/api/order/get?", params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                    toLoginAgain(baseResponse.getMsg());
                } else {
                    OrderDetailBean orderDetailBean = GsonTools.parseJsonToBean(result, OrderDetailBean.class);
                    if (orderDetailBean != null && "0".equals(orderDetailBean.getCode())) {
                        discallFailureAction();

                        mOrderDetail = orderDetailBean.getResult();
                        setData();
                    } else {
                        // Action id 0 ties this failure to the order_get branch of onRetry; when
                        // the body could not be parsed at all, the toast text is empty.
                        callFailureAction(0,"3333");
                        ToastUtil.showToast(mContext, orderDetailBean==null?"":orderDetailBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                // A network or transport error takes the same retry path as a failed response
                // code, with the exception message appended to the toast.
                callFailureAction(0,"3333");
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
     * Mirrors order_get against the detail endpoint, but parses ProductBean and uses action id 1
     * so that onRetry re-issues only this call.
     */
    private void order_getDetail(){
        Map<String, String> params = new HashMap<>();
        params.put("sessionKey", LoginDP.getLogin().getSessionId());
        params.put("orderId", mOrderId);

        showLoadingDialog();
        Xutils.post("https://user.shop.example/api/order/getDetail?", params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                    toLoginAgain(baseResponse.getMsg());
                } else {
                    ProductBean productBean = GsonTools.parseJsonToBean(result, ProductBean.class);
                    if (productBean != null && "0".equals(productBean.getCode())) {
                        discallFailureAction();

                        // The product rows go straight into a new adapter, which then replaces the
                        // list's previous one.
                        mOrderProductAdapter = new OrderProductAdapter(mContext, productBean.getRows(),true);
                        mListView.setAdapter(mOrderProductAdapter);
                    } else {
                        callFailureAction(1,"3333");
                        ToastUtil.showToast(mContext, productBean==null?"":productBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                callFailureAction(1,"3333");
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
     * Fills every order view from mOrderDetail. The delivery mode is decided first: an order type
     * of 1 hides both the address block and the pickup time. Otherwise an isCarry of 1 shows the
     * recipient address, and every other order shows the remaining minutes.
     */
    private void setData(){
        if (1 == mOrderDetail.getOrderType()){
            mLlAddress.setVisibility(View.GONE);
            mLlTime.setVisibility(View.GONE);
        } else if (1 == mOrderDetail.getIsCarry()){
            mLlAddress.setVisibility(View.VISIBLE);
            mLlTime.setVisibility(View.GONE);

            mTvName.setText("收货人："+StringUtil.getContent(mOrderDetail.getLinkMan()));
            mTvPhone.setText("电话："+StringUtil.getContent(mOrderDetail.getLinkMobile()));
            mTvAddress.setText("收货地址："+StringUtil.getContent(mOrderDetail.getLinkAddress()));
            // Hiding the arrow is the only change made to the reused address item here; its click
            // binding from the field injection stays in place.
            mIvAddressArrow.setVisibility(View.GONE);
        } else {
            mLlAddress.setVisibility(View.GONE);

            mTvTime.setText(mOrderDetail.getLeftTime()+"分钟后");
            mLlTime.setVisibility(View.VISIBLE);
        }


        mTvBusinessAddress.setText("地址："+StringUtil.getContent(mOrderDetail.getSchoolName()));
        mTvBusinessArea.setText("区域："+StringUtil.getContent(mOrderDetail.getZoneName()));
        mTvBusinessName.setText("商家："+StringUtil.getContent(mOrderDetail.getBusinessName()));
        mTvPayTime.setText("消费日期："+StringUtil.getContent(mOrderDetail.getCreateTimeStr()));
        mTvOrderNo.setText("订单编号："+StringUtil.getContent(mOrderDetail.getOrderNo()));

        // The label and the number are hidden and shown together, so the label never appears
        // without a value.
        if (StringUtil.isEmpty(mOrderDetail.getGetNo())){
            mTvGetNoDefault.setVisibility(View.GONE);
            mTvGetNo.setVisibility(View.GONE);
        } else {
            mTvGetNoDefault.setVisibility(View.VISIBLE);
            mTvGetNo.setVisibility(View.VISIBLE);
            mTvGetNo.setText(StringUtil.getContent(mOrderDetail.getGetNo()));
        }

        String remark = mOrderDetail.getRemark();
        if (StringUtil.isEmpty(remark)){
            mRlRemark.setVisibility(View.GONE);
        } else {
            mRlRemark.setVisibility(View.VISIBLE);
            mTvRemark.setText(StringUtil.getContent(remark));
        }

        // The coupon row appears only when a coupon exists and its rebate is non-zero; a zero
        // rebate is treated like no coupon.
        if (mOrderDetail.getCoupon() != null && 0 != mOrderDetail.getCoupon().getRebate()){
            mTvCoupon.setText("抵扣"+mOrderDetail.getCoupon().getRebate()+"元");
            mLlCoupon.setVisibility(View.VISIBLE);
            mVCoupon.setVisibility(View.VISIBLE);
        } else {
            mLlCoupon.setVisibility(View.GONE);
            mVCoupon.setVisibility(View.GONE);
        }

        // Only the limit is checked, so a non-zero limit with a zero cut still shows the line.
        if (0 != mOrderDetail.getFullLimit()){
            mTvJian.setText("满"+mOrderDetail.getFullLimit()+"元减"+mOrderDetail.getFullCut()+"元");
            mTvJian.setVisibility(View.VISIBLE);
        } else {
            mTvJian.setVisibility(View.GONE);
        }

        if (0 != mOrderDetail.getNewCut()){
            mTvShou.setText("新用户立减"+mOrderDetail.getNewCut()+"元");
            mTvShou.setVisibility(View.VISIBLE);
        } else {
            mTvShou.setVisibility(View.GONE);
        }

        // A rebate of 0 or 1 hides the grade. Any other rebate is multiplied by 10 for display, so
        // 0.9 gives 9.0, which passes through Tools.subZeroAndDot before being wrapped with the
        // grade name.
        if (StringUtil.isEmpty(mOrderDetail.getGradeName()) || 0 == mOrderDetail.getGradeRebate() || 1 == mOrderDetail.getGradeRebate()){
            mTvGrade.setVisibility(View.GONE);
        } else {
            mTvGrade.setText(mOrderDetail.getGradeName()+"（"+Tools.subZeroAndDot(String.valueOf(mOrderDetail.getGradeRebate() * 10))+"折）");
            mTvGrade.setVisibility(View.VISIBLE);
        }

        // This must run after the full-cut, new-user and grade views have their visibility,
        // because it hides mRlJian only when all three are gone. mVCoupon10 then reads mRlJian and
        // mLlCoupon, so these two steps cannot be swapped.
        setLlJianVisi();
        mVCoupon10.setVisibility(mRlJian.getVisibility() == View.VISIBLE ||mLlCoupon.getVisibility() == View.VISIBLE?View.VISIBLE:View.GONE);

        // These defaults cover a pay type outside 0 to 4: the text stays empty and the balance
        // icon is used.
        String paytype = "";
        int resId = R.mipmap.pay_yue;
        switch (mOrderDetail.getPayType()){
            case 0:
                paytype = "积分支付";
                resId = R.mipmap.pay_integral;
                break;
            case 1:
                paytype = "支付宝";
                resId = R.mipmap.pay_zfb;
                break;
            case 2:
                paytype = "微信支付";
                resId = R.mipmap.pay_wx;
                break;
            case 3:
                paytype = "苹果支付";
                resId = R.mipmap.pay_yue;
                break;
            case 4:
                paytype = "余额支付";
                resId = R.mipmap.pay_yue;
                break;
        }
        mTvPaytype.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId),null,null,null);
        mTvPaytype.setText(paytype);

        // For delivery orders, both the delivery fee and the packing fee can appear in the note,
        // and each part is omitted when zero. The separator is added only when both exist, so a
        // delivery fee of 3 with no packing fee puts only the delivery part inside the brackets.
        if (1 == mOrderDetail.getIsCarry()){
            double carrPrice = mOrderDetail.getCarryPrice();
            String carrStr = "";
            if (0 != carrPrice){
                carrStr = "配送费"+Tools.get2decimal(carrPrice)+"元";
            }

            double packPrice = mOrderDetail.getPackPrice();
            String packStr = "";
            if (0 != packPrice){
                packStr = "打包费用"+Tools.get2decimal(packPrice)+"元";
            }

            if (StringUtil.isEmpty(carrStr) && StringUtil.isEmpty(packStr)){
                mTvPsprice.setVisibility(View.GONE);
            } else {
                mTvPsprice.setVisibility(View.VISIBLE);
                mTvPsprice.setText("(包含" +(StringUtil.isEmpty(carrStr) || StringUtil.isEmpty(packStr)?carrStr:carrStr+"、")+ packStr+")");
            }
        } else {
            // For all other orders, only the packing fee can appear in the note.
            double packPrice = mOrderDetail.getPackPrice();
            if (0 != packPrice){
                mTvPsprice.setVisibility(View.VISIBLE);
                mTvPsprice.setText("(包含打包费用"+Tools.get2decimal(packPrice)+"元)");

            } else {
                mTvPsprice.setVisibility(View.GONE);
            }
        }

        // Unlike the fees, the total is appended exactly as returned, without Tools.get2decimal.
        mTvSum.setText("合计：￥" + mOrderDetail.getOrderPrice());
    }

    /**
     * mRlJian holds the three discount lines and is visible when at least one of them is; mVJian
     * always copies its visibility.
     */
    private void setLlJianVisi() {
        mRlJian.setVisibility(mTvJian.getVisibility() == View.GONE
                && mTvShou.getVisibility() == View.GONE
                && mTvGrade.getVisibility() == View.GONE?View.GONE:View.VISIBLE);
        mVJian.setVisibility(mRlJian.getVisibility());
    }


    /**
     * The action ids match those passed to callFailureAction by the two requests; any other id is
     * ignored.
     */
    @Override
    public void onRetry(int actionId) {
        switch (actionId){
            case 0:
                order_get();
                break;
            case 1:
                order_getDetail();
                break;
        }
    }
}
