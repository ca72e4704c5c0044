/*
 * Runs one business's ordering screen: a catalog list on the left picks the product list on the
 * right, and quantity changes from the product adapter, the cart list and the attribute pop-up are
 * gathered into a cart whose count and total drive the bottom bar and checkout. Every request
 * posts a parameter map through Xutils, treats code "9999" as a forced re-login and "0" as
 * success, and most hand the parsed bean to mHandler under a what code so that screen updates
 * happen in one place. Quantities live on the Product objects held in the per-catalog cache mMap,
 * in mMapProduct and in the cart list, and are kept in step by product id before updateCatalog and
 * setPrice recompute badges and totals. Two more tabs show the business details and a paged video
 * list. An order-queue area near the top is reloaded on every resume and after an order detail or
 * cancel returns.
 */
package com.callaza.ordermeal.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.CatalogAdapter;
import com.callaza.ordermeal.adapter.ProductAdapter;
import com.callaza.ordermeal.adapter.ShopAdapter;
import com.callaza.ordermeal.adapter.VedioListAdapter;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.BusinessBean;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.bean.BusinessListBean.BusinessList;
import com.callaza.ordermeal.bean.BusinessListBean.BusinessList.LimitFullCut;
import com.callaza.ordermeal.bean.CatalogBean;
import com.callaza.ordermeal.bean.CouponBean;
import com.callaza.ordermeal.bean.CouponBean.Coupon;
import com.callaza.ordermeal.bean.GradeBean;
import com.callaza.ordermeal.bean.GradeBean.Grade;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.bean.OrderQueueCounts;
import com.callaza.ordermeal.bean.OrderQueueNoArrayBean;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.bean.ProductBean.Product;
import com.callaza.ordermeal.bean.ProductBean.Product.ProductAttr;
import com.callaza.ordermeal.bean.ProductDetailBean;
import com.callaza.ordermeal.bean.VedioListBean;
import com.callaza.ordermeal.bean.VedioListBean.VedioList;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.DoubleUtil;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.util.listener.OnAddDelListener;
import com.callaza.ordermeal.util.listener.OnGgListener;
import com.callaza.ordermeal.util.listener.ShopToDetailListener;
import com.callaza.ordermeal.widget.BlockPop;
import com.callaza.ordermeal.widget.GgPop;
import com.callaza.ordermeal.widget.TipView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltero.annotation.view.ViewInject;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.NetworkUtil;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * The activity implements the retry, add/remove, cart-to-detail, item-click and Gg callbacks
 * itself, so the adapters and pop-ups it creates call straight back into methods of this class;
 * the layout hook, loading dialog, title bar, re-login and the int-action failure view are
 * inherited from BaseActivity.
 */
