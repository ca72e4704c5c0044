/*
 * Shows a paged list of businesses for one zone, loaded by POST requests and filtered by an
 * optional name from the search box. initComponent wires up the pull-to-refresh list and loads
 * page 1. Pulling from the end requests the next page, and the search button starts again from
 * page 1. Each successful reply goes through mHandler to setData, which replaces or appends rows
 * depending on mIsRefresh. mPage and mIsRefresh are shared by every request path and must be set
 * before business_list runs, because it reads mPage and setData reads mIsRefresh.
 */
package com.callaza.ordermeal.activity;

import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.BusinessListAdapter;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.bean.BusinessListBean.BusinessList;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.TipView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltero.annotation.view.ViewInject;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.NetworkUtil;
import com.eltero.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

/**
 * 商家列表(Seller)
 */
public class SellerActivity extends BaseActivity implements OnRetryListener {

    @ViewInject(id = R.id.activity_seller_ptrlv)
    private PullToRefreshListView mPtrlv;

    @ViewInject(id = R.id.activity_seller_tipview)
    private TipView mTipView;

    @ViewInject(click = "onClick", id = R.id.layout_search_btn_search)
    private Button mBtnSearch;

    @ViewInject(id = R.id.layout_search_edt_content)
    private EditText mEdtContent;

    private ListView mListView;
    private BusinessListAdapter mBusinessListAdapter;

    /**
     * Zone id taken from the launching intent's "zoneId" extra and sent with every request.
     */
    private String mZoneId;

    /**
     * Page number sent to the server, starting at 1. It goes up by one on each load-more and steps
     * back when that page is empty or fails: for example, 3 becomes 4 on a pull and returns to 3
     * on an empty reply.
     */
    private int mPage = 1;
    /**
     * When true, the next rows received replace the list; when false, they are appended to it.
     */
    private boolean mIsRefresh = true;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_seller;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("商家列表", true);

        mZoneId = getIntent().getStringExtra("zoneId");

