/*
 * Shows the signed-in member's orders in four swipeable lists, one per tab, each tied to a status
 * code 0, 1, 2 or 4 that every switch, handler message and request in the class keys on. initData
 * builds the views once, and onResume then resets all four lists to page 1 and requests each page
 * from the server through order_list. The network callback parses the JSON and posts the result to
 * mHandler, whose setTabNData methods fill or clear the adapter and switch between the list and
 * its TipView. Pulling up from the end of a list asks for the next page, and failures or empty
 * pages roll the page counter back so the same page is asked for again.
 */
package com.callaza.ordermeal.activity.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.activity.OrderDetailActivity;
import com.callaza.ordermeal.activity.OrderDetailPayActivity;
import com.callaza.ordermeal.adapter.OrderAdapter;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.TipView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.NetworkUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单模块类
 */
public class OrderPage extends BasePage implements OnRetryListener {

    /**
     * Filled by x.view().inject in initView(LayoutInflater); both fields stay null until that has
     * run, so the no-argument initView must come after it.
     */
    @ViewInject(R.id.page_order_indicator)
    private TabPageIndicator mIndicator;
    @ViewInject(R.id.page_order_viewPager)
    private ViewPager mViewPager;
    /**
     * Holds the four tab containers in the order 0, 1, 2, 4; the pager adapter reads its size and
     * items from here, so it must be filled before setAdapter is called.
     */
    private List<View> mViewList;
    /**
     * Per-tab fields carry the suffix of their status code, so there is no 3; the fourth pager
     * position shows the views ending in 4.
     */
    private RelativeLayout mRlTab0, mRlTab1, mRlTab2, mRlTab4;
    private PullToRefreshListView mPrlvTab0, mPrlvTab1, mPrlvTab2, mPrlvTab4;
    private ListView mLvTab0, mLvTab1, mLvTab2, mLvTab4;
    private TipView mTipTab0, mTipTab1, mTipTab2, mTipTab4;
    private OrderAdapter mTab0Adapter, mTab1Adapter, mTab2Adapter, mTab4Adapter;

    /**
     * Next page to request per tab, starting at 1. A pull-up adds one before the request, and
     * netFail or an empty load-more reply takes it back. For example, with page 2 shown, a pull-up
     * makes it 3, and an empty reply returns it to 2, so the next pull asks for 3 again.
     */
    private int mTab0Page = 1, mTab1Page = 1, mTab2Page = 1, mTab4Page = 1;
    /**
     * True while the pending request is a full reload from page 1, when new rows replace the
     * adapter contents; false during a load-more, when rows are appended and failures roll the
     * page back.
     */
    private boolean mIsTab0Refresh = true, mIsTab1Refresh = true, mIsTab2Refresh = true, mIsTab4Refresh = true;

    /**
     * Pager titles by position; getPageTitle takes the position modulo the array length.
     */
    private String[] mTitles = new String[]{"未付款", "已付款", "已完成", "已退款"};

