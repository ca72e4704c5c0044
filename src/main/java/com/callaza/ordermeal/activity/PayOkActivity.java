/*
 * Shows a payment receipt for the order passed in the "Order" extra: pay method with its icon,
 * amount, date and order number. The business's zone name and picture come from the "BusinessList"
 * extra when present. Otherwise business_get fetches them with the order's business id, and
 * setBusinessData fills the same two views in both cases.
 */
package com.callaza.ordermeal.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.BusinessBean;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class PayOkActivity extends BaseActivity {
    @ViewInject(id = R.id.activity_pay_ok_iv_pic)
    private ImageView mIvPic;
    @ViewInject(id = R.id.activity_pay_ok_tv_zoon_name)
    private TextView mTvZoonName;
    @ViewInject(id = R.id.activity_pay_ok_tv_paytype)
    private TextView mTvPayType;
    @ViewInject(id = R.id.activity_pay_ok_tv_price)
    private TextView mTvPrice;
    @ViewInject(id = R.id.activity_pay_ok_tv_time)
    private TextView mTvTime;
    @ViewInject(id = R.id.activity_pay_ok_tv_orderno)
    private TextView mTvOrderno;

    /**
     * Either supplied by the caller or filled by business_get; setBusinessData reads it and needs
     * it non-null.
     */
    private BusinessListBean.BusinessList mBusinessList;
    private OrderBean.Order mOrder;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_pay_ok;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("付款凭证", true);

        mBusinessList = (BusinessListBean.BusinessList) getIntent().getSerializableExtra("BusinessList");
        mOrder = (OrderBean.Order) getIntent().getSerializableExtra("Order");

        // Without an order, nothing is filled and no request is made, so the views keep their
        // layout defaults.
        if (mOrder == null)
            return;

        // Same mapping as the order detail screen; an unknown pay type leaves the text empty with
        // the balance icon.
        String paytype = "";
        int resId = R.mipmap.pay_yue;
        switch (mOrder.getPayType()){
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
        mTvPayType.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId),null,null,null);
        mTvPayType.setText(paytype);
        mTvPrice.setText("￥"+Tools.get2decimal(mOrder.getOrderPrice()));
        mTvTime.setText("消费日期："+StringUtil.getContent(mOrder.getCreateTimeStr()));
        mTvOrderno.setText("订单编号："+StringUtil.getContent(mOrder.getOrderNo()));

        // business_get reads mOrder's business id, which the null check above guarantees is
        // available here.
        if (mBusinessList == null){
            business_get();
        } else {
            setBusinessData();
        }
    }

    /**
     * The picture URL is Constant.PIC_MATERIAL_URL followed by the image name, with
     * default_material as the fallback image.
     */
    private void setBusinessData() {
        mTvZoonName.setText(StringUtil.getContent(mBusinessList.getZoneName()));
        ImageLoaderHelper.displayImageAndSetFail(mIvPic, Constant.PIC_MATERIAL_URL + mBusinessList.getImageName(), R.mipmap.default_material);
    }

    /**
     * Sends only the business id and no session key, yet still checks for the "9999" re-login
     * code. On failure only a toast is shown and no retry is registered, so the zone and picture
     * stay unset.
     */
    private void business_get(){
        Map<String, String> params = new HashMap<>();
        params.put("businessId", mOrder.getBusinessId());

        showLoadingDialog();
        Xutils.post("https://user.shop.example/api/business/get?", params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                    toLoginAgain(baseResponse.getMsg());
                } else {
                    // Only code "0" counts as success; anything else shows the server message, or
                    // an empty toast when parsing failed.
                    BusinessBean businessBean = GsonTools.parseJsonToBean(result, BusinessBean.class);
                    if (businessBean != null && "0".equals(businessBean.getCode())) {
                        mBusinessList = businessBean.getResult();
                        setBusinessData();
                    } else {
                        ToastUtil.showToast(mContext, businessBean==null?"":businessBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                ToastUtil.showToast(mContext, "登录失败，请重试" + StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