        mListView = mPtrlv.getRefreshableView();
        // Only pulling up from the bottom is enabled, so refreshes come from retry and search
        // rather than from a pull.
        mPtrlv.setMode(Mode.PULL_FROM_END);
        // The list's current page and page size are kept in step with mPage and the request's rows
        // value.
        mPtrlv.setmCurPage(mPage);
        mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);
        mBusinessListAdapter = new BusinessListAdapter(mContext, new ArrayList<BusinessList>(), false);
        mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mBusinessListAdapter);
        mPtrlv.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean noMoreData) {
                // A pull past the last page does nothing; any other pull loads the next page.
                if (noMoreData) {
                    // 不可刷新
                } else {
                    // 加载下一页
                    mIsRefresh = false;
                    // The page must be advanced before requestData, since business_list reads
                    // mPage to build the request.
                    mPage++;
                    mPtrlv.setmCurPage(mPage);
                    requestData();
                }
            }
        });
        mPtrlv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and every other position maps to adapter index position -
                // 1, so position 1 is the first business; the login check can stop the tap before
                // any row is read.
                if ((position - 1) >= 0) {
                    // 未登陆，请先登陆
                    if (Tools.needToLogin(mContext, 1120))
                        return;
                    BusinessList kBusinessList = mBusinessListAdapter.getList().get(position - 1);
                    // isProduct 0 goes through the open-state and hours checks before
                    // AffirmPayActivity, 1 goes straight to GoodsListActivity, and any other value
                    // does nothing.
                    if (kBusinessList.getIsProduct() == 0) {
                        // 店铺
                        if (kBusinessList.getIsBusiness() == 0) {
                            // 暂停线上营业，不可点单哦！
                            showRemindDialog();
                        } else {
                            // 营业中, 是否在规定营业时间点单
                            boolean isBizTime = Tools.isBusinessTime(mContext,
                                                                     kBusinessList.getStartTime(),
                                                                     kBusinessList.getEndTime(),
                                                                     true);
                            // Outside the start and end times the tap opens nothing.
                            if (isBizTime) {
                                // 进入店铺
                                startActivity(new Intent(mContext,
                                                         AffirmPayActivity.class).putExtra("BusinessList",
                                                                                           kBusinessList));
                            }
                        }
                    } else if (1 == kBusinessList.getIsProduct()) {
                        // 商城
                        startActivity(new Intent(mContext, GoodsListActivity.class).putExtra("BusinessList",
                                                                                             kBusinessList));
                    }
                }
            }
        });

        // 失败布局重试监听
        mTipView.setOnRetryAction(0);
        mTipView.setOnRetryListener(this);

        // The first load runs only after the list and tip view are wired, since failures are
        // reported through mTipView.
        toRequestData();
    }

    /**
     * One-button notice whose button has no listener, so it only dismisses the dialog.
     */
    private void showRemindDialog() {
        Builder builder = new Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("商家已启用暂停线上营业！");
        builder.setNegativeButton("确认", null);
        builder.create().show();
    }

    /** 获取商家数据 */
    private void toRequestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            // 友好提示, 无网络
            callFailureAction("04");
        } else {
            // Without a network the tip shows code 04 and nothing is sent. Otherwise the tip shows
            // 0000 and stays up until setData receives a non-empty page.
            callFailureAction("0000");
            refreshRequestData();
        }
    }

    /** 刷新请求 */
    private void refreshRequestData() {
        // Resets paging so the reply replaces the whole list from page 1.
        mIsRefresh = true;
        mPage = 1;
        mPtrlv.setmCurPage(mPage);
        requestData();
    }

    /** 请求数据 */
    private void requestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            // 友好提示, 无网络
            callFailureAction("04");
            // loadMoreFail undoes the page increment of a load-more that could not be sent.
            loadMoreFail();
        } else {
            business_list(mEdtContent.getText().toString().trim());
        }
    }

    /** 联网请求商家列表数据 */
    private void business_list(String businessName) {

        // 请求参数
        Map<String, String> _Map = new HashMap<String, String>();
        // Parameters are the zone, an optional trimmed name filter, page and page size as strings,
        // and the session id as sessionKey only when logged in with a non-empty one.
        _Map.put("zoneId", mZoneId);
        if (!StringUtil.isEmpty(businessName)) {
            _Map.put("businessName", businessName);
        }
        _Map.put("page", String.valueOf(mPage));
        _Map.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
        if (LoginDP.isLogin() && !StringUtil.isEmpty(LoginDP.getLogin().getSessionId())) {
            _Map.put("sessionKey", LoginDP.getLogin().getSessionId());
        }

        // 加载框
        showLoadingDialog();
        // Code "0" goes through mHandler to setData, and code "9999" goes to toLoginAgain with the
        // server message. An unparsable body, giving a null bean, or any other code is handled
        // like a request error.
        Xutils.post("https://user.shop.example/api/business/list?", _Map, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 关闭加载
                closeLoadingDialog();
                callFailureAction("3333");
                loadMoreFail();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // 关闭加载
                closeLoadingDialog();
                LogUtil.d(result);

                BusinessListBean kBusinessListBean = GsonTools.parseJsonToBean(result, BusinessListBean.class);

                if (kBusinessListBean != null && "0".equals(kBusinessListBean.getCode())) {
                    // The bean travels as a Serializable in the message Bundle and is read back by
                    // the same key in handleMessage.
                    Bundle kBundle = new Bundle();
                    kBundle.putSerializable("BusinessListBean", kBusinessListBean);
                    Message kMessage = mHandler.obtainMessage();
                    kMessage.setData(kBundle);
                    mHandler.sendMessage(kMessage);
                } else if (kBusinessListBean != null && "9999".equals(kBusinessListBean.getCode())) {
                    toLoginAgain(kBusinessListBean.getMsg());
                } else {
                    callFailureAction("3333");
                    loadMoreFail();
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor on the thread that constructs the activity, so
     * setData and the delayed complete run on that thread's looper.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            setData((BusinessListBean) msg.getData().get("BusinessListBean"));
        }

    };

    private void setData(BusinessListBean businessListBean) {
        // The total is stored on the list before the rows are checked, even for an empty page.
        mPtrlv.setmTotalNum(businessListBean.getTotal());
        List<BusinessList> kBusinessLists = businessListBean.getRows();
        if ((kBusinessLists != null) && kBusinessLists.size() != 0) {
            // 去掉失败布局
            discallFailureAction();
            if (mIsRefresh) {
                // 刷新, 则清空, 否则, 加载更多
                mBusinessListAdapter.clearDatas();
            }
            mBusinessListAdapter.addDatas(kBusinessLists);
            mBusinessListAdapter.notifyDataSetChanged();
        } else {
            // An empty page on load-more steps mPage back, for example from 5 to 4, so the next
            // pull asks for page 5 again. On a refresh, the list is cleared and the tip shows
            // 4444.
            if (!mIsRefresh) {
                mPage--;
                mPtrlv.setmCurPage(mPage);
            } else {
                mBusinessListAdapter.clearDatas();
                mBusinessListAdapter.notifyDataSetChanged();
                callFailureAction("4444");
            }
        }

        // Both branches end the pull state.
        complete();
    }

    /**
     * Ends the pull state 300 ms later through mHandler rather than at once.
     */
    private void complete() {
        // 异步处理完成
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrlv.onRefreshComplete();
            }
        }, 300);
    }

    /**
     * A failed load-more steps the page back, as an empty page does, and ends the pull.
     */
    private void loadMoreFail() {
        if (!mIsRefresh) {
            mPage--;
            mPtrlv.setmCurPage(mPage);
        }
        complete();
    }

    /** 请求失败 */
    protected void callFailureAction(String errorCode) {
        // Hides the list and shows mTipView with the given code; only discallFailureAction makes
        // the list visible again.
        mPtrlv.setVisibility(View.GONE);
        mTipView.setVisibility(View.VISIBLE);
        mTipView.setTip(errorCode);
    }

    @Override
    protected void discallFailureAction() {
        mPtrlv.setVisibility(View.VISIBLE);
        mTipView.setVisibility(View.GONE);
    }

    /**
     * Retry checks the network again and reloads from page 1.
     */
    @Override
    public void onRetry(int actionId) {
        // 重试
        toRequestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void onClick(View v) {
        switch (v.getId()) {
        // Search sets refresh mode and page 1, then calls business_list directly, so the filtered
        // rows replace the list. No network check runs first.
        case R.id.layout_search_btn_search:
            mIsRefresh = true;
            mPage = 1;
            business_list(mEdtContent.getText().toString().trim());
            break;
        }
    }
}