    public OrderPage(Context context) {
        super(context);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.page_order, null);
        // Binds the @ViewInject fields of this page to views found in the inflated layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData() {
        // Delegates to the private no-argument initView, which builds the four tab lists; it must
        // run before onResume, since toRequestData touches the list views it creates.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads all four tabs from page 1 when the network check passes.
        toRequestData();
    }

    // 刷新数据
    private void toRequestData() {
        // Without a connection every tab shows its tip with "04" and nothing is requested. With
        // one, every tab first shows its tip with "0000", and a tab's list only becomes visible
        // again once setTabNData gets rows and calls discallFailureAction.
        if (! NetworkUtil.isNetworkConnected(mContext)) {
            // 网络不可用
            callFailureAction(0, "04");
            callFailureAction(1, "04");
            callFailureAction(2, "04");
            callFailureAction(4, "04");
        } else {
            // 有网络
            callFailureAction(0, "0000");
            callFailureAction(1, "0000");
            callFailureAction(2, "0000");
            callFailureAction(4, "0000");
            // 初始数据
            refreshRequestData();
        }
    }

    // 刷新数据
    private void refreshRequestData() {
        // Marks all four tabs as full reloads so the results replace, rather than extend, what
        // each adapter holds.
        mIsTab0Refresh = true;
        mIsTab1Refresh = true;
        mIsTab2Refresh = true;
        mIsTab4Refresh = true;
        mTab0Page = 1;
        mTab1Page = 1;
        mTab2Page = 1;
        mTab4Page = 1;
        // Keeps each list view's own page number in step with the counter just reset.
        mPrlvTab0.setmCurPage(mTab0Page);
        mPrlvTab1.setmCurPage(mTab1Page);
        mPrlvTab2.setmCurPage(mTab2Page);
        mPrlvTab4.setmCurPage(mTab4Page);
        // Four independent requests start here; their responses can arrive in any order because
        // each message carries its own status in msg.what.
        requestData(0);
        requestData(1);
        requestData(2);
        requestData(4);
    }

    private void initView() {
        // Each tab inflates its own copy of the same layout, so the lookups below find a separate
        // list and tip view per tab.
        mRlTab0 = (RelativeLayout) View.inflate(mContext, R.layout.layout_goods, null);
        mRlTab1 = (RelativeLayout) View.inflate(mContext, R.layout.layout_goods, null);
        mRlTab2 = (RelativeLayout) View.inflate(mContext, R.layout.layout_goods, null);
        mRlTab4 = (RelativeLayout) View.inflate(mContext, R.layout.layout_goods, null);

        mPrlvTab0 = (PullToRefreshListView) mRlTab0.findViewById(R.id.layout_goods_ptrlv);
        mPrlvTab1 = (PullToRefreshListView) mRlTab1.findViewById(R.id.layout_goods_ptrlv);
        mPrlvTab2 = (PullToRefreshListView) mRlTab2.findViewById(R.id.layout_goods_ptrlv);
        mPrlvTab4 = (PullToRefreshListView) mRlTab4.findViewById(R.id.layout_goods_ptrlv);
        mLvTab0 = mPrlvTab0.getRefreshableView();
        mLvTab1 = mPrlvTab1.getRefreshableView();
        mLvTab2 = mPrlvTab2.getRefreshableView();
        mLvTab4 = mPrlvTab4.getRefreshableView();

        mTipTab0 = (TipView) mRlTab0.findViewById(R.id.layout_goods_tipview);
        // Each tip gets its tab's status code as retry action; onRetry feeds whatever code it
        // receives straight into requestData, whose switches only act on 0, 1, 2 and 4.
        mTipTab0.setOnRetryAction(0);
        mTipTab1 = (TipView) mRlTab1.findViewById(R.id.layout_goods_tipview);
        mTipTab1.setOnRetryAction(1);
        mTipTab2 = (TipView) mRlTab2.findViewById(R.id.layout_goods_tipview);
        mTipTab2.setOnRetryAction(2);
        mTipTab4 = (TipView) mRlTab4.findViewById(R.id.layout_goods_tipview);
        mTipTab4.setOnRetryAction(4);

        // Only pulling up from the end of a list is enabled, and that is how the next page gets
        // loaded; full reloads come from onResume and mUpdateHandler instead.
        mPrlvTab0.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPrlvTab0.setmCurPage(mTab0Page);
        mPrlvTab0.setmPageSize(PubConfig.PAGE_SIZE);
        mPrlvTab1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPrlvTab1.setmCurPage(mTab1Page);
        mPrlvTab1.setmPageSize(PubConfig.PAGE_SIZE);
        mPrlvTab2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPrlvTab2.setmCurPage(mTab2Page);
        mPrlvTab2.setmPageSize(PubConfig.PAGE_SIZE);
        mPrlvTab4.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPrlvTab4.setmCurPage(mTab4Page);
        mPrlvTab4.setmPageSize(PubConfig.PAGE_SIZE);

        mViewList = new ArrayList<View>();

        // Each adapter starts empty and gets the tab's status code and mUpdateHandler, through
        // which it can trigger a reload of all four tabs.
        mTab0Adapter = new OrderAdapter(mContext, new ArrayList<OrderBean.Order>(), mUpdateHandler, 0);
        mLvTab0.setDividerHeight((int)mContext.getResources().getDimension(R.dimen.good_line_height));
        mLvTab0.setAdapter(mTab0Adapter);
        mTab1Adapter = new OrderAdapter(mContext, new ArrayList<OrderBean.Order>(), mUpdateHandler, 1);
        mLvTab1.setDividerHeight((int)mContext.getResources().getDimension(R.dimen.good_line_height));
        mLvTab1.setAdapter(mTab1Adapter);
        mTab2Adapter = new OrderAdapter(mContext, new ArrayList<OrderBean.Order>(), mUpdateHandler, 2);
        mLvTab2.setDividerHeight((int)mContext.getResources().getDimension(R.dimen.good_line_height));
        mLvTab2.setAdapter(mTab2Adapter);
        mTab4Adapter = new OrderAdapter(mContext, new ArrayList<OrderBean.Order>(), mUpdateHandler, 4);
        mLvTab4.setDividerHeight((int)mContext.getResources().getDimension(R.dimen.good_line_height));
        mLvTab4.setAdapter(mTab4Adapter);
        mViewList.add(mRlTab0);
        mViewList.add(mRlTab1);
        mViewList.add(mRlTab2);
        mViewList.add(mRlTab4);

        // The pager adapter is set only now that mViewList holds all four views, because getCount
        // reads its size.
        mViewPager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mViewPager);
        // CUR_FRAGMENT is used as a pager position, not a status code; position 3 is the tab whose
        // status is 4.
        selectPage(PubConfig.CUR_FRAGMENT);

        // Listeners are set last, after every list, tip and adapter field exists, since the
        // callbacks use them.
        setListener();
        isInitSuccess = true;
    }

    // 打开指定Page页
    private void selectPage(int page) {
        // Skips setCurrentItem when the pager is already on that page.
        if (mViewPager.getCurrentItem() != page) {
            mViewPager.setCurrentItem(page);
        }
    }

    private void setListener() {
        // 未付款刷新功能
        mPrlvTab0.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isNoMoreData) {
                // isNoMoreData comes from the pull-to-refresh list; when it is true the pull sends
                // nothing and the counter stays where it is.
                if (! isNoMoreData) {
                    mIsTab0Refresh = false;
                    // The counter moves to the next page before the request; netFail or an empty
                    // reply in setTab0Data takes it back.
                    mTab0Page++;
                    mPrlvTab0.setmCurPage(mTab0Page);
                    requestData(0);
                }
            }
        });
        // 未付款订单列表项点击事件
        mPrlvTab0.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetailPayActivity.class);
                // Item positions count one row above the orders, so position 1 maps to index 0 of
                // the adapter list. The cast requires mContext to be an Activity, and REQUESTCODE_ORDER_DETAIL is the
                // request code the result comes back under.
                intent.putExtra("OrderId", mTab0Adapter.getList().get(position - 1).getId());
                ((Activity)mContext).startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_ORDER_DETAIL);
            }
        });

        // 已付款刷新功能
        mPrlvTab1.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isNoMoreData) {
                if (! isNoMoreData) {
                    mIsTab1Refresh = false;
                    mTab1Page++;
                    mPrlvTab1.setmCurPage(mTab1Page);
                    requestData(1);
                }
            }
        });
        // 已付款订单列表项点击事件
        mPrlvTab1.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetailActivity.class);
                // Tabs 1, 2 and 4 open OrderDetailActivity, while tab 0 opens
                // OrderDetailPayActivity; all four use the same request code.
                intent.putExtra("OrderId", mTab1Adapter.getList().get(position - 1).getId());
                ((Activity)mContext).startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_ORDER_DETAIL);
            }
        });

        // 已完成刷新功能
        mPrlvTab2.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isNoMoreData) {
                if (! isNoMoreData) {
                    mIsTab2Refresh = false;
                    mTab2Page++;
                    mPrlvTab2.setmCurPage(mTab2Page);
                    requestData(2);
                }
            }
        });
        // 已完成订单列表项点击事件
        mPrlvTab2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetailActivity.class);
                intent.putExtra("OrderId", mTab2Adapter.getList().get(position - 1).getId());
                ((Activity)mContext).startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_ORDER_DETAIL);
            }
        });

        // 已退款刷新功能
        mPrlvTab4.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isNoMoreData) {
                if (! isNoMoreData) {
                    mIsTab4Refresh = false;
                    mTab4Page++;
                    mPrlvTab4.setmCurPage(mTab4Page);
                    requestData(4);
                }
            }
        });
        // 已退款订单列表项点击事件
        mPrlvTab4.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(mContext, OrderDetailActivity.class);
                intent.putExtra("OrderId", mTab4Adapter.getList().get(position - 1).getId());
                ((Activity)mContext).startActivityForResult(intent, RequestCodeCofig.REQUESTCODE_ORDER_DETAIL);
            }
        });

        // The page itself handles every tip's retry through onRetry.
        mTipTab0.setOnRetryListener(this);
        mTipTab1.setOnRetryListener(this);
        mTipTab2.setOnRetryListener(this);
        mTipTab4.setOnRetryListener(this);
    }

    /**
     * 网络请求数据，刷新列表
     * @param status 刷新项
     */
    private void requestData(int status) {
        // Checked again for each single request, since retries and load-more pulls come here
        // without going through toRequestData.
        if (! NetworkUtil.isNetworkConnected(mContext)) {
            netFail(status);
            // This runs after netFail, so the tip ends up showing "04" in place of the resource
            // message netFail set.
            callFailureAction(status, "04");
        } else {
            order_list(status);
        }
    }

    private void netFail(int status) {
        callFailureAction(status, mContext.getResources().getString(R.string.msg_result_error));
        switch (status) {
            case 0:
                // Only a load-more moved the counter forward, so only then is it taken back; a
                // failed full reload stays on page 1.
                if (! mIsTab0Refresh) {
                    mTab0Page--;
                    mPrlvTab0.setmCurPage(mTab0Page);
                }
                // Ends the pull indicator whether or not the page moved.
                tab0Complete();
                break;
            case 1:
                if (! mIsTab1Refresh) {
                    mTab1Page--;
                    mPrlvTab1.setmCurPage(mTab1Page);
                }
                tab1Complete();
                break;
            case 2:
                if (! mIsTab2Refresh) {
                    mTab2Page--;
                    mPrlvTab2.setmCurPage(mTab2Page);
                }
                tab2Complete();
                break;
            case 4:
                if (! mIsTab4Refresh) {
                    mTab4Page--;
                    mPrlvTab4.setmCurPage(mTab4Page);
                }
                tab4Complete();
                break;
        }
    }

    private void tab0Complete() {
        // Posts onRefreshComplete to mHandler to run 300 ms later on that handler's looper; the
        // other three tabN Complete methods do the same for their own list.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrlvTab0.onRefreshComplete();
            }
        }, 300);
    }

    private void tab1Complete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrlvTab1.onRefreshComplete();
            }
        }, 300);
    }

    private void tab2Complete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrlvTab2.onRefreshComplete();
            }
        }, 300);
    }

    private void tab4Complete() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrlvTab4.onRefreshComplete();
            }
        }, 300);
    }

    private void setTab0Data(OrderBean orderBean) {
        // The server total is handed to the list before the rows are checked, so it is set on an
        // empty reply too.
        mPrlvTab0.setmTotalNum(orderBean.getTotal());
        List<OrderBean.Order> lists = orderBean.getRows();
        // A null or empty page counts as no data. During a load-more the counter goes back one
        // page and the rows already shown stay in the adapter, while during a full reload the
        // adapter is cleared. In both cases the tip with "4444" is shown in place of the list.
        if (lists == null || lists.size() == 0) {
            if (! mIsTab0Refresh) {
                mTab0Page--;
                mPrlvTab0.setmCurPage(mTab0Page);
            } else {
                mTab0Adapter.clearDatas();
                mTab0Adapter.notifyDataSetChanged();
            }
            callFailureAction(0, "4444");
        } else {
            discallFailureAction(0);
            // A full reload replaces the rows; a load-more appends them after the rows already
            // held.
            if(mIsTab0Refresh) {
                mTab0Adapter.clearDatas();
            }
            mTab0Adapter.addDatas(lists);
            mTab0Adapter.notifyDataSetChanged();
        }
        // Runs after either branch, so the pull indicator ends once a reply has been handled.
        tab0Complete();
    }

    /**
     * Same flow as setTab0Data, applied to status 1; setTab2Data and setTab4Data repeat it for
     * statuses 2 and 4.
     */
    private void setTab1Data(OrderBean orderBean) {
        mPrlvTab1.setmTotalNum(orderBean.getTotal());
        List<OrderBean.Order> lists = orderBean.getRows();
        if (lists == null || lists.size() == 0) {
            if (! mIsTab1Refresh) {
                mTab1Page--;
                mPrlvTab1.setmCurPage(mTab1Page);
            } else {
                mTab1Adapter.clearDatas();
                mTab1Adapter.notifyDataSetChanged();
            }
            callFailureAction(1, "4444");
        } else {
            discallFailureAction(1);
            if(mIsTab1Refresh) {
                mTab1Adapter.clearDatas();
            }
            mTab1Adapter.addDatas(lists);
            mTab1Adapter.notifyDataSetChanged();
        }
        tab1Complete();
    }

    private void setTab2Data(OrderBean orderBean) {
        mPrlvTab2.setmTotalNum(orderBean.getTotal());
        List<OrderBean.Order> lists = orderBean.getRows();
        if (lists == null || lists.size() == 0) {
            if (! mIsTab2Refresh) {
                mTab2Page--;
                mPrlvTab2.setmCurPage(mTab2Page);
            } else {
                mTab2Adapter.clearDatas();
                mTab2Adapter.notifyDataSetChanged();
            }
            callFailureAction(2, "4444");
        } else {
            discallFailureAction(2);
            if(mIsTab2Refresh) {
                mTab2Adapter.clearDatas();
            }
            mTab2Adapter.addDatas(lists);
            mTab2Adapter.notifyDataSetChanged();
        }
        tab2Complete();
    }

    private void setTab4Data(OrderBean orderBean) {
        mPrlvTab4.setmTotalNum(orderBean.getTotal());
        List<OrderBean.Order> lists = orderBean.getRows();
        if (lists == null || lists.size() == 0) {
            if (! mIsTab4Refresh) {
                mTab4Page--;
                mPrlvTab4.setmCurPage(mTab4Page);
            } else {
                mTab4Adapter.clearDatas();
                mTab4Adapter.notifyDataSetChanged();
            }
            callFailureAction(4, "4444");
        } else {
            discallFailureAction(4);
            if(mIsTab4Refresh) {
                mTab4Adapter.clearDatas();
            }
            mTab4Adapter.addDatas(lists);
            mTab4Adapter.notifyDataSetChanged();
        }
        tab4Complete();
    }

    /**
     * Hides a tab's list and shows its tip with the given code; a status other than 0, 1, 2 or 4
     * changes nothing. The code is one of the fixed strings used in this class or, from netFail, a
     * resource message.
     */
    protected void callFailureAction(int status, String code) {
        switch (status) {
            case 0:
                mPrlvTab0.setVisibility(View.GONE);
                mTipTab0.setVisibility(View.VISIBLE);
                mTipTab0.setTip(code);
                break;
            case 1:
                mPrlvTab1.setVisibility(View.GONE);
                mTipTab1.setVisibility(View.VISIBLE);
                mTipTab1.setTip(code);
                break;
            case 2:
                mPrlvTab2.setVisibility(View.GONE);
                mTipTab2.setVisibility(View.VISIBLE);
                mTipTab2.setTip(code);
                break;
            case 4:
                mPrlvTab4.setVisibility(View.GONE);
                mTipTab4.setVisibility(View.VISIBLE);
                mTipTab4.setTip(code);
                break;
        }
    }

    /**
     * Reverses callFailureAction for one tab by showing the list and hiding the tip; setTabNData
     * calls it only when rows arrived.
     */
    private void discallFailureAction(int status) {
        switch (status) {
            case 0:
                mPrlvTab0.setVisibility(View.VISIBLE);
                mTipTab0.setVisibility(View.GONE);
                break;
            case 1:
                mPrlvTab1.setVisibility(View.VISIBLE);
                mTipTab1.setVisibility(View.GONE);
                break;
            case 2:
                mPrlvTab2.setVisibility(View.VISIBLE);
                mTipTab2.setVisibility(View.GONE);
                break;
            case 4:
                mPrlvTab4.setVisibility(View.VISIBLE);
                mTipTab4.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 获取订单列表
     */
    private void order_list(final int status) {
        // Without a login no request is sent, and toLoginAgain is called with an empty message.
        if (! LoginDP.isLogin()) {
            toLoginAgain("");
            return;
        }

        int pageNum;
        String isPay = "0";
        // Chooses the page counter and isPay value for the tab: status 0 sends "0", statuses 1 and
        // 2 both send "1", and status 4 sends "3". Any other status asks for page 1 with isPay
        // "0".
        switch (status) {
            case 0:
                pageNum = mTab0Page;
                isPay = "0";
                break;
            case 1:
                pageNum = mTab1Page;
                isPay = "1";
                break;
            case 2:
                pageNum = mTab2Page;
                isPay = "1";
                break;
            case 4:
                pageNum = mTab4Page;
                isPay = "3";
                break;
            default:
                pageNum = 1;
                break;
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("sessionKey", LoginDP.getLogin().getSessionId());
        param.put("memberId", LoginDP.getLogin().getId());
        param.put("isPay", isPay);
        // Statuses 1 and 2 share isPay, so the extra field tells them apart: status 2 sends isGet
        // "3", and status 1 sends notGet "3".
        if (status == 2) {
            param.put("isGet", "3");
        }
        if (status == 1) {
            param.put("notGet", "3");
        }
        param.put("page", String.valueOf(pageNum));
        // The rows asked for here are the page size given to each list in initView.
        param.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
        Xutils.post("https://user.ordermeal.example/api/order/list?", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                // The body is parsed first as BaseResponse only to check its code; "9999" sends
                // the member to log in again with the server message, and nothing is shown in the
                // tab.
                if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                    toLoginAgain(baseResponse.getMsg());
                    return;
                }
                // The same JSON is then parsed as OrderBean. A non-null row list, even an empty
                // one, goes to the handler, and the empty case is handled in setTabNData.
                OrderBean orderBean = GsonTools.parseJsonToBean(result, OrderBean.class);
                if(orderBean != null && orderBean.getRows() != null) {
                    isLoadSuccess = true;
                    Bundle bundle = new Bundle();
                    // OrderBean travels in a Bundle through putSerializable, so it has to be
                    // Serializable; msg.what carries the status so mHandler can pick the tab.
                    bundle.putSerializable("OrderBean", orderBean);
                    Message msg = mHandler.obtainMessage();
                    msg.what = status;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    // A body that does not parse, or has no row list, is handled like a failed
                    // request.
                    onError(null, false);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any error shows the tab's tip with "3333".
                callFailureAction(status, "3333");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onRetry(int retryCode) {
        // Reloads only the tab whose code is given, keeping its current page counter and refresh
        // flag.
        requestData(retryCode);
    }

    /**
     * Created without a Looper, so it is bound to the looper of the thread that constructs this
     * page; setTabNData and the delayed completions run there. Messages whose what is not 0, 1, 2
     * or 4 are ignored.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setTab0Data((OrderBean)msg.getData().get("OrderBean"));
                    break;
                case 1:
                    setTab1Data((OrderBean)msg.getData().get("OrderBean"));
                    break;
                case 2:
                    setTab2Data((OrderBean)msg.getData().get("OrderBean"));
                    break;
                case 4:
                    setTab4Data((OrderBean)msg.getData().get("OrderBean"));
                    break;
            }
        }
    };

    /**
     * Given to all four adapters; any message, whatever its what or data, reloads every tab from
     * page 1.
     */
    Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshRequestData();
            super.handleMessage(msg);
        }
    };

    /**
     * Serves the four prebuilt views from mViewList; views are added and removed but never
     * recreated.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so an identity check is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view only from the container; it stays in mViewList and is added back
            // when the page is shown again.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside mTitles for any position.
            return mTitles[position % mTitles.length];
        }
    };
}
