/*
 * Shows a checkout screen for a cart from one business and submits the order, then pays for it by
 * WeChat, Alipay, cash balance or points. The cart, business settings and optional member grade
 * arrive as intent extras; initComponent totals the goods once into mSum and mCount, and every
 * later change (coupon, pack checkbox, new-user flag) recomputes the payable amount through
 * setShowPrice and getPayPrice. Submitting runs order_add; its success callback branches by pay
 * type into a server round trip and SDK call, or a local balance deduction. Every path ends in
 * toPayOk, which opens the success screen and closes this one.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.bean.CouponBean;
import com.callaza.ordermeal.bean.GetAddressBean;
import com.callaza.ordermeal.bean.GradeBean;
import com.callaza.ordermeal.bean.NewMemberBean;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.bean.OrderPayBean;
import com.callaza.ordermeal.bean.PayResult;
import com.callaza.ordermeal.bean.ProductAttrUp;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.bean.WxPayBean;
import com.callaza.ordermeal.bean.ZfbPayBean;
import com.callaza.ordermeal.config.PayType;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.DoubleUtil;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.wxapi.WXPayEntryActivity;
import com.eltero.annotation.view.ViewInject;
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

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Implements OnCheckedChangeListener so the pack-fee checkbox can trigger a price refresh. It is
 * registered only for businesses that do not deliver.
 */