public class GoodsListActivity extends BaseActivity implements OnRetryListener, OnAddDelListener,
        ShopToDetailListener, AdapterView.OnItemClickListener, OnGgListener
{
    /**
     * Refreshable list inside mPtrlvVedio, fetched once in initPrlvView; it stays null until the
     * video tab is opened for the first time.
     */
    private ListView mListView;
    /**
     * Transparent full-window layer that createAnimLayout adds on top of the decor view; flying
     * product icons are placed here and all are removed together once no fly animation is running.
     */
    private FrameLayout animation_viewGroup;
    private TextView mTvCouponPrice, mTvCouponTitle, mTvCouponDes;
    private View mCouponView;
    /**
     * Business being shown. It comes from the "BusinessList" extra or is replaced by business_get;
     * when only "BusinessId" was passed it stays null until that request succeeds, which is why
     * every request map falls back to mBusinessId.
     */
    private BusinessList mBusinessList;
    private CatalogAdapter mCatalogAdapter;
    private ShopAdapter shopAdapter;
    private ProductAdapter mProductAdapter;
    private VedioListAdapter mVedioListAdapter;
    private BlockPop mBlockPop;
    private GgPop mGgPop;
    /**
     * Business id from the "BusinessId" extra, used only while mBusinessList is null.
     */
    private String mBusinessId;

    /**
     * Product details from product_get, keyed by product id; showGg uses it to skip a repeat
     * request, and delAll zeroes the quantity of every cached entry that matches a listed product.
     */
    private Map<String, ProductBean.Product> mMapProduct;
    /**
     * Product rows per catalog id, filled by setProductData; switching catalogs reads it instead
     * of requesting again, and updateCatalog, onUpdateDetailList, onRemovePriduct and delAll walk
     * it to sync quantities by id.
     */
    private Map<String, List<Product>> mMap;
    // 选中的目录项
    private int mClickItem;
    /**
     * Scratch reference reused by several loops to hold the cached rows of the catalog being
     * visited; it carries no state between calls.
     */
    private List<ProductBean.Product> shopProductsAll;
    /**
     * Number of fly animations started but not yet ended; when it drops back to 0 the animation
     * layer is cleared.
     */
    private int number = 0;
    /**
     * Marks that the animation layer is due to be emptied; doAnim and the handler's what 2 reset
     * it after calling removeAllViews.
     */
    private boolean isClean = false;

    @ViewInject(id = R.id.toolBar)
    private LinearLayout mLlToolBar; // 底部工具
    @ViewInject(click = "onClick", id = R.id.activity_goods_list_ll_dc)
    private LinearLayout mLlDc;
    @ViewInject(click = "onClick", id = R.id.activity_goods_list_ll_sj)
    private LinearLayout mLlSj;
    @ViewInject(click = "onClick", id = R.id.activity_goods_list_ll_vedio_list_top)
    private LinearLayout mLlVedioListTop;
    @ViewInject(id = R.id.shoppingNum)
    private TextView shoppingNum;
    @ViewInject(click = "onClick", id = R.id.shopping_cart)
    private ImageView shopping_cart;
    @ViewInject(id = R.id.defaultText)
    private TextView defaultText;
    @ViewInject(click = "onClick", id = R.id.activity_good_list_tv_delall)
    private TextView mTvDelAll;
    @ViewInject(click = "onClick", id = R.id.bg_layout)
    private View bg_layout;
    @ViewInject(id = R.id.cardLayout)
    private FrameLayout cardLayout;
    @ViewInject(id = R.id.cardShopLayout)
    private LinearLayout cardShopLayout;

    @ViewInject(id = R.id.activity_goods_list_ll_level)
    private LinearLayout mLlLevel; // 等级
    @ViewInject(id = R.id.activity_goods_list_tv_level)
    private TextView mTvLevel; // 等级
    @ViewInject(id = R.id.activity_goods_list_v_level)
    private View mVLevel; // 等级
    @ViewInject(id = R.id.activity_goods_list_lv_left)
    private ListView mLvLeft; // 目录
    @ViewInject(click = "onClick", id = R.id.activity_goods_list_tv_address)
    private TextView mTvAddress; // 地址

    @ViewInject(id = R.id.activity_goods_list_lv_right)
    private ListView mLvRight; // 商品
    @ViewInject(id = R.id.activity_goods_list_tv_time)
    private TextView mTvTime; // 时间

    @ViewInject(id = R.id.activity_goods_list_tv_ps)
    private TextView mTvPs;
    @ViewInject(id = R.id.activity_goods_list_tv_qs)
    private TextView mTvQs; // 配送 起送

    @ViewInject(id = R.id.shopproductListView)
    private ListView mLvShop; // 购物清单
    @ViewInject(id = R.id.activity_goods_list_tv_ling)
    private TextView mTvLing; // 零
    @ViewInject(id = R.id.activity_goods_list_tv_jian)
    private TextView mTvJian; // 减
    @ViewInject(id = R.id.activity_goods_list_tv_shou)
    private TextView mTvShou; // 首

    @ViewInject(click = "onClick", id = R.id.activity_goods_list_tv_phone)
    private TextView mTvPhone; // 电话

    @ViewInject(click = "onClick", id = R.id.activity_goods_list_tv_submit)
    private TextView mTvSubmit;
    @ViewInject(id = R.id.activity_goods_list_tv_sum)
    private TextView mTvSum;

    @ViewInject(click = "onClick", id = R.id.activity_goods_list_ll_qdh)
    private LinearLayout mLlQdh; // 取单号
    @ViewInject(id = R.id.activity_goods_list_tv_qdh)
    private TextView mTvQdh; // 取单号

    @ViewInject(id = R.id.activity_goods_list_tv_dhrs)
    private TextView mTvDhrs; // 等候人数

    @ViewInject(id = R.id.activity_goods_list_ll_list)
    private LinearLayout mLlList; // 点菜
    @ViewInject(id = R.id.activity_goods_list_v_dc)
    private View mVDc;
    @ViewInject(id = R.id.activity_goods_list_ll_sj_detail)
    private LinearLayout mLlSjDetail; // 商家
    @ViewInject(id = R.id.activity_goods_list_v_sj)
    private View mVSj;
    @ViewInject(id = R.id.activity_goods_list_ll_vedio_list)
    private LinearLayout mLlVedioList; // 视频
    @ViewInject(id = R.id.activity_goods_list_v_vedio_list)
    private View mVVedio;

    @ViewInject(id = R.id.activity_goods_list_ptrlv_vedio_list)
    private PullToRefreshListView mPtrlvVedio;
    @ViewInject(id = R.id.activity_goods_list_tipview_vedio_list)
    private TipView mTipViewVedio;
    /**
     * Page of the video list being requested, starting at 1; load-more increments it and an empty
     * load-more rolls it back.
     */
    private int mPageVedio = 1;
    /**
     * True for a reload from page 1, which replaces the video rows; false for load-more, which
     * appends.
     */
    private boolean mIsRefresh = true;// 下拉刷新与上拉加载
    /**
     * 是否存在过内容View
     */
    private boolean mIsNoFirstVedio = false;

    /**
     * Created on the main thread when the activity is built, so every branch below runs on the UI
     * thread: 0 catalogs, 1 products for the catalog id in msg.obj, 2 clear the animation layer, 3
     * orders, 4 coupons, 5 videos, 6 member grades.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Only when the catalog list actually has rows is the first catalog
                    // auto-selected; the 300 ms delay lets the ListView lay out its rows first,
                    // because setItemClick colours existing child views and finds none before
                    // layout.
                    if (setCatalogData((CatalogBean) msg.getData().get(
                            "CatalogBean"))) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLvLeft.setSelection(0);
                                        setItemClickAndGetData(0);
                                    }
                                });
                            }
                        }, 300);
                    }
                    break;
                case 1:
                    // msg.obj carries the catalog id captured by product_list, so the rows are
                    // cached under the catalog that was requested even if the user has since
                    // clicked another one.
                    setProductData((String) msg.obj,
                            (ProductBean) msg.getData().get("ProductBean"));
                    break;
                case 2:
                    // 移除动画层
                    try {
                        // Reached when the last fly animation ends; the icons it left behind are
                        // dropped and isClean goes back to false so the next tap animates without
                        // clearing first.
                        animation_viewGroup.removeAllViews();
                    } catch (Exception e) {
                    }
                    isClean = false;
                    break;
                case 3:
                    setTab0Data((OrderBean) msg.getData().get("OrderBean"));
                    break;
                case 4:
                    setCouponData((CouponBean) msg.getData().get("CouponBean"));
                    break;
                case 5:
                    setVedioData((VedioListBean) msg.getData().get(
                            "VedioListBean"));
                    break;
                case 6:
                    showTopGrade((GradeBean) msg.getData().get("GradeBean"));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getMiddleLayoutId()
    {
        return R.layout.activity_goods_list;
    }

    /**
     * Order matters: the adapters, the animation layer and the coupon header must exist before the
     * requests that fill them return, and initShoppingCart must run before setMidVisi(0) because
     * setBomVisi calls setPrice, which iterates the cart adapter.
     */
    @Override
    protected void initComponent()
    {
        // Without a login the screen is closed at once and nothing below is set up or requested.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        }
        else {
            setOnRetryListener(this);
            mIsNoFirstVedio = false; // 是否存在过内容View
            mMap = new HashMap<String, List<Product>>();
            mMapProduct = new HashMap<String, Product>();
            mBusinessList = (BusinessList) getIntent().getSerializableExtra(
                    "BusinessList");
            if (mBusinessList != null) {
                // Renders whatever business data came with the Intent straight away; business_get
                // then refreshes it and renders again on success.
                setBusinessInfo();
            }
            mBusinessId = getIntent().getStringExtra("BusinessId");
            // Always called, even when a BusinessList was passed, so the header reflects the
            // server's current business record.
            business_get();
            gradeMember_list();
            animation_viewGroup = createAnimLayout();
            // The cart adapter is created empty; products enter it only through updateProduct.
            initShoppingCart();
            initLeftListView();
            // Builds the coupon header now so setCouponData can fill its text views when
            // coupon_notCollectList answers.
            initHeadView();
            initRightListView();
            setMidVisi(0);
            catalog_list();
            coupon_notCollectList();
        }
    }

    /**
     * 商家视频列表
     */
    private void businessVedio_list()
    {
        // Requests one page of videos, PAGE_SIZE rows, for this business; the page number comes
        // from mPageVedio as set by refreshRequestData or the load-more listener.
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", String.valueOf(mPageVedio));
        map.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
        map.put("businessId",
                mBusinessList != null ? mBusinessList.getId() : mBusinessId);

        showLoadingDialog();
        Xutils.post("https://api.ordermeal.example/api/businessVedio/list?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                        // Network failure hides the video list and shows the tip view with retry
                        // action 1, which onRetry maps to toRequestData.
                        callFailureAction("3333");
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        VedioListBean bean = GsonTools.parseJsonToBean(result,
                                VedioListBean.class);
                        // Success goes through what 5 to setVedioData; a "9999" code asks for
                        // login again and any other outcome shows the failure tip.
                        if (bean != null && "0".equals(bean.getCode())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("VedioListBean", bean);
                            Message msg = mHandler.obtainMessage();
                            msg.what = 5;
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }
                        else if (bean != null && "9999".equals(bean.getCode())) {
                            toLoginAgain(bean.getMsg()); // 重新登录
                        }
                        else {
                            callFailureAction("3333");
                        }
                    }
                });
    }

    /**
     * Shows or hides the bottom toolbar and cart icon. setPrice runs before the final hide because
     * it sets the count badge visible whenever the cart holds items, so on hidden tabs the badge
     * has to be hidden again afterwards.
     */
    private void setBomVisi(boolean visi)
    {
        mLlToolBar.setVisibility(visi ? View.VISIBLE : View.GONE);
        shopping_cart.setVisibility(visi ? View.VISIBLE : View.GONE);
        setPrice();
        if (!visi) {
            shoppingNum.setVisibility(View.GONE);
        }
    }

    /**
     * Failure view for the video tab only: hides the refresh list and shows mTipViewVedio with the
     * given tip text, wired back to this activity's onRetry with action 1.
     */
    protected void callFailureAction(String cnt)
    {
        mPtrlvVedio.setVisibility(View.GONE);
        mTipViewVedio.setVisibility(View.VISIBLE);
        mTipViewVedio.setOnRetryAction(1);
        mTipViewVedio.setOnRetryListener(GoodsListActivity.this);
        mTipViewVedio.setTip(cnt);
    }

    @Override
    protected void discallFailureAction()
    {
        // Besides the inherited behaviour, brings the video list back and hides its tip view; it
        // is also called from catalog and product paths, where this affects only the video tab's
        // views.
        super.discallFailureAction();
        mPtrlvVedio.setVisibility(View.VISIBLE);
        mTipViewVedio.setVisibility(View.GONE);
    }

    /** 优惠券头部布局 */
    private void initHeadView()
    {
        // Inflated once and detached; setCouponVisi adds it as a header of the product list only
        // for the first catalog while a coupon is waiting, and its right-hand button collects that
        // coupon.
        mCouponView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_coupon, null);
        mCouponView.findViewById(R.id.layout_coupon_tv_right)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        coupon_addCollect();
                    }
                });
        mTvCouponPrice = (TextView) mCouponView
                .findViewById(R.id.layout_coupon_tv_price);
        mTvCouponTitle = (TextView) mCouponView
                .findViewById(R.id.layout_coupon_tv_title);
        mTvCouponDes = (TextView) mCouponView
                .findViewById(R.id.layout_coupon_tv_des);
    }

    private void setMidVisi(int item)
    {
        // Switches the three tabs: 0 ordering, 1 business details, 2 videos. Only tab 0 keeps the
        // bottom toolbar and cart, so checkout and cart actions are reachable only while ordering.
        switch (item) {
            case 0:
                mLlList.setVisibility(View.VISIBLE); // 点菜
                mVDc.setVisibility(View.VISIBLE);
                mLlSjDetail.setVisibility(View.GONE); // 商家
                mVSj.setVisibility(View.GONE);
                mLlVedioList.setVisibility(View.GONE); // 视频
                mVVedio.setVisibility(View.GONE);

                setBomVisi(true);
                break;
            case 1:
                mLlList.setVisibility(View.GONE); // 点菜
                mVDc.setVisibility(View.GONE);
                mLlSjDetail.setVisibility(View.VISIBLE); // 商家
                mVSj.setVisibility(View.VISIBLE);
                mLlVedioList.setVisibility(View.GONE); // 视频
                mVVedio.setVisibility(View.GONE);

                setBomVisi(false);
                break;
            case 2:
                mLlList.setVisibility(View.GONE); // 点菜
                mVDc.setVisibility(View.GONE);
                mLlSjDetail.setVisibility(View.GONE); // 商家
                mVSj.setVisibility(View.GONE);
                mLlVedioList.setVisibility(View.VISIBLE); // 视频
                mVVedio.setVisibility(View.VISIBLE);

                setBomVisi(false);
                break;

            default:
                break;
        }
    }

    private void setBusinessInfo()
    {
        // The title falls back to getName when the business name is empty.
        String title = mBusinessList.getBusinessName();
        if (StringUtil.isEmpty(title)) {
            title = mBusinessList.getName();
        }
        setTitleBarTitle(title, true);

        // When isCarry is 1 the minimum order amount and the delivery fee with its free-delivery
        // threshold are shown; setPrice later hides each one once the cart total reaches it.
        if (1 == mBusinessList.getIsCarry()) {
            mTvQs.setText("(" + mBusinessList.getCarryLimit() + "元起送)");
            mTvPs.setText("配送费" + mBusinessList.getCarryPrice()
                    + "元(满" + mBusinessList.getCarryFree() + "免配送费)");
            mTvQs.setVisibility(View.VISIBLE);
            mTvPs.setVisibility(View.VISIBLE);
        }
        else {
            mTvQs.setVisibility(View.INVISIBLE);
            mTvPs.setVisibility(View.INVISIBLE);
        }
        // 暂停营业为0
        if (0 == mBusinessList.getIsBusiness()) {
            mTvSubmit.setBackgroundColor(getResources().getColor(R.color.gray)); // 去结算
        }
        else {
            // Open but outside its start and end hours also greys the checkout button; the same
            // check in onClick makes checkout return silently in that case.
            if (!Tools.isBusinessTime(mContext, mBusinessList.getStartTime(),
                    mBusinessList.getEndTime(), false))
            {
                mTvSubmit.setBackgroundColor(getResources().getColor(
                        R.color.gray)); // 去结算
            }
            else {
                // The transfer button in the title bar is added only while open and within hours,
                // and passes the whole business to AffirmPayActivity.
                if (1 == mBusinessList.getIsTransfer()) {
                    showTitleRightBtn("转账>>", new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            startActivity(new Intent(mContext,
                                    AffirmPayActivity.class).putExtra(
                                    "BusinessList", mBusinessList));
                        }
                    });
                }
                mTvSubmit.setBackgroundColor(getResources().getColor(
                        R.color.jiesuan)); // 去结算
            }
        }

        mTvAddress.setText(StringUtil.getContent(mBusinessList.getAddress()));
        mTvTime.setText("服务时间：" + StringUtil.getContent(mBusinessList.getStartTime())
                + " - " + StringUtil.getContent(mBusinessList.getEndTime()));
        if (!StringUtil.isEmpty(mBusinessList.getMobile())) {

            mTvPhone.setText(mBusinessList.getMobile());
            mTvPhone.setVisibility(View.VISIBLE);
        }
        else {
            mTvPhone.setVisibility(View.GONE);
        }
        // Each full-cut tier is appended as "满price减sale；". With tiers (30, 5) and (50, 10) the
        // string is "满30减5；满50减10；" and the substring below drops the trailing separator. A first
        // tier with price 0 hides the whole line.
        List<LimitFullCut> limitFullCutList = mBusinessList.getLimitFullCut();
        String jian = "";
        if (limitFullCutList != null && !limitFullCutList.isEmpty()
                && limitFullCutList.get(0).getPrice() != 0)
        {
            for (LimitFullCut limitFullCut : limitFullCutList) {
                jian += "满" + limitFullCut.getPrice() + "减"
                        + limitFullCut.getSale() + "；";
            }
            mTvJian.setText(jian.substring(0, jian.length() - 1)); // 减
            mTvJian.setVisibility(View.VISIBLE);
        }
        else {
            mTvJian.setVisibility(View.GONE);
        }
        // A non-zero NewCut adds the new-user discount line; 0 hides it.
        if (mBusinessList.getNewCut() != 0) {
            mTvShou.setText("新用户立减" + mBusinessList.getNewCut() + "元"); // 首单
            mTvShou.setVisibility(View.VISIBLE);
        }
        else {
            mTvShou.setVisibility(View.GONE);
        }
    }

    /** 商家详细数据 */
    private void business_get()
    {
        // Fetches the full business record. The reply is parsed first as BaseResponse only to
        // catch "9999", then again as BusinessBean for the data.
        Map<String, String> map = new HashMap<String, String>();
        map.put("businessId",
                mBusinessList != null ? mBusinessList.getId() : mBusinessId);

        showLoadingDialog();
        Xutils.post("https://api.ordermeal.example/api/business/get?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                        ToastUtil.showToast(
                                mContext,
                                "获取商户信息失败，请重试"
                                        + (ex == null ? ""
                                        : StringUtil.getContent(ex.getMessage())));
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        BaseResponse response = GsonTools.parseJsonToBean(result,
                                BaseResponse.class);
                        if (response != null
                                && "9999".equals(response.getCode())) {
                            toLoginAgain(response.getMsg()); // 重新登录
                        }
                        else {
                            BusinessBean bean = GsonTools.parseJsonToBean(result,
                                    BusinessBean.class);
                            if (bean != null
                                    && "0".equals(bean.getCode())) {
                                // The fetched record replaces mBusinessList, so every later
                                // request uses its id and setBusinessInfo repaints the header from
                                // it.
                                mBusinessList = bean.getResult();
                                setBusinessInfo();
                            }
                            else {
                                ToastUtil.showToast(mContext, bean == null ? "" : bean
                                        .getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 获取会员等级列表
     */
    private void gradeMember_list()
    {
        // Loads up to 100 grade memberships of the logged-in member in one page; showTopGrade
        // later picks the one for this business. Errors only close the dialog and leave the level
        // row as it is.
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionKey", LoginDP.getLogin().getSessionId());
        map.put("page", String.valueOf(1));
        map.put("rows", String.valueOf(100));

        showLoadingDialog();
        Xutils.post("https://api.ordermeal.example/api/gradeMember/list?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        BaseResponse response = GsonTools.parseJsonToBean(result,
                                BaseResponse.class);
                        if (response != null
                                && "9999".equals(response.getCode())) {
                            toLoginAgain(response.getMsg()); // 重新登录
                        }
                        else {
                            // Only a "0" code reaches showTopGrade through what 6; other codes are
                            // dropped without a message.
                            GradeBean bean = GsonTools.parseJsonToBean(result,
                                    GradeBean.class);
                            if (bean != null
                                    && "0".equals(bean.getCode())) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("GradeBean", bean);
                                Message msg = mHandler.obtainMessage();
                                msg.what = 6;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    /** 商品详情 */
    private void product_get(final String productId)
    {
        // Fetches one product with its attribute list, caches it in mMapProduct under the
        // requested id and opens the attribute pop-up with it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", productId);

        showLoadingDialog();
        Xutils.post("https://api.ordermeal.example/api/product/get?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                        ToastUtil.showToast(
                                mContext,
                                "获取商品数据失败，请重试"
                                        + (ex == null ? ""
                                        : StringUtil.getContent(ex.getMessage())));
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        ProductDetailBean bean = GsonTools.parseJsonToBean(result,
                                ProductDetailBean.class);
                        if (bean != null
                                && "0".equals(bean.getCode())) {

                            mMapProduct.put(productId, bean.getResult());
                            showAttrDialog(bean.getResult());
                        }
                        else {
                            ToastUtil.showToast(mContext, bean == null ? "" : bean
                                    .getMsg());
                        }
                    }
                });
    }

    private void showAttrDialog(final Product product)
    {
        // A product whose attribute list is null or empty is requested from the server instead of
        // opening the pop-up; product_get passes the fetched product back into this method.
        List<ProductAttr> attrs = product.getProductAttrList();
        if (attrs == null || attrs.isEmpty()) { // 无属性直接请求接口
            product_get(product.getId());
        }
        else {
            // The pop-up reports quantity changes to this activity as its listener, and its holder
            // clicks start the same fly-to-cart animation as the product list.
            mGgPop = new GgPop(mContext, product, this);
            mGgPop.SetOnSetHolderClickListener(new ProductAdapter.HolderClickListener() {
                @Override
                public void onHolderClick(Drawable drawable, int[] start_location)
                {
                    doAnim(drawable, start_location);
                }
            });
            // 居中显示
            mGgPop.showAtLocation(
                    Tools.getRootView((Activity) mContext),
                    Gravity.CENTER, 0, 0);
        }
    }

    @Override
    protected void onResume()
    {
        // The order queue is reloaded on every resume, so it also refreshes after returning from
        // submitting or viewing an order.
        super.onResume();
        order_list();
    }

    private void showOrderListPop()
    {
        // A new pop-up is built on each tap from the latest mOrderList; item clicks come back to
        // onItemClick, and cancellations come back through mCancelHandler.
        mBlockPop = new BlockPop(mContext, mOrderList,
                this, mCancelHandler);
        mBlockPop.showAsDropDown(mLlQdh, 0, 0);
    }

    // 取消订单后关闭弹窗并刷新取单号
    private Handler mCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Any message from the pop-up dismisses it and reloads the orders, so the pick-up
            // number and waiting count reflect the cancellation.
            mBlockPop.dismiss();
            order_list();
        }
    };

    private FrameLayout createAnimLayout()
    {
        // Adds a MATCH_PARENT transparent FrameLayout directly to the window's decor view so the
        // flying icon is drawn above every part of the layout, including the lists it starts from.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(mContext);

        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);

        return animLayout;
    }

    private void initRightListView()
    {
        // The product adapter starts empty and reports add/remove through updateProduct, the Gg
        // action through showGg, and icon taps through the holder listener that starts the fly
        // animation.
        mProductAdapter = new ProductAdapter(mContext, new ArrayList<Product>(), this, this);
        mProductAdapter.SetOnSetHolderClickListener(new ProductAdapter.HolderClickListener() {
            @Override
            public void onHolderClick(Drawable drawable, int[] start_location)
            {
                doAnim(drawable, start_location);
            }
        });
        mLvRight.setAdapter(mProductAdapter);
    }

    // 点击商品图标时的动画
    private void doAnim(Drawable drawable, int[] start_location)
    {
        // If a clear is pending, the old icons are removed first and the new animation starts on
        // an empty layer; otherwise the icon is simply added next to any still flying.
        if (!isClean) {
            setAnim(drawable, start_location);
        }
        else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                isClean = true;
            }
        }

    }

    @SuppressLint("NewApi")
    private void setAnim(Drawable drawable, int[] start_location)
    {

        // The icon shrinks from 1.2 to 0.6 of its size around its own centre while it flies.
        Animation mScaleAnimation = new ScaleAnimation(1.2f, 0.6f, 1.2f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mScaleAnimation.setFillAfter(true); // 动画终止时停留在最后一帧

        // 创建动画图标
        ImageView iview = new ImageView(mContext);
        iview.setImageDrawable(drawable);
        // The icon is placed at the tapped view's window coordinates in the overlay and starts at
        // 0.6 alpha.
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f); // 开始透明度

        // 计算位移
        int[] end_location = new int[2]; // 存储动画结束位置的X,Y坐标
        mTvSubmit.getLocationInWindow(end_location);

        // The X target is 40 px from the window's left edge and the Y target is the checkout
        // button's top. From a start of (300, 500) with the button at y 1200, endX is -260 and
        // endY is 700.
        int endX = 0 - start_location[0] + 40;
        int endY = end_location[1] - start_location[1];

        // X moves linearly while Y accelerates, so together they trace a curve that drops faster
        // as it nears the bottom bar.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0); // 重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        Animation mRotateAnim = new RotateAnimation(0, +180,
                Animation.RELATIVE_TO_SELF, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.3f);
        mRotateAnim.setFillAfter(true);
        // 组合动画
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false); // 改为true的话，动画执行完毕后，view不会回到原位置
        // AnimationSet(false) keeps each child's own interpolator, which the curved path needs;
        // the duration set on the set applies to all four children.
        set.addAnimation(mRotateAnim);
        set.addAnimation(mScaleAnimation);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500); // 设置动画时间
        view.startAnimation(set); // 开始动画

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // Counting starts and ends lets several icons fly at once and clears the layer
                // only after the last one lands.
                number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                number--;
                // When the last icon lands, what 2 removes the icons from the layer.
                if (number == 0) {
                    isClean = true;
                    mHandler.sendEmptyMessage(2);
                }

                // The cart icon and count badge bounce by 4 px down, then 2 px up, then back over
                // 400 ms to show the item has landed.
                ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(
                        shopping_cart, "translationY", new float[]{0, 4, -2, 0});
                mObjectAnimator.setDuration(400);
                mObjectAnimator.start();

                ObjectAnimator mObjectAnimator2 = ObjectAnimator.ofFloat(shoppingNum,
                        "translationY", new float[]{0, 4, -2, 0});
                mObjectAnimator2.setDuration(400);
                mObjectAnimator2.start();
            }
        });
    }

    // 将动画imageview添加至动画层中
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location)
    {
        // Margins in the full-window FrameLayout act as absolute window coordinates, so the icon
        // appears exactly over the view it came from; the 5 px padding is applied on every side.
        int x = location[0];
        int y = location[1];
        parent.addView(view);
        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);

        return view;
    }

    @Override
    public void onLowMemory()
    {
        // Removes all flying icons at once on low memory, with isClean raised for the duration and
        // lowered again afterwards.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }

    /**
     * 初始化ListView数据适配器
     **/
    private void initLeftListView()
    {


        // The catalog adapter starts empty and is filled by setCatalogData; each row click selects
        // the catalog, highlights it and loads or shows its products.
        mCatalogAdapter = new CatalogAdapter(mContext, new ArrayList<CatalogBean.Catalog>());
        mLvLeft.setAdapter(mCatalogAdapter);

        mLvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                setItemClickAndGetData(position);
            }
        });
    }

    private void setItemClick(int position)
    {
        // Colours only the rows currently on screen: child index equals position minus the first
        // visible position. With the first visible position 3 and position 5, child 2 turns white
        // and the rest are cleared.
        mClickItem = position;
        for (int i = 0; i < mLvLeft.getChildCount(); i++) {
            if (i == position - mLvLeft.getFirstVisiblePosition()) {
                mLvLeft.getChildAt(i).setBackgroundColor(
                        Color.rgb(255, 255, 255));
            }
            else {
                mLvLeft.getChildAt(i).setBackgroundColor(0);
            }
        }
    }

    private void setItemClickAndGetData(int position)
    {
        // The coupon header is updated first so it is attached only while the first catalog is
        // shown.
        setCouponVisi(position);
        setItemClick(position);
        CatalogBean.Catalog item = mCatalogAdapter.getItem(position);
        List<Product> temp = mMap.get(item.getId());
        // A catalog with no cached rows, or an empty cached list, is requested again; otherwise
        // the cached list is shown without a request.
        if (temp == null || temp.isEmpty()) { // 本地没有，就请求接口
            product_list(item.getId());
        }
        else {// 直接显示内容
            mProductAdapter.clearDatas();
            mProductAdapter.addDatas(temp);
            mProductAdapter.notifyDataSetChanged();
        }
    }

    private void setCouponVisi(int position)
    {
        // getHeaderViewsCount guards against adding the same header twice or removing one that is
        // not there; with no waiting coupon it is never shown.
        if (position == 0 && mCoupon != null) {
            if (mLvRight.getHeaderViewsCount() == 0) {
                mLvRight.addHeaderView(mCouponView);
            }
        }
        else {
            if (mLvRight.getHeaderViewsCount() > 0) {
                mLvRight.removeHeaderView(mCouponView);
            }
        }
    }

    private void initShoppingCart()
    {
        // The cart list starts empty, and its rows call back into this activity through the
        // ShopToDetailListener methods onUpdateDetailList and onRemovePriduct.
        shopAdapter = new ShopAdapter(mContext, new ArrayList<Product>());
        mLvShop.setAdapter(shopAdapter);
        shopAdapter.setShopToDetailListener(this);
    }

    /**
     * 商品目录列表
     */
    private void catalog_list()
    {
        // Loads this business's catalogs. Errors and non-"0" codes use the inherited failure view
        // with action 0, which onRetry maps back to this method.
        Map<String, String> map = new HashMap<String, String>();
        map.put("businessId",
                mBusinessList != null ? mBusinessList.getId() : mBusinessId);

        showLoadingDialog();
        Xutils.post("https://api.ordermeal.example/api/catalog/list?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                        callFailureAction(0, "3333");
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        BaseResponse response = GsonTools.parseJsonToBean(result,
                                BaseResponse.class);
                        if (response != null
                                && "9999".equals(response.getCode())) {
                            toLoginAgain(response.getMsg()); // 重新登录
                        }
                        else {
                            CatalogBean bean = GsonTools.parseJsonToBean(result,
                                    CatalogBean.class);
                            if (bean != null
                                    && "0".equals(bean.getCode())) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CatalogBean", bean);
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                            else {
                                callFailureAction(0, "3333");
                            }
                        }
                    }
                });
    }

    private void product_list(final String catalogId)
    {
        // Requests up to 1000 products of one catalog in a single page; there is no paging for
        // products.
        Map<String, String> map = new HashMap<String, String>();
        map.put("businessId",
                mBusinessList != null ? mBusinessList.getId() : mBusinessId);
        map.put("catalogId", catalogId);
        map.put("page", String.valueOf(1));
        map.put("rows", String.valueOf(1000));

        showLoadingDialog();
        Xutils.post("https://api.ordermeal.example/api/product/list?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                        callFailureAction(2, "3333");
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        BaseResponse response = GsonTools.parseJsonToBean(result,
                                BaseResponse.class);
                        if (response != null
                                && "9999".equals(response.getCode())) {
                            toLoginAgain(response.getMsg()); // 重新登录
                        }
                        else {
                            ProductBean bean = GsonTools.parseJsonToBean(result,
                                    ProductBean.class);
                            if (bean != null
                                    && "0".equals(bean.getCode())) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ProductBean", bean);
                                Message msg = mHandler.obtainMessage();
                                // The catalog id rides in msg.obj so setProductData caches the
                                // rows under the catalog that was asked for.
                                msg.obj = catalogId;
                                msg.what = 1;
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                            else {
                                // Failures use action 2, whose retry reloads the catalog currently
                                // selected in mClickItem.
                                callFailureAction(2, "3333");
                            }
                        }
                    }
                });
    }

    private Grade mGrade;
    private void showTopGrade(GradeBean bean)
    {
        // Scans every grade row and keeps the one whose business id matches this business; if
        // several match, the last one wins. With no match the level row and its divider are hidden
        // and mGrade keeps any earlier value.
        boolean isShow = false;
        if (bean.getRows() != null && !bean.getRows().isEmpty()) {
            for (Grade grade : bean.getRows()) {
                if (grade.getBusinessId()
                        .equals(mBusinessList != null ? mBusinessList.getId() : mBusinessId)) {
                    isShow = true;
                    mGrade = grade;
                    // The rebate is multiplied by 10 for display: a rebate of 0.8 gives "8.0",
                    // which Tools.subZeroAndDot formats before "折" is appended.
                    mTvLevel.setText("会员等级："
                            + mGrade.getGradeName()
                            + "，折扣："
                            + Tools.subZeroAndDot(String.valueOf(mGrade.getRebate() * 10.0))
                            + "折");
                }
            }
        }

        mLlLevel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mVLevel.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setVedioData(VedioListBean bean)
    {
        // The total from the server tells the refresh list when there is no more data, which
        // reaches the load-more listener as noMoreData.
        mPtrlvVedio.setmTotalNum(bean.getTotal());
        List<VedioListBean.VedioList> list = bean.getRows();
        if (list == null || list.size() == 0) {
            if (!mIsRefresh) {
                // An empty page during load-more rolls the page back, so if page 3 returns nothing
                // the next pull asks for page 3 again instead of 4.
                mPageVedio--;
                mPtrlvVedio.setmCurPage(mPageVedio);
            }
            else {
                // An empty first page clears the old rows and shows the failure tip with "4444".
                mVedioListAdapter.clearDatas();
                mVedioListAdapter.notifyDataSetChanged();
                callFailureAction("4444");
            }
        }
        else {
            discallFailureAction();
            // A reload replaces the rows; load-more appends to them.
            if (mIsRefresh) {
                mVedioListAdapter.clearDatas();
            }
            mVedioListAdapter.addDatas(list);
            mVedioListAdapter.notifyDataSetChanged();
        }
        complete();
    }

    /**
     * 更新列表完成
     */
    private void complete()
    {
        // Ends the pull indicator after 300 ms whatever the result, so the list's loading state
        // always finishes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                mPtrlvVedio.onRefreshComplete();
            }
        }, 300);
    }

    private Coupon mCoupon;
    private void setCouponData(CouponBean bean)
    {
        // Only the first coupon of the list is offered. An empty list removes the header but
        // leaves any earlier mCoupon in place.
        List<Coupon> list = bean.getRows();
        if (list != null && !list.isEmpty()) {
            mCoupon = list.get(0);
            mTvCouponPrice.setText("￥" + mCoupon.getRebate());
            mTvCouponTitle.setText(StringUtil.getContent(mCoupon.getCouponTitle()));
            mTvCouponDes.setText(StringUtil.getContent(mCoupon.getCouponDescription()));
        }
        else {
            if (mLvRight.getHeaderViewsCount() > 0) {
                mLvRight.removeHeaderView(mCouponView);
            }
        }
        // Re-evaluates the header as if the first catalog were selected, so a coupon that arrives
        // late appears at the top of the product list.
        setCouponVisi(0);
    }

    private boolean setCatalogData(CatalogBean bean)
    {
        // Returns true only when rows arrived; the handler then auto-selects the first catalog.
        // With no rows the inherited failure view shows "4444" with retry action 0 and the adapter
        // keeps its old rows.
        List<CatalogBean.Catalog> list = bean.getRows();
        boolean result = false;
        if (list == null || list.size() == 0) {
            callFailureAction(0, "4444");
        }
        else {
            result = true;
            discallFailureAction();
            mCatalogAdapter.clearDatas();
            mCatalogAdapter.addDatas(list);
        }
        mCatalogAdapter.notifyDataSetChanged();

        return result;
    }

    /**
     * Caches the rows under the requested catalog id and shows them in the product list; an empty
     * or null row list is cached as well, and an empty cached list triggers a new request on the
     * next selection.
     */
    private void setProductData(String catalogId, ProductBean bean)
    {
        // 保存数据
        mMap.put(catalogId, bean.getRows());

        mProductAdapter.clearDatas();
        mProductAdapter.addDatas(bean.getRows());
        mProductAdapter.notifyDataSetChanged();
    }

    // 再次请求数据
    @Override
    public void onRetry(int actionId)
    {
        // Action ids match those given at failure time: 0 from catalog_list and the inherited tip
        // view, 1 from the video tip view, 2 from product_list.
        switch (actionId) {
            case 0:
                catalog_list();
                break;
            case 1:
                toRequestData();
                break;
            case 2:
                discallFailureAction();
                setItemClickAndGetData(mClickItem);
                break;
            default:
                break;
        }
    }

    // 更新商品页数量
    @Override
    public void updateProduct(Product data, String type)
    {
        // 点击加号时
        if (type.equals("1")) {
            // Type "1" is an add: the product enters the cart list only if the list does not
            // already contain it, and repeated adds only change the quantity it carries.
            if (!shopAdapter.getList().contains(data)) {
                shopAdapter.getList().add(data);
            }
            else {
                for (Product d : shopAdapter.getList()) {
                    if (data.getId().equals(d.getId())) {
                    }
                }
            }
        }
        // 点击减号时
        else if (type.equals("2")) {
            // Type "2" is a remove: a product whose quantity has reached 0 is taken out of the
            // cart list; otherwise it stays with its lower quantity.
            if (shopAdapter.getList().contains(data)) {
                if (data.getNumber() == 0) {
                    shopAdapter.getList().remove(data);
                }
                else {
                    for (Product d : shopAdapter.getList()) {
                        if (data.getId().equals(d.getId())) {
                        }
                    }
                }
            }
        }
        // After either change the cart list, the catalog badges and the totals are all refreshed.
        shopAdapter.notifyDataSetChanged();
        updateCatalog();
        setPrice();
    }

    public void setPrice()
    {
        // Unit price is the special price when isSales is 1, else the product price, plus the
        // price of the default value of each attribute. Price 12 with one default value costing 3
        // and quantity 2 adds 30 to the sum, shown as "¥ 30.00".
        double sum = 0;
        int count = 0;
        for (Product pro : shopAdapter.getList()) {
            double price = 0;
            if (1 == pro.getIsSales()) {
                price = pro.getSpecialPrice();
            }
            else {
                price = pro.getProductPrice();
            }
            if (pro.getProductAttrList() != null
                    && !pro.getProductAttrList().isEmpty())
            {
                // 每个属性加上默认属性值的价格
                for (ProductAttr productAttr : pro
                        .getProductAttrList())
                {
                    List<ProductAttr.ProductAttrValue> productAttrValueList = productAttr.getProductAttrValueList();
                    for (ProductAttr.ProductAttrValue productAttrValue : productAttrValueList) {
                        // Only the first default value of each attribute is counted; an attribute
                        // with no default value adds nothing.
                        if (1 == productAttrValue.getIsDefault()) {
                            price += productAttrValue.getPrice();
                            break;
                        }
                    }
                }
            }
            // DoubleUtil does the multiply and add, and the count is the sum of quantities shown
            // on the badge.
            sum = DoubleUtil.sum(sum, DoubleUtil.mul(pro.getNumber(), price));
            count += pro.getNumber();
        }
        shoppingNum.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mTvSum.setText("¥ " + new DecimalFormat("0.00").format(sum));
        // With isCarry 1, a limit of 20 and a free threshold of 50, a 30.00 total hides the
        // minimum-order text but keeps the delivery-fee text visible.
        if (mBusinessList != null && 1 == mBusinessList.getIsCarry()) {
            mTvQs.setVisibility(sum >= mBusinessList.getCarryLimit() ? View.INVISIBLE : View.VISIBLE);
            mTvPs.setVisibility(sum >= mBusinessList.getCarryFree() ? View.INVISIBLE : View.VISIBLE);
        }
        shoppingNum.setText(String.valueOf(count));
    }

    // 更新右边列表数量
    @Override
    public void onUpdateDetailList(Product data, String type)
    {
        // For either type the cart's new quantity is copied to every cached product with the same
        // id in every catalog, since one product can be listed under several catalogs.
        if (type.equals("1")) {
            for (int i = 0; i < mCatalogAdapter.getCount(); i++) {
                shopProductsAll = mMap.get(mCatalogAdapter.getItem(i).getId());
                if (shopProductsAll == null || shopProductsAll.isEmpty()) {
                    continue;
                }
                for (Product d : shopProductsAll) {
                    if (data.getId().equals(d.getId())) {
                        d.setNumber(data.getNumber());
                    }
                }
            }
        }
        else if (type.equals("2")) {
            for (int i = 0; i < mCatalogAdapter.getCount(); i++) {
                shopProductsAll = mMap.get(mCatalogAdapter.getItem(i).getId());
                if (shopProductsAll == null || shopProductsAll.isEmpty()) {
                    continue;
                }
                for (Product d : shopProductsAll) {
                    if (data.getId().equals(d.getId())) {
                        d.setNumber(data.getNumber());
                    }
                }
            }
        }
        // Badges and totals are recomputed after the copy so they include the new quantity.
        updateCatalog();
        setPrice();
    }

    private void updateCatalog()
    {
        // Runs 200 ms later. Each catalog's badge is reset to 0 and then rebuilt from the
        // quantities of its cached products; catalogs that were never loaded stay at 0.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                for (int i = 0; i < mCatalogAdapter.getCount(); i++) {
                    shopProductsAll = mMap.get(mCatalogAdapter.getItem(i).getId());
                    // Resetting first keeps the badge from growing on every call, since the loop
                    // adds quantities to whatever number is already there.
                    mCatalogAdapter.getList().get(i).setNumber(0);
                    if (shopProductsAll == null || shopProductsAll.isEmpty()) {
                        continue;
                    }
                    for (Product d : shopProductsAll) {
                        if (d.getNumber() > 0) {
                            mCatalogAdapter.getList().get(i).setNumber(mCatalogAdapter.getList().get(i).getNumber()
                                            + d.getNumber());
                        }
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        mCatalogAdapter.notifyDataSetChanged();
                        // 300 ms after the adapter refresh the selected catalog is re-selected and
                        // re-highlighted, because the refresh rebinds the rows whose background
                        // setItemClick had coloured.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        mLvLeft.setSelection(mClickItem);
                                        setItemClick(mClickItem);
                                    }
                                });

                            }
                        }, 300);

                    }
                });
            }
        }, 200);

    }

    // 从购物车中移除商品
    @Override
    public void onRemovePriduct(Product data)
    {
        // Finds the product by id in the cached catalogs, removes it from the cart list and copies
        // its quantity to each cached copy; a product not found in any loaded catalog stays in the
        // cart.
        for (int i = 0; i < mCatalogAdapter.getCount(); i++) {
            shopProductsAll = mMap.get(mCatalogAdapter.getItem(i).getId());
            if (shopProductsAll == null || shopProductsAll.isEmpty()) {
                continue;
            }
            for (Product d : shopProductsAll) {
                if (data.getId().equals(d.getId())) {
                    shopAdapter.getList().remove(data);
                    shopAdapter.notifyDataSetChanged();
                    d.setNumber(data.getNumber());
                }
            }
        }
        // The product list, cart, badges and totals are all refreshed so every view shows the
        // removal.
        mProductAdapter.notifyDataSetChanged();
        shopAdapter.notifyDataSetChanged();
        updateCatalog();
        setPrice();
    }

    /**
     * 订单列表
     */
    private void order_list()
    {
        // Loads this member's orders for this business, filtered by the isPay and notGet values as
        // given, up to 100 in one page; there is no loading dialog, so the call on each resume
        // does not block the screen.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        }
        else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("isPay", "1");
            map.put("notGet", "3");
            map.put("businessId",
                    mBusinessList != null ? mBusinessList.getId() : mBusinessId);
            map.put("page", String.valueOf(1));
            map.put("rows", String.valueOf(100));

            Xutils.post("https://api.ordermeal.example/api/order/list?", map,
                    new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback)
                        {
                        }

                        @Override
                        public void onCancelled(
                                org.xutils.common.Callback.CancelledException cex)
                        {
                        }

                        @Override
                        public void onFinished()
                        {
                        }

                        @Override
                        public void onSuccess(String result)
                        {
                            LogUtil.d(result);
                            BaseResponse response = GsonTools.parseJsonToBean(
                                    result, BaseResponse.class);
                            if (response != null
                                    && "9999".equals(response.getCode())) {
                                toLoginAgain(response.getMsg()); // 重新登录
                            }
                            else {

                                OrderBean orderBean = GsonTools.parseJsonToBean(
                                        result, OrderBean.class);
                                // A missing body or null rows goes to onError, which does nothing,
                                // so the queue area keeps what it showed before.
                                if (orderBean == null
                                        || orderBean.getRows() == null) {
                                    onError(null, false);
                                }
                                else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("OrderBean",
                                            orderBean);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 3;
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 取单号及等候人数
     */
    private List<OrderBean.Order> mOrderList;
    /**
     * Precondition: mOrderList holds at least one order, which setTab0Data guarantees; the ids are
     * joined with commas and the trailing comma is cut, so ids "a", "b" and "c" are sent as
     * "a,b,c".
     */
    private void order_getOrderQueueNo()
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("businessId",
                mBusinessList != null ? mBusinessList.getId() : mBusinessId);
        mOrderIds = "";
        for (OrderBean.Order bean : mOrderList) {
            mOrderIds += bean.getId() + ",";
        }
        map.put("orderIds", mOrderIds.substring(0, mOrderIds.length() - 1));

        showLoadingDialog();
        Xutils.get("https://api.ordermeal.example/api/order/getOrderQueueNo?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        BaseResponse response = GsonTools.parseJsonToBean(result,
                                BaseResponse.class);
                        if (response != null
                                && "9999".equals(response.getCode())) {
                            toLoginAgain(response.getMsg()); // 重新登录
                        }
                        else {
                            OrderQueueNoArrayBean bean = GsonTools.parseJsonToBean(result, OrderQueueNoArrayBean.class);
                            if (bean != null && "0".equals(bean.getCode())) {
                                // Finds the smallest queue count and its index. For "5,2,7", no is
                                // 2 and po is 1, so the waiting count is 2 and the pick-up number
                                // is taken from the order whose id is the second in mOrderIds;
                                // this relies on the counts coming back in the same order as the
                                // ids sent.
                                String[] ordersNo = bean.getOrderQueueNoArray().split(",");
                                // 取出最小值
                                int no = Integer.parseInt(ordersNo[0]);
                                int po = 0; // 放在第几个
                                for (int i = 1; i < ordersNo.length; i++) {
                                    int temp = Integer.parseInt(ordersNo[i]);
                                    if (no > temp) {
                                        no = temp;
                                        po = i;
                                    }
                                }
                                mTvDhrs.setText("等候人数" + no + "位");
                                String num = "0";
                                // The ids sent are split again to map the index back to an order;
                                // if no order matches, the pick-up number shows "0".
                                String[] ids = mOrderIds.split(",");
                                for (OrderBean.Order order : mOrderList) {
                                    if (ids[po].equals(order.getId())) {
                                        num = order.getGetNo();
                                    }
                                }
                                mTvQdh.setText("取单号：" + num);
                            }
                            else {
                                ToastUtil.showToast(mContext,
                                        bean == null ? "" : bean.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 当天取单数
     */
    private void order_getOrderQueueCounts()
    {
        // Used when the member has no waiting order: shows the business's queue count for the day,
        // with an empty value shown as 0.
        Map<String, String> map = new HashMap<String, String>();
        map.put("businessId",
                mBusinessList != null ? mBusinessList.getId() : mBusinessId);

        showLoadingDialog();
        Xutils.get("https://api.ordermeal.example/api/order/getOrderQueueCounts?", map,
                new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback)
                    {
                        closeLoadingDialog();
                    }

                    @Override
                    public void onCancelled(
                            org.xutils.common.Callback.CancelledException cex)
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }

                    @Override
                    public void onSuccess(String result)
                    {
                        closeLoadingDialog();
                        LogUtil.d(result);
                        BaseResponse response = GsonTools.parseJsonToBean(result,
                                BaseResponse.class);
                        if (response != null
                                && "9999".equals(response.getCode())) {
                            toLoginAgain(response.getMsg()); // 重新登录
                        }
                        else {
                            OrderQueueCounts bean = GsonTools.parseJsonToBean(result,
                                    OrderQueueCounts.class);
                            if (bean != null
                                    && "0".equals(bean.getCode())) {
                                String count = bean.getOrderQueueCounts();
                                mTvDhrs.setText("等候人数" + (StringUtil.isEmpty(count) ? "0" : count) + "位");
                            }
                            else {
                                ToastUtil.showToast(mContext,
                                        bean == null ? "" : bean.getMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 优惠券列表未领取
     */
    private void coupon_notCollectList()
    {
        // Loads up to 100 coupons of this business that the member has not yet collected; only the
        // first one is used.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        }
        else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("businessId",
                    mBusinessList != null ? mBusinessList.getId() : mBusinessId);
            map.put("page", String.valueOf(1));
            map.put("rows", String.valueOf(100));

            showLoadingDialog();
            Xutils.post("https://api.ordermeal.example/api/coupon/notCollectList?", map,
                    new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback)
                        {
                            closeLoadingDialog();
                            // Any failure removes the coupon header, and non-"0" codes are routed
                            // here too.
                            if (mLvRight.getHeaderViewsCount() > 0) {
                                mLvRight.removeHeaderView(mCouponView);
                            }
                        }

                        @Override
                        public void onCancelled(
                                org.xutils.common.Callback.CancelledException cex)
                        {
                        }

                        @Override
                        public void onFinished()
                        {
                        }

                        @Override
                        public void onSuccess(String result)
                        {
                            closeLoadingDialog();
                            LogUtil.d(result);
                            BaseResponse response = GsonTools.parseJsonToBean(
                                    result, BaseResponse.class);
                            if (response != null
                                    && "9999".equals(response.getCode())) {
                                toLoginAgain(response.getMsg());
                            }
                            else {
                                CouponBean couponBean = GsonTools.parseJsonToBean(
                                        result, CouponBean.class);

                                if (couponBean != null
                                        && "0".equals(couponBean.getCode())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("CouponBean",
                                            couponBean);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 4;
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }
                                else {
                                    onError(null, false);
                                }
                            }
                        }
                    });
        }
    }

    private void coupon_addCollect()
    {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        }
        else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            // mCoupon is set whenever the header that holds this button is attached, since
            // setCouponVisi adds it only when a coupon exists.
            map.put("couponId", mCoupon.getId());
            map.put("memberId", LoginDP.getLogin().getId());

            showLoadingDialog();
            Xutils.post("https://api.ordermeal.example/api/coupon/addCollect?", map,
                    new org.xutils.common.Callback.CommonCallback<String>() {

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback)
                        {
                            closeLoadingDialog();
                            ToastUtil.showToast(mContext, "领取失败，请重试"
                                    + (ex == null ? "" : StringUtil
                                    .getContent(ex.getMessage())));
                        }

                        @Override
                        public void onCancelled(
                                org.xutils.common.Callback.CancelledException cex)
                        {
                        }

                        @Override
                        public void onFinished()
                        {
                        }

                        @Override
                        public void onSuccess(String result)
                        {
                            closeLoadingDialog();
                            LogUtil.d(result);
                            BaseResponse response = GsonTools.parseJsonToBean(
                                    result, BaseResponse.class);
                            if (response != null
                                    && "0".equals(response.getCode())) {
                                ToastUtil.showToast(mContext, "领取成功");

                                // After a successful collect the coupon is forgotten, so
                                // setCouponVisi will not attach the header again until a new
                                // coupon list arrives.
                                mCoupon = null;
                                if (mLvRight.getHeaderViewsCount() > 0) {
                                    mLvRight.removeHeaderView(mCouponView);
                                }
                            }
                            else if (response != null
                                    && "9999".equals(response.getCode())) {
                                toLoginAgain(response.getMsg());
                            }
                            else {
                                ToastUtil.showToast(mContext,
                                        response == null ? "" : response
                                                .getMsg());
                            }
                        }
                    });
        }
    }

    private void setTab0Data(OrderBean bean)
    {
        // The pick-up area is always shown. With no orders the pick-up number is hidden and only
        // the day's queue count is requested; otherwise the queue numbers for these orders are
        // requested.
        mOrderList = bean.getRows();
        mLlQdh.setVisibility(View.VISIBLE);
        if (mOrderList == null || mOrderList.isEmpty()) {
            mTvQdh.setVisibility(View.GONE); // 取单号
            order_getOrderQueueCounts();
        }
        else {
            mTvQdh.setVisibility(View.VISIBLE); // 取单号
            order_getOrderQueueNo();
        }
    }

    public void onClick(final View v)
    {
        // Ids match the click bindings declared on the injected fields.
        switch (v.getId()) {
            case R.id.activity_good_list_tv_delall: // 清空
                showRemindDialog();
                break;
            case R.id.activity_goods_list_ll_dc: // 点菜
                setMidVisi(0);
                break;
            case R.id.activity_goods_list_ll_sj: // 商家
                setMidVisi(1);
                break;
            case R.id.activity_goods_list_ll_vedio_list_top: // 视频
                setMidVisi(2);
                // The video list is set up once, on the first visit; every visit reloads page 1.
                if (!mIsNoFirstVedio) {
                    initPrlvView();
                }
                toRequestData();
                break;
            case R.id.activity_goods_list_tv_phone: // 电话
                Tools.telephone(mContext, mBusinessList.getTelephone());
                break;
            case R.id.activity_goods_list_ll_qdh: // 取单号
                // The orders pop-up opens only while a pick-up number is shown, which means
                // mOrderList is not empty.
                if (mTvQdh.getVisibility() == View.VISIBLE) {
                    showOrderListPop();
                }
                break;
            case R.id.activity_goods_list_tv_submit:
                // Checkout while the business is paused only shows the paused dialog.
                if (0 == mBusinessList.getIsBusiness()) {
                    showCancelRemindDialog();
                }
                else {
                    if (!Tools.isBusinessTime(mContext, mBusinessList.getStartTime(),
                            mBusinessList.getEndTime(), false))
                    {
                        // Outside the business hours checkout does nothing, matching the grey
                        // button set in setBusinessInfo.
                        return;
                    }
                    if (shopAdapter.getList() == null || shopAdapter.isEmpty()) {
                        return;
                    }
                    // The total is recomputed with the same pricing rules as setPrice: special or
                    // normal price plus the default attribute values, times quantity.
                    double sum = 0;
                    for (Product pro : shopAdapter.getList()) {
                        double price = 0;
                        if (1 == pro.getIsSales()) {
                            price = pro.getSpecialPrice();
                        }
                        else {
                            price = pro.getProductPrice();
                        }
                        if (pro.getProductAttrList() != null
                                && !pro.getProductAttrList().isEmpty())
                        {
                            // 每个属性加上默认属性值的价格
                            for (ProductAttr productAttr : pro
                                    .getProductAttrList())
                            {
                                List<ProductAttr.ProductAttrValue> productAttrValueList = productAttr.getProductAttrValueList();
                                for (ProductAttr.ProductAttrValue productAttrValue : productAttrValueList) {
                                    if (1 == productAttrValue.getIsDefault()) {
                                        price += productAttrValue.getPrice();
                                        break;
                                    }
                                }
                            }
                        }
                        sum = DoubleUtil.sum(sum,
                                DoubleUtil.mul(pro.getNumber(), price));
                    }
                    // 满足起送
                    if ((1 == mBusinessList
                            .getIsCarry()
                            && (sum >= mBusinessList
                            .getCarryLimit()))
                            || 1 != mBusinessList
                                    .getIsCarry())
                    {
                        // Reached when the business does not use isCarry or the total meets
                        // CarryLimit; with a limit of 20 a total of 18 falls to the toast instead.
                        Intent intent = new Intent(mContext, SubmitOrderActivity.class);
                        if (mGrade != null) {
                            intent.putExtra("Grade", mGrade);
                        }
                        intent.putExtra("BusinessList", mBusinessList);
                        intent.putExtra("ShopList",
                                shopAdapter.getList());
                        // The grade, the business and the cart list go to SubmitOrderActivity; a
                        // RESULT_OK reply empties the cart in onActivityResult.
                        startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_SUBMIT_ORDER);
                    }
                    else {
                        ToastUtil.showToast(mContext, "还未达到起送金额");
                    }
                }
                break;
            case R.id.shopping_cart:
                // The empty-cart text is shown when the cart has no items.
                if (shopAdapter.getList().isEmpty() || shopAdapter.getList() == null) {
                    defaultText.setVisibility(View.VISIBLE);
                }
                else {
                    defaultText.setVisibility(View.GONE);
                }

                // Toggles the cart panel: opening shows it with the push_bottom_in slide and shows
                // the dimmed backdrop, and closing hides all three views.
                if (cardLayout.getVisibility() == View.GONE) {
                    cardLayout.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(mContext,
                            R.anim.push_bottom_in);
                    cardShopLayout.setVisibility(View.VISIBLE);
                    cardShopLayout.startAnimation(animation);
                    bg_layout.setVisibility(View.VISIBLE);
                }
                else {
                    cardLayout.setVisibility(View.GONE);
                    bg_layout.setVisibility(View.GONE);
                    cardShopLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.bg_layout:
                // Tapping the backdrop closes the cart panel.
                cardLayout.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                cardShopLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 检查网络并刷新视频列表
     **/
    private void toRequestData()
    {
        // Without a network the video tip shows "04"; otherwise the tip first shows "0000" and a
        // reload starts, and setVedioData hides the tip again when rows arrive.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction("04");
        }
        else {
            callFailureAction("0000");
            refreshRequestData();
        }
    }

    /**
     * 更新数据源
     **/
    private void refreshRequestData()
    {
        // Resets to a full reload from page 1, so the next result replaces the rows.
        mIsRefresh = true;
        mPageVedio = 1;
        requestData();
    }

    /**
     * 请求数据
     **/
    private void requestData()
    {
        // Checks the network again before each page request, including load-more.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction("04");
        }
        else {
            businessVedio_list();
        }
    }

    private void initPrlvView()
    {
        // Sets up the video list once: load-more only from the end, with the current page and page
        // size handed to the list so it can tell when all rows are loaded.
        mListView = mPtrlvVedio.getRefreshableView();
        mPtrlvVedio.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPtrlvVedio.setmCurPage(mPageVedio);
        mPtrlvVedio.setmPageSize(PubConfig.PAGE_SIZE);

        mVedioListAdapter = new VedioListAdapter(mContext, new ArrayList<VedioListBean.VedioList>());
        mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mVedioListAdapter);
        mPtrlvVedio.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean noMoreData)
            {
                // When rows remain, the next page is requested in append mode.
                if (!noMoreData) {
                    mIsRefresh = false;
                    mPageVedio++;
                    mPtrlvVedio.setmCurPage(mPageVedio);
                    requestData();
                }
            }
        });
        mPtrlvVedio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A video plays only if the business has video enabled, is not paused and is
                // within its hours; the hours check is called with true here, unlike checkout.
                if (0 == mBusinessList.getVedioFlag()) {
                    ToastUtil.showToast(mContext, "商家还未开通视频");
                }
                else if (0 == mBusinessList.getIsBusiness()) {// 暂停营业为0
                    showCancelRemindDialog();
                }
                else if (Tools.isBusinessTime(mContext, mBusinessList.getStartTime(),
                        mBusinessList.getEndTime(), true))
                {
                    // The clicked position is one ahead of the adapter list, so position 1 maps to
                    // the first video.
                    VedioList bean = mVedioListAdapter.getList().get(position - 1);
                    PlayActivity.startPlayActivity(mContext, mBusinessList.getYsAppKey(),
                            mBusinessList.getYsToken(), bean.getVedioUrl(), bean.getVedioTitle());
                    overridePendingTransition(0, 0);
                }
            }
        });
        // The inherited tip view's retry is bound to action 0, which onRetry maps to catalog_list.
        mTipView.setOnRetryAction(0);
        mTipView.setOnRetryListener(GoodsListActivity.this);
        // Marks the setup as done so later visits to the video tab only reload.
        mIsNoFirstVedio = true; // 已加载视频
    }

    /** 清空 */
    private void showRemindDialog()
    {
        // Only the button labelled as confirmation clears the cart through delAll; the other has
        // no listener and just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("提示");
        builder.setMessage("是否确认清空购物车？");
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                delAll();
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();

    }

    private void delAll()
    {
        // Empties the cart and zeroes the quantity of every cached product and of its cached
        // detail in mMapProduct, so no list still shows an old count. It also runs after an order
        // is submitted.
        shopAdapter.clearDatas();
        shopAdapter.notifyDataSetChanged();

        for (int i = 0; i < mCatalogAdapter.getCount(); i++) {
            shopProductsAll = mMap.get(mCatalogAdapter.getItem(i).getId());
            if (shopProductsAll == null || shopProductsAll.isEmpty()) {
                continue;
            }
            for (Product d : shopProductsAll) {
                // The detail copy is zeroed too, so the attribute pop-up opened from the cache
                // does not bring back an old quantity.
                Product data = mMapProduct.get(d.getId());
                if (data != null) {
                    data.setNumber(0);
                }
                d.setNumber(0);
            }
        }
        // After zeroing, the product list, badges and totals are refreshed.
        mProductAdapter.notifyDataSetChanged();
        updateCatalog();
        setPrice();
    }

    // 点订单Item
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks come from the orders pop-up; the position indexes mOrderList, and the detail
        // screen's RESULT_OK reloads the queue in onActivityResult.
        if (position >= 0 && mOrderList != null && !mOrderList.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(mContext, OrderDetailActivity.class);
            intent.putExtra("OrderId", mOrderList.get(position).getId());
            ((Activity) mContext).startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_ORDER_DETAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies act: an order detail reloads the queue, and a submitted order
        // empties the cart.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodeCofig.REQUESTCODE_ORDER_DETAIL:
                    order_list();
                    break;
                case RequestCodeCofig.REQUESTCODE_SUBMIT_ORDER:
                    delAll();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Comma-joined ids last sent by order_getOrderQueueNo; its reply is mapped back to orders by
     * splitting this string.
     */
    private String mOrderIds = "";

    @Override
    public void showGg(Product product)
    {
        // A cached detail opens the attribute pop-up straight away; otherwise the detail is
        // fetched first and product_get opens the pop-up.
        if (mMapProduct != null) {
            final Product temp = mMapProduct.get(product.getId());
            if (temp == null) {
                product_get(product.getId());
            }
            else {
                showAttrDialog(temp);
            }
        }
    }


    private void showCancelRemindDialog()
    {
        // Shown when the business is paused, from checkout and from a video click; its one button
        // only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("提示");
        builder.setMessage("商家已启用暂停线上营业！");
        builder.setNegativeButton("确认", null);
        builder.create().show();

    }
}
