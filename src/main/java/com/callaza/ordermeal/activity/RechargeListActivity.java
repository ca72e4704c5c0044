/*
 * Shows the user's recharge history as a paged list that loads the next page when pulled from the
 * end. Loading restarts from page 1 after a network check. Each page comes from the recharge list
 * call with the session key, and the parsed bean goes through mHandler to setData. mPage and
 * mIsRefresh together decide whether a response replaces the list or appends to it. A failed or
 * empty load-more steps mPage back so the same page is asked for again, and onRetry restarts from
 * page 1.
 */
package com.callaza.ordermeal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.RechargeListAdapter;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.RechargeListBean;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltero.annotation.view.ViewInject;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class RechargeListActivity extends BaseActivity implements OnRetryListener {

    @ViewInject(id = R.id.activity_recharge_list_ptrlv)
    private PullToRefreshListView mPtrlv;
    private ListView mListView;

    private RechargeListAdapter mRechargeListAdapter;

    /**
     * Every change to mPage is mirrored into mPtrlv through setmCurPage.
     */
    private int mPage = 1;
    /**
     * True means the next response replaces the list (page 1); false means it appends (a
     * load-more).
     */
    private boolean mIsRefresh = true;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_recharge_list;
    }

    @Override
    protected void initComponent() {
        // Without a login no request can be made, so the screen closes right after sending the
        // user to log in.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
            return;
        }
        setTitleBarTitle("充值明细", true);
        mListView = mPtrlv.getRefreshableView();
        // Only pull-from-end is enabled, so a pull only loads more; reloading from page 1 happens
        // through onRetry or onActivityResult.
        mPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPtrlv.setmCurPage(mPage);
        mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);
        mRechargeListAdapter = new RechargeListAdapter(mContext, new ArrayList<RechargeListBean.RechargeList>(), false);
        mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mRechargeListAdapter);
        mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean noMoreData) {
                // When the widget reports noMoreData, nothing is requested and mPage is left
                // unchanged.
                if (noMoreData) {
                    return;
                }
                mIsRefresh = false;
                // mPage is advanced before the request; loadMoreFail or an empty page takes it
                // back.
                mPage++;
                mPtrlv.setmCurPage(mPage);
                requestData();
            }
        });
        setOnRetryListener(this);
        toRequestData();
    }

    private void toRequestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
        } else {
            callFailureAction(0, "0000");
            refreshRequestData();
        }
    }

    private void refreshRequestData() {
        // Resetting both fields makes setData clear the list before adding the page-1 rows.
        mIsRefresh = true;
        mPage = 1;
        mPtrlv.setmCurPage(mPage);
        requestData();
    }

    private void requestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
            loadMoreFail();
        } else {
            recharge_list();
        }
    }

    /**
     * Every message sent here carries a RechargeListBean, so what is never checked; the delayed
     * Runnable from complete runs as a callback and does not reach handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            RechargeListBean rechargeListBean = (RechargeListBean) bundle.get("RechargeListBean");
            setData(rechargeListBean);
        }
    };

    //充值明细列表
    private void recharge_list() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("page", String.valueOf(mPage));
            // rows uses PubConfig.PAGE_SIZE, the same size given to mPtrlv, so page numbers line
            // up with what the widget counts.
            map.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
            Xutils.post("https://server.example/api/recharge/list?", map, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callFailureAction(0, "3333");
                    loadMoreFail();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        toLoginAgain(baseResponse.getMsg());
                        return;
                    }

                    RechargeListBean rechargeListBean = GsonTools.parseJsonToBean(result, RechargeListBean.class);
                    // A code other than 0, or a body that fails to parse, is handled like a
                    // network error, including the page step-back.
                    if (rechargeListBean != null && "0".equals(rechargeListBean.getCode())) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("RechargeListBean", rechargeListBean);
                        Message msg = mHandler.obtainMessage();
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    } else {
                        callFailureAction(0, "3333");
                        loadMoreFail();
                    }
                }

            });
        }
    }

    private void setData(RechargeListBean bean) {
        // The total from each response is passed to mPtrlv.
        mPtrlv.setmTotalNum(bean.getTotal());
        List<RechargeListBean.RechargeList> list = bean.getRows();
        // For example, if a load-more for page 3 returns no rows, mPage drops back to 2, so the
        // next pull asks for page 3 again. On a refresh, the list is cleared instead and the empty
        // state is shown.
        if (list == null || list.size() == 0) {
            if (!mIsRefresh) {
                mPage--;
                mPtrlv.setmCurPage(mPage);
            } else {
                mRechargeListAdapter.clearDatas();
                mRechargeListAdapter.notifyDataSetChanged();
                callFailureAction(0, "4444");
            }
        } else {
            discallFailureAction();
            if (mIsRefresh) {
                mRechargeListAdapter.clearDatas();
            }
            mRechargeListAdapter.addDatas(list);
            mRechargeListAdapter.notifyDataSetChanged();
        }

        complete();
    }

    private void complete() {
        // onRefreshComplete runs 300 ms later through mHandler, on every path that ends a load.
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
        // Only a load-more has a page to undo; a failed refresh stays on page 1.
        if (!mIsRefresh) {
            mPage--;
            mPtrlv.setmCurPage(mPage);
        }
        complete();
    }

    @Override
    public void onRetry(int flag) {
        toRequestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Reloads from page 1 and passes RESULT_OK up to this screen's own caller.
                    case 1119:
                        setResult(Activity.RESULT_OK);
                        toRequestData();
                        break;
                }
                break;
        }
    }

}