public class SubmitOrderActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Optional member grade from the intent. When present, its rebate multiplies the goods
     * subtotal in getPayPrice, and a null grade means no rebate.
     */
    private GradeBean.Grade mGrade;
    private BusinessListBean.BusinessList mBusinessList;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_submit_order;
    }

    @ViewInject(id = R.id.activity_submit_order_ll_time)
    private LinearLayout mLlTime;
    @ViewInject(click = "onClick", id = R.id.activity_submit_order_tv_submit)
    private TextView mTvSubmit;
    @ViewInject(click = "onClick", id = R.id.activity_submit_order_tv_time)
    private TextView mTvTime;
    @ViewInject(id = R.id.activity_submit_order_listview)
    private CustomListview mListView;
    /**
     * Cart lines from the intent. They are read twice: in initComponent for the totals and in
     * order_add for the id, quantity and price lists, so both walks must price a line the same
     * way.
     */
    private List<ProductBean.Product> mShopList;
    private OrderProductAdapter mOrderProductAdapter;
    @ViewInject(id = R.id.activity_submit_order_tv_zfprice)
    private TextView mTvZfprice;
    @ViewInject(id = R.id.activity_submit_order_rl_jian)
    private RelativeLayout mRJian;
    @ViewInject(id = R.id.activity_submit_order_tv_jian)
    private TextView mTvJian;
    @ViewInject(id = R.id.activity_submit_order_tv_shou)
    private TextView mTvShou;
    @ViewInject(id = R.id.activity_submit_order_tv_grade)
    private TextView mTvGrade;
    @ViewInject(click = "onClick", id = R.id.activity_submit_order_ll_coupon)
    private LinearLayout mLlCoupon;
    @ViewInject(id = R.id.activity_submit_order_tv_coupon)
    private TextView mTvCoupon;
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
    /**
     * Coupon chosen in CouponActivity. Its rebate is subtracted after all other discounts, and
     * null means none.
     */
    private CouponBean.Coupon mCoupon;
    /**
     * Index of the chosen pickup time. It indexes both R.array.time in the dialog and mTimeInt in
     * order_add, so the two arrays must stay in the same order and length. The default of 0 sends
     * mTimeInt[0], which is 5.
     */
    private int mTime = 0;
    /**
     * Goods subtotal before grade rebate, fees and discounts, accumulated once in initComponent.
     * It also decides whether the delivery fee is waived.
     */
    private double mSum = 0;
    /**
     * Pickup offsets sent as leftTime. Entry i must correspond to item i of R.array.time, which is
     * shown in showTimeDialog.
     */
    private int[] mTimeInt = {5, 10, 15, 20, 25, 30, 45, 60};
    /**
     * Remark text passed to and returned from RemarkActivity. A null value is sent through
     * StringUtil.getContent.
     */
    private String mRemark;
    @ViewInject(click = "onClick", id = R.id.activity_submit_order_ll_address)
    private LinearLayout mLlAddress;
    @ViewInject(id = R.id.activity_submit_order_tv_remind_address)
    private TextView mTvRemindAddress;
    @ViewInject(id = R.id.activity_submit_order_ll_address_content)
    private LinearLayout mLlAddressContent;
    @ViewInject(id = R.id.item_address_tv_name)
    private TextView mTvName;
    @ViewInject(id = R.id.item_address_tv_phone)
    private TextView mTvPhone;
    @ViewInject(id = R.id.item_address_tv_address)
    private TextView mTvAddress;
    /**
     * Delivery address. It is loaded by address_get or returned from AddressActivity, and submit
     * refuses delivery orders while it is null.
     */
    private AddressBean.Address mAddress;
    @ViewInject(id = R.id.activity_submit_order_ll_db)
    private LinearLayout mLlDb;
    @ViewInject(id = R.id.activity_submit_order_chk_db)
    private CheckBox mChkDb;
    @ViewInject(id = R.id.activity_submit_order_tv_psprice)
    private TextView mTvPsprice;
    @ViewInject(id = R.id.activity_affirm_pay_rg_pay)
    private RadioGroup mRgPay;
    /**
     * Total number of units across the cart. The pack fee is charged per unit, so 3 items with a
     * pack price of 1 cost 3.
     */
    private int mCount = 0;
    /**
     * Delivery fee last computed by setCarryPrice. It is recomputed on every getPayPrice call, so
     * it is never stale when read there.
     */
    private double mCarryPrice = 0;
    /**
     * Pack fee last computed by setPackPrice. order_add sends this field, and it is current
     * because getPayPrice runs as the argument of order_add just before.
     */
    private double mPackPrice = 0;
    /**
     * Order returned by order/add. Its id is needed by the WeChat and Alipay package requests, and
     * PayOkActivity receives it as an extra.
     */
    private OrderBean.Order mOrder;
    private PayReq req;
    private IWXAPI mIWXAPI;
    @ViewInject(id = R.id.activity_affirm_pay_v_line)
    private View mVLine;
    @ViewInject(id = R.id.activity_affirm_pay_v_jf_line)
    private View mVLineJf;
    @ViewInject(id = R.id.activity_submit_order_tv_db)
    private TextView mTvDb;
    /**
     * Set from the server by member_getNewMemberFlag. Only the value 1 makes getPayPrice subtract
     * the business's new-user cut, and it stays 0 until that response arrives.
     */
    private int mNewFlag = 0;

    /**
     * Ends the screen if the user is logged out. Otherwise it reads the intent extras, configures
     * delivery versus pickup and pack-fee rows, shows the balance options, totals the cart and
     * renders the price. The new-user flag request is sent only when the business has a nonzero
     * new-user cut.
     */
    @Override
    protected void initComponent() {
        setTitleBarTitle("确认支付", true);
        // The finish call keeps the rest of setup from running with no login data, since later
        // steps read LoginDP.getLogin().
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            showTitleRightBtn("备注信息", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(mContext, RemarkActivity.class).putExtra("Remark", mRemark), RequestCodeCofig.REQUESTCODE_REMARK);
                }
            });
            // The WeChat API handle is created here because toWxPay and
            // isWXAppInstalledAndSupported both use it later.
            mIWXAPI = WXAPIFactory.createWXAPI(mContext, null);
            mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
            mGrade = (GradeBean.Grade) getIntent().getSerializableExtra("Grade");
            mBusinessList = (BusinessListBean.BusinessList) getIntent().getSerializableExtra("BusinessList");
            // The cast is unchecked; the list must have been put in the intent as a serializable
            // list of ProductBean.Product.
            mShopList = (List<ProductBean.Product>) getIntent().getSerializableExtra("ShopList");
            // 1 配送
            if (1 == mBusinessList.getIsCarry()) {
                // Delivery mode shows the address row and hides pickup time. The "choose address"
                // hint stays visible until address_get or AddressActivity supplies one.
                mLlAddress.setVisibility(View.VISIBLE);
                mLlTime.setVisibility(View.GONE);
                mTvRemindAddress.setVisibility(View.VISIBLE);
                mLlAddressContent.setVisibility(View.GONE);
                address_get();
            } else {
                mLlAddress.setVisibility(View.GONE);
                mLlTime.setVisibility(View.VISIBLE);
            }
            // When packing is offered, delivery always charges the pack fee, so the checkbox loses
            // its check drawable and gets no listener. Pickup makes packing optional through the
            // listener on this activity.
            if (1 == mBusinessList.getIsPack()) {
                mLlDb.setVisibility(View.VISIBLE);
                mChkDb.setText("打包费用:￥" + Tools.get2decimal(mBusinessList.getPackPrice()) + "元/份");
                if (1 == mBusinessList.getIsCarry()) {
                    mTvDb.setVisibility(View.GONE);
                    mChkDb.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mTvDb.setVisibility(View.VISIBLE);
                    mChkDb.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.selector_chk_pwd), null, null, null);
                    mChkDb.setOnCheckedChangeListener(this);
                }
            } else {
                mLlDb.setVisibility(View.GONE);
            }
            // The final false argument is passed to OrderProductAdapter unchanged.
            mOrderProductAdapter = new OrderProductAdapter(mContext, mShopList, false);
            mListView.setAdapter(mOrderProductAdapter);
            // Cash must be set up before points, because setPointsBag pads the points label
            // according to whether the cash label is visible.
            setCashBag();
            setPointsBag();
            // With neither balance option available, WeChat is preselected so the radio group is
            // never left without a choice.
            if (View.GONE == mRbYue.getVisibility() && View.GONE == mRbJf.getVisibility()) {
                mRbWx.setChecked(true);
            }
            // Unit price is the special price when the product is on sale (isSales 1), otherwise
            // the normal price, plus the first default value of each attribute. For example, a
            // sale price of 12 with a default attribute of 2 and quantity 3 adds 42 to mSum and 3
            // to mCount.
            for (ProductBean.Product pro : mShopList) {
                double price = 0;
                if (1 == pro.getIsSales()) {
                    price = pro.getSpecialPrice();
                } else {
                    price = pro.getProductPrice();
                }
                if (null != pro.getProductAttrList() && !pro.getProductAttrList().isEmpty()) {
                    for (ProductBean.Product.ProductAttr productAttr : pro.getProductAttrList()) {
                        List<ProductBean.Product.ProductAttr.ProductAttrValue> productAttrValueList = productAttr.getProductAttrValueList();
                        for (ProductBean.Product.ProductAttr.ProductAttrValue productAttrValue : productAttrValueList) {
                            // Only the first default value per attribute counts here, because the
                            // loop breaks after it.
                            if (1 == productAttrValue.getIsDefault()) {
                                price += productAttrValue.getPrice();
                                break;
                            }
                        }
                    }
                }
                // DoubleUtil.mul forms the line total from quantity and unit price.
                mSum += DoubleUtil.mul(pro.getNumber(), price);
                mCount += pro.getNumber();
            }
            // The grade label shows the rebate times ten as a 折 figure, so a rebate of 0.85
            // appears as 8.5.
            if (null != mGrade) {
                mTvGrade.setText(mGrade.getGradeName() + "（" + Tools.subZeroAndDot(String.valueOf(mGrade.getRebate() * 10)) + "折）");
                mTvGrade.setVisibility(View.VISIBLE);
            } else {
                mTvGrade.setVisibility(View.GONE);
            }
            // This runs after mSum and mCount are final, since every fee and discount is derived
            // from them.
            setShowPrice();
            if (0 != mBusinessList.getNewCut()) {
                member_getNewMemberFlag();
            }
        }
    }

    /**
     * Refreshes the fee note and the payable label. With both fees nonzero the note reads
     * 含配送费…、打包费…; with one fee it shows only that fee, and with none the note is hidden.
     */
    private void setShowPrice() {
        setCarryPrice();
        setPackPrice();
        String ps = "";
        if (0 != mCarryPrice) {
            ps = "配送费￥" + Tools.get2decimal(mCarryPrice);
        }
        String db = "";
        if (0 != mPackPrice) {
            db = "打包费￥" + Tools.get2decimal(mPackPrice);
        }
        if (StringUtil.isEmpty(ps) && StringUtil.isEmpty(db)) {
            mTvPsprice.setVisibility(View.GONE);
        } else {
            mTvPsprice.setVisibility(View.VISIBLE);
            // The 、 separator is added only when both parts are non-empty.
            mTvPsprice.setText("(含" + (StringUtil.isEmpty(ps) || StringUtil.isEmpty(db) ? ps : ps + "、") + db + ")");
        }
        mTvZfprice.setText("待支付 ￥" + Tools.get2decimal(getPayPrice()));
    }

    /**
     * The delivery fee applies only to delivering businesses whose goods subtotal mSum is below
     * the carryFree threshold. The comparison uses mSum before the grade rebate.
     */
    private void setCarryPrice() {
        // 1 配送
        if (1 == mBusinessList.getIsCarry() && mSum < mBusinessList.getCarryFree()) {
            mCarryPrice = mBusinessList.getCarryPrice();
        } else {
            mCarryPrice = 0;
        }
    }

    /**
     * The pack fee is charged when the business offers packing and either it delivers or the
     * customer ticked the checkbox. The fee is per unit times mCount.
     */
    private void setPackPrice() {
        // 1 是
        if (1 == mBusinessList.getIsPack() && (1 == mBusinessList.getIsCarry() || mChkDb.isChecked())) {
            // 1 配送
            mPackPrice = mCount * mBusinessList.getPackPrice();
        } else {
            mPackPrice = 0;
        }
    }

    /**
     * Computes the amount to pay and, as a side effect, updates the full-cut label and the
     * discount row visibility. Order: goods times rebate, plus fees, minus the full-cut tier
     * reached, minus the new-user cut, minus the coupon, floored at 0. Example: mSum 50, rebate
     * 0.9, delivery 5, pack 3 gives 53. Tiers 30/5 and 50/10 then give 43, a new-user cut of 3 and
     * a coupon of 2 give 38.
     */
    private double getPayPrice() {
        setCarryPrice();
        setPackPrice();
        // The rebate applies only to the goods; delivery and pack fees are added at full price.
        double price = mSum * (null == mGrade ? 1 : mGrade.getRebate()) + mCarryPrice + mPackPrice;
        List<BusinessListBean.BusinessList.LimitFullCut> limitFullCuts = mBusinessList.getLimitFullCut();
        // Full-cut tiers are skipped entirely when the first tier's threshold is 0, and the label
        // is then left as it was.
        if (null != limitFullCuts && !limitFullCuts.isEmpty() && 0 != limitFullCuts.get(0).getPrice()) {
            boolean isJian = false;
            // Scanning from the last tier, the first tier whose threshold the running price meets
            // is applied and the scan stops, so only one tier ever applies. With tiers ordered by
            // ascending threshold, this is the largest tier reached.
            for (int i = limitFullCuts.size() - 1; i >= 0; i--) {
                BusinessListBean.BusinessList.LimitFullCut limitFullCut = limitFullCuts.get(i);
                if (price >= limitFullCut.getPrice()) {
                    price -= limitFullCut.getSale();
                    mTvJian.setText("满" + limitFullCut.getPrice() + "减" + limitFullCut.getSale());
                    mTvJian.setVisibility(View.VISIBLE);
                    isJian = true;
                    break;
                }
            }
            if (!isJian) {
                mTvJian.setVisibility(View.GONE);
            }
            setRlJianVisi();
        }
        double newCut = 0;
        if (1 == mNewFlag) {
            newCut = mBusinessList.getNewCut();
        }
        // Both remaining discounts are subtracted after the full-cut test, so they never change
        // which tier qualifies.
        price = price - newCut - (null == mCoupon ? 0 : mCoupon.getRebate());
        // The clamp keeps large coupons or cuts from producing a negative charge.
        if(price < 0){
            price = 0;
        }
        return price;
    }

    /**
     * The discount row shows when any of the full-cut, new-user or grade labels is visible, and
     * hides when all three are gone.
     */
    private void setRlJianVisi() {
        mRJian.setVisibility(View.GONE == mTvJian.getVisibility() && View.GONE == mTvShou.getVisibility()
                && View.GONE == mTvGrade.getVisibility() ? View.GONE : View.VISIBLE);
    }

    /**
     * The cash option appears only for a positive cash balance, and the label shows that balance.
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
     * The points option appears only for a positive points balance. Points convert at 100 per
     * yuan, so 250 points show as ¥2.50; the same rate is used in the confirm check and the
     * deduction.
     */
    private void setPointsBag() {
        if (LoginDP.getLogin().getPointsBag() <= 0) {
            setJfVisiOrGone(false);
        } else {
            setJfVisiOrGone(true);
            mTvJf.setText(LoginDP.getLogin().getPointsBag() + "积分(￥" + Tools.get2decimal((double) LoginDP.getLogin().getPointsBag() / 100) + ")");
            // The top padding of 10 or 47 dp depends on the cash row above, so this must run after
            // setCashBag.
            if (View.GONE == mTvYue.getVisibility()) {
                mTvJf.setPadding(0, DensityUtil.dip2px(mContext, 10), 0, 0);
            } else if (View.VISIBLE == mTvYue.getVisibility()) {
                mTvJf.setPadding(0, DensityUtil.dip2px(mContext, 47), 0, 0);
            }
        }
    }

    private void setYueVisiOrGone(boolean isVisi) {
        mRbYue.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mTvYue.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mVLine.setVisibility(isVisi ? View.VISIBLE : View.GONE);
    }

    private void setJfVisiOrGone(boolean isVisi) {
        mRbJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mTvJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
        mVLineJf.setVisibility(isVisi ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests an address with an empty addressId. A code-0 response fills mAddress and the
     * address views; any other code or a network error leaves the hint showing.
     */
    private void address_get() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("addressId", "");
            showLoadingDialog();
            Xutils.post("https://user.ordermeal.example/api/address/get?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    // Response code 9999 sends the user to log in again before any other parsing,
                    // the same as in the other requests here.
                    if (null != baseResponse && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        GetAddressBean parseBean = GsonTools.parseJsonToBean(result, GetAddressBean.class);
                        if (null != parseBean && "0".equals(parseBean.getCode())) {
                            mAddress = parseBean.getResult();
                            setData();
                        } else {
                            mTvRemindAddress.setVisibility(View.VISIBLE);
                            mLlAddressContent.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    mTvRemindAddress.setVisibility(View.VISIBLE);
                    mLlAddressContent.setVisibility(View.GONE);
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

    /**
     * Asks the server whether this member is new to this business. On code 0 it stores the flag,
     * shows or hides the new-user label, and recomputes the price. If the request fails the flag
     * stays 0 and no new-user cut is applied.
     */
    private void member_getNewMemberFlag() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("businessId", mBusinessList.getId());
            showLoadingDialog();
            Xutils.get("https://user.ordermeal.example/api/member/getNewMemberFlag?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (null != baseResponse && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        NewMemberBean parseBean = GsonTools.parseJsonToBean(result, NewMemberBean.class);
                        if (null != parseBean && "0".equals(parseBean.getCode())) {
                            mNewFlag = parseBean.getNew_flag();
                            if (1 == mNewFlag && 0 != mBusinessList.getNewCut()) {
                                mTvShou.setText("新用户立减" + mBusinessList.getNewCut() + "元");
                                mTvShou.setVisibility(View.VISIBLE);
                            } else {
                                mTvShou.setVisibility(View.GONE);
                            }
                            setRlJianVisi();
                            // setShowPrice runs after mNewFlag is stored, because getPayPrice
                            // reads the flag to decide the cut.
                            setShowPrice();
                        } else {
                            ToastUtil.showToast(mContext, null == parseBean ? "" : parseBean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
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

    /**
     * Copies mAddress into the address card and swaps the hint for it. mAddress must be non-null
     * here.
     */
    private void setData() {
        mTvName.setText(StringUtil.getContent(mAddress.getLinkMan()));
        mTvPhone.setText(StringUtil.getContent(mAddress.getLinkMobile()));
        mTvAddress.setText("收货地址：" + Tools.getAddressProvice(mAddress)
                + StringUtil.getContent(mAddress.getAddressDetail()));
        mTvRemindAddress.setVisibility(View.GONE);
        mLlAddressContent.setVisibility(View.VISIBLE);
    }

    /**
     * Lists R.array.time and records the tapped index. The button labelled 取消 only dismisses the
     * dialog and keeps the previous choice.
     */
    private void showTimeDialog() {
        final String[] items = getResources().getStringArray(R.array.time);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择到店时间");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index, not the text, is kept, because order_add sends mTimeInt[mTime].
                mTime = which;
                mTvTime.setText(items[which]);
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();
    }

    /**
     * Asks for confirmation, then routes by the checked radio button. The price is recomputed with
     * getPayPrice at confirm time, so any change made while the dialog was open is included.
     * Balance and points are checked locally before order_add is called.
     */
    private void showRemindDialog() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("是否确认提交？");
            builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // payType: 0 积分, 1 支付宝, 2 微信, 4 余额
                    switch (mRgPay.getCheckedRadioButtonId()) {
                        // WeChat and Alipay are not checked against any balance; their payment
                        // happens after the order exists.
                        case R.id.activity_affirm_pay_rb_wx:
                            order_add(PayType.WX, getPayPrice());
                            break;
                        case R.id.activity_affirm_pay_rb_zfb:
                            order_add(PayType.ZFB, getPayPrice());
                            break;
                        case R.id.activity_affirm_pay_rb_jf:
                            // A payment of 4.80 needs 480 points, so a 500-point balance passes
                            // and 400 shows the shortage toast.
                            if (LoginDP.getLogin().getPointsBag() - getPayPrice() * 100 >= 0) {
                                order_add(PayType.JF, getPayPrice());
                            } else {
                                ToastUtil.showToast(mContext, "积分不足，请充值");
                            }
                            break;
                        case R.id.activity_affirm_pay_rb_yue:
                            // Cash must cover the full price; a shortfall shows a toast and no
                            // order is created.
                            if (LoginDP.getLogin().getCashBag() - getPayPrice() >= 0) {
                                order_add(PayType.YUE, getPayPrice());
                            } else {
                                ToastUtil.showToast(mContext, "余额不足，请充值");
                            }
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
     * Builds the order/add form from the cart, fees, coupon and pay type, and posts it. On code 0
     * it stores mOrder and continues by pay type: WeChat and Alipay request a payment package from
     * the server, while cash and points are deducted locally and go straight to toPayOk.
     */
    private void order_add(final int payType, final double orderPrice) {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("businessId", mBusinessList.getId());
            map.put("appType", "0");
            map.put("orderType", "0");
            map.put("remark", StringUtil.getContent(mRemark));
            // 1 配送
            if (1 == mBusinessList.getIsCarry()) {
                // Delivery orders send the address id, which submit guarantees is set. Pickup
                // orders send the time offset instead.
                map.put("addressId", mAddress.getId());
            } else {
                map.put("leftTime", "" + mTimeInt[mTime]);
            }
            if (null != mCoupon) {
                map.put("couponId", mCoupon.getId());
            }
            // For points payment, the amount goes in orderPoints and orderPrice is 0. Every other
            // type sends the amount as orderPrice and 0 points.
            map.put("orderPoints", PayType.JF == payType ? String.valueOf(orderPrice) : "0");
            map.put("orderPrice",
                    PayType.JF == payType ? "0" : String.valueOf(orderPrice));
            map.put("payType", String.valueOf(payType));
            map.put("isCarry", "" + mBusinessList.getIsCarry());
            // 1 配送
            double carryPrice = 0;
            // The delivery fee is recomputed with the same rule as setCarryPrice, rather than read
            // from mCarryPrice.
            if (1 == mBusinessList.getIsCarry() && mSum < mBusinessList.getCarryFree()) {
                carryPrice = mBusinessList.getCarryPrice();
            }
            map.put("carryPrice", "" + carryPrice);
            // packNum and packPrice are sent only under the same condition that makes setPackPrice
            // charge the fee.
            if (1 == mBusinessList.getIsPack() && (1 == mBusinessList.getIsCarry() || mChkDb.isChecked())) {
                map.put("packNum", "" + mCount);
                map.put("packPrice", "" + mPackPrice);
            }
            // Each line's id, quantity and unit price are appended with a trailing comma, giving
            // three parallel lists in cart order. Each default attribute value is also recorded as
            // an attribute id and value id pair for productAttrJson.
            List<ProductAttrUp> productAttrUpList = new ArrayList<ProductAttrUp>();
            String productIdArray = "";
            String productQtyArray = "";
            String productPriceArray = "";
            for (ProductBean.Product product : mShopList) {
                productIdArray += product.getId() + ",";
                productQtyArray += product.getNumber() + ",";
                double price = 0;
                if (1 == product.getIsSales()) {
                    price = product.getSpecialPrice();
                } else {
                    price = product.getProductPrice();
                }
                if (null != product.getProductAttrList() && !product.getProductAttrList().isEmpty()) {
                    for (ProductBean.Product.ProductAttr productAttr : product.getProductAttrList()) {
                        List<ProductBean.Product.ProductAttr.ProductAttrValue> productAttrValues = productAttr.getProductAttrValueList();
                        // Every default value found is added to the line price and recorded; this
                        // loop has no break.
                        for (ProductBean.Product.ProductAttr.ProductAttrValue productAttrValue : productAttrValues) {
                            if (1 == productAttrValue.getIsDefault()) {
                                price += productAttrValue.getPrice();
                                ProductAttrUp productAttrUp = new ProductAttrUp();
                                productAttrUp.setAttrId(productAttr.getId());
                                productAttrUp.setAttrValueId(productAttrValue.getId());
                                productAttrUpList.add(productAttrUp);
                            }
                        }
                    }
                }
                productPriceArray += price + ",";
            }
            // Each list has its final comma removed. The length check keeps an empty cart from
            // calling substring with -1, and in that case the key is simply omitted.
            if (productIdArray.length() > 0) {
                map.put("productIdArray", productIdArray.substring(0, productIdArray.length() - 1));
            }
            if (productQtyArray.length() > 0) {
                map.put("productQtyArray", productQtyArray.substring(0, productQtyArray.length() - 1));
            }
            if (productPriceArray.length() > 0) {
                map.put("productPriceArray",
                        productPriceArray.substring(0, productPriceArray.length() - 1));
            }
            if (null != productAttrUpList && !productAttrUpList.isEmpty()) {
                map.put("productAttrJson", GsonTools.createGsonString(productAttrUpList));
            }
            showLoadingDialog();
            Xutils.post("https://user.ordermeal.example/api/order/add?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (null != baseResponse && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        OrderPayBean parseBean = GsonTools.parseJsonToBean(result, OrderPayBean.class);
                        if (null != parseBean && "0".equals(parseBean.getCode())) {
                            mOrder = parseBean.getResult();
                            // Only the WeChat and Alipay branches need mOrder for a further
                            // request; the balance branches use it only for PayOkActivity.
                            switch (payType) {
                                case PayType.WX:
                                    pay_wxpackage();
                                    break;
                                case PayType.ZFB:
                                    pay_aliauth();
                                    break;
                                case PayType.YUE:
                                    // Deducting the cash locally keeps the balance shown elsewhere
                                    // in sync without a refetch.
                                    LoginDP.getLogin().setCashBag(LoginDP.getLogin().getCashBag() - orderPrice);
                                    toPayOk();
                                    break;
                                case PayType.JF:
                                    // Math.round corrects floating error before the int cast. For
                                    // example, 4.8 * 100 can come out as 479.999…, and rounding
                                    // turns it into 480 points rather than truncating to 479.
                                    LoginDP.getLogin().setPointsBag(LoginDP.getLogin().getPointsBag() - (int) Math.round(orderPrice * 100));
                                    toPayOk();
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            ToastUtil.showToast(mContext, null == parseBean ? "" : parseBean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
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

    /**
     * 必须异步调用
     *
     * @param bean
     */
    public void toZfbAuth(final AliauthBean.Aliauth bean) {
        // authV2 blocks, so it runs on a new thread and its result map is posted to mHandler for
        // handling on the main thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(SubmitOrderActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(bean.getAuthInfo(), true);

                // SDK_AUTH_FLAG tells mHandler to read msg.obj as an auth result, not a pay
                // result.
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
     * Message codes that route the two Alipay SDK results inside mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    /**
     * Created on the main thread as a field initializer, so its handleMessage runs there. This
     * lets the SDK worker threads update the UI and start activities through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A pay result with status 9000 completes the flow through toPayOk; any other
                // status only shows a failure toast, and the order already created stays as it is.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toPayOk();
                    } else {
                        ToastUtil.showToast(mContext, "支付失败");
                    }
                    break;
                }
                // A successful auth continues the Alipay chain with pay_alipackage, which uses
                // mOrder's id set earlier by order_add.
                case SDK_AUTH_FLAG: {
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
     * Runs the blocking payV2 call off the main thread and posts its result map to mHandler under
     * SDK_PAY_FLAG.
     */
    public void toZfbPay(final ZfbPayBean.ZfbPay bean) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(SubmitOrderActivity.this);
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
     * First Alipay step after the order exists: fetches auth info for the session, then hands it
     * to toZfbAuth.
     */
    private void pay_aliauth() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            showLoadingDialog();
            Xutils.get("https://user.ordermeal.example/api/pay/aliauth?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (null != baseResponse && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        AliauthBean parseBean = GsonTools.parseJsonToBean(result, AliauthBean.class);
                        if (null != parseBean && "0".equals(parseBean.getCode())) {
                            // Auth runs before the pay package is requested, and the package
                            // request happens only in mHandler after auth succeeds.
                            toZfbAuth(parseBean.getResult());
                        } else {
                            ToastUtil.showToast(mContext, null == parseBean ? "" : parseBean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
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

    /**
     * Fetches the Alipay order string for mOrder and passes it to toZfbPay. mOrder must already be
     * set by order_add.
     */
    private void pay_alipackage() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            // The order id links the payment package to the order just created.
            map.put("orderId", mOrder.getId());
            showLoadingDialog();
            Xutils.get("https://user.ordermeal.example/api/pay/alipackage?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (null != baseResponse && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        ZfbPayBean parseBean = GsonTools.parseJsonToBean(result, ZfbPayBean.class);
                        if (null != parseBean && "0".equals(parseBean.getCode())) {
                            toZfbPay(parseBean.getResult());
                        } else {
                            ToastUtil.showToast(mContext, null == parseBean ? "" : parseBean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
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

    /**
     * Fetches WeChat prepay fields for mOrder and passes them to toWxPay.
     */
    private void pay_wxpackage() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("orderId", mOrder.getId());
            showLoadingDialog();
            Xutils.get("https://user.ordermeal.example/api/pay/wxpackage?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    closeLoadingDialog();
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (null != baseResponse && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                    } else {
                        WxPayBean parseBean = GsonTools.parseJsonToBean(result, WxPayBean.class);
                        if (null != parseBean && "0".equals(parseBean.getCode())) {
                            toWxPay(parseBean.getResult());
                        } else {
                            ToastUtil.showToast(mContext, null == parseBean ? "" : parseBean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    closeLoadingDialog();
                    ToastUtil.showToast(mContext, "操作失败，请重试" + StringUtil.getContent(ex.getMessage()));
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

    /**
     * Returns false and shows a toast when WeChat is not installed, so toWxPay sends nothing. Only
     * installation is checked, despite the name.
     */
    public boolean isWXAppInstalledAndSupported() {
        boolean sIsWXAppInstalledAndSupported = mIWXAPI.isWXAppInstalled();
        if (!sIsWXAppInstalledAndSupported) {
            ToastUtil.showToast(mContext, "请先安装微信客户端~");
        }

        return sIsWXAppInstalledAndSupported;
    }

    /**
     * Builds a PayReq from the fixed app and partner ids plus the server's prepay fields, and
     * sends it through mIWXAPI. The outcome arrives later through WXPayEntryActivity.payState,
     * which onResume reads.
     */
    private void toWxPay(WxPayBean.WxPay wxPay) {
        if (isWXAppInstalledAndSupported()) {
            req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
            req.prepayId = wxPay.getPrepayId();
            req.packageValue = wxPay.getPackageVale();
            req.nonceStr = wxPay.getNonceStr();
            req.timeStamp = wxPay.getTimeStamp();
            req.sign = wxPay.getSign();
            mIWXAPI.sendReq(req);
        }
    }

    /**
     * setResult(RESULT_OK) runs before finish so the activity that started this screen receives
     * OK.
     */
    private void toPayOk() {
        setResult(RESULT_OK);
        startActivity(new Intent(mContext, PayOkActivity.class).putExtra("Order", mOrder));
        finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_submit_order_tv_submit:
                submit();
                break;
            case R.id.activity_submit_order_tv_time:
                showTimeDialog();
                break;
            case R.id.activity_submit_order_ll_address:
                toActivityForResult(AddressActivity.class, RequestCodeCofig.REQUESTCODE_ADDRESS);
                break;
            case R.id.activity_submit_order_ll_coupon:
                startActivityForResult(new Intent(mContext, CouponActivity.class).putExtra("BusinessId",
                        mBusinessList.getId()), RequestCodeCofig.REQUESTCODE_COUPON);
                break;

            default:
                break;
        }
    }

    /**
     * Delivery orders need an address before confirmation. Pickup orders go straight to the dialog
     * with the current time choice.
     */
    private void submit() {
        // 1 配送
        if (1 == mBusinessList.getIsCarry() && null == mAddress) {
            ToastUtil.showToast(mContext, "请选择收货地址");
        } else {
            showRemindDialog();
        }
    }

    /**
     * Handles the address, coupon and remark screens. Results other than RESULT_OK are ignored, so
     * cancelling a picker keeps the previous value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case RequestCodeCofig.REQUESTCODE_ADDRESS:
                    // A missing Address extra leaves the current address untouched.
                    if (null != data && null != data.getSerializableExtra("Address")) {
                        mAddress = (AddressBean.Address) data.getSerializableExtra("Address");
                        setData();
                    }
                    break;
                case RequestCodeCofig.REQUESTCODE_COUPON:
                    if (null != data) {
                        // IsCoupon true with a coupon applies it, while IsCoupon false clears any
                        // coupon. Both paths refresh the price, since the coupon is the last
                        // discount in getPayPrice.
                        if (data.getBooleanExtra("IsCoupon", false)) {
                            if (null != data.getSerializableExtra("Coupon")) {
                                mCoupon = (CouponBean.Coupon) data.getSerializableExtra("Coupon");
                                mTvCoupon.setText("抵扣" + Tools.get2decimal(mCoupon.getRebate()) + "元");
                                setShowPrice();
                            }
                        } else {
                            mCoupon = null;
                            mTvCoupon.setText("");
                            setShowPrice();
                        }
                    }
                    break;
                // 备注信息
                case RequestCodeCofig.REQUESTCODE_REMARK:
                    // The remark is stored as returned, even if empty, and sent with the next
                    // order_add.
                    if (null != data) {
                        mRemark = data.getStringExtra("Remark");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Both branches end in setShowPrice, and getPayPrice inside it recomputes mPackPrice from the
     * checkbox state. The displayed total therefore always follows the checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPackPrice = mCount * mBusinessList.getPackPrice();
            setShowPrice();
        } else {
            mPackPrice = 0;
            setShowPrice();
        }
    }

    /**
     * Picks up the WeChat result when the user returns from the WeChat app. A payState of 0
     * completes the order; any value other than the reset value shows a failure toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (0 == WXPayEntryActivity.payState) {
            toPayOk();
        } else if (-2000 != WXPayEntryActivity.payState) {
            ToastUtil.showToast(mContext, "支付失败");
        }
        // Resetting the shared static after each check makes each WeChat result act only once, so
        // later resumes do nothing.
        WXPayEntryActivity.payState = -2000;
    }

}
