/*
 * Lists the logged-in member's delivery addresses in a pull-up paged list and returns the tapped
 * one to the caller as the "Address" extra. A full load starts in initComponent through
 * toRequestData, which checks the network and calls refreshRequestData for page 1. Pulling from
 * the end bumps mPage and calls requestData for the next page. address_list posts the page and
 * size, and a good reply is handed as a parsed AddressBean to mHandler, whose handleMessage calls
 * setData to replace or append rows. mPage and mIsRefresh are shared by these steps: a failed or
 * empty load-more rolls mPage back, and complete always ends the pull indicator.
 */
package com.callaza.ordermeal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.AddressListAdapter;
import com.callaza.ordermeal.bean.AddressBean;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.TipView;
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

public class AddressActivity extends BaseActivity implements OnRetryListener {

    @ViewInject(id = R.id.activity_address_list_ptrlv)
    private PullToRefreshListView mPtrlv;

    @ViewInject(id = R.id.activity_address_list_tipview)
    private TipView mTipView;

    private ListView mListView;
    private AddressListAdapter mAddressListAdapter;

    /**
     * 1-based page number sent as "page"; it is raised before a load-more and lowered again when
     * that load fails or returns no rows.
     */
    private int mPage = 1;
    /**
     * True while the current request reloads page 1, so setData clears old rows first; false for a
     * load-more, so rows are appended.
     */
    private boolean mIsRefresh = true;


    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initComponent() {

        // Without a login nothing can be loaded, so the screen asks for login and closes at once.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            setTitleBarTitle("\u9009\u62e9\u6536\u8d27\u5730\u5740", true);
            showTitleRightBtn("\u7ba1\u7406\u6536\u8d27\u5730\u5740", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Managing addresses happens on a separate screen; its RESULT_OK comes back
                    // through onActivityResult.
                    toActivityForResult(AddressManageActivity.class, RequestCodeCofig.REQUESTCODE_ADDRESS_MANAGE);
                }
            });

            mListView = mPtrlv.getRefreshableView();
            // Only the pull from the bottom is enabled and it means load-more; a full reload
            // happens only through toRequestData.
            mPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mPtrlv.setmCurPage(mPage);
            mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);
            mAddressListAdapter = new AddressListAdapter(mContext, new ArrayList<AddressBean.Address>(), false);
            mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
            mListView.setDividerHeight(1);
            mListView.setAdapter(mAddressListAdapter);

            mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView,
                                      boolean noMoreData) {
                    // When the widget reports no more data the pull sends no request. Otherwise,
                    // e.g. from page 1, mPage becomes 2, the widget is told, and page 2 is
                    // requested as an append.
                    if (!noMoreData) {
                        mIsRefresh = false;
                        mPage++;
                        mPtrlv.setmCurPage(mPage);
                        requestData();
                    }
                }
            });
            mPtrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions below 1 are ignored and position p maps to adapter index p - 1,
                    // e.g. the first address at position 1 reads index 0.
                    if (position - 1 >= 0) {
                        // The chosen address goes into the result intent, and finishing returns it
                        // to the caller.
                        setResult(RESULT_OK, new Intent().putExtra("Address", mAddressListAdapter.getList().get(position - 1)));
                        finish();
                    }
                }

            });


            // Retry is registered for id 0, the id every callFailureAction call here uses, and
            // onRetry answers it with a fresh load from page 1.
            mTipView.setOnRetryAction(0);
            setOnRetryListener(this);
            toRequestData();
        }

    }

    /**
     * Entry point for a full load: with no network it reports code "04" through callFailureAction,
     * otherwise it reports "0000" and then reloads page 1.
     */
    private void toRequestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
        } else {
            callFailureAction(0, "0000");
            refreshRequestData();
        }
    }

    /**
     * 刷新
     */
    private void refreshRequestData() {
        // Resets paging so setData clears the list and the widget counts from page 1 again.
        mIsRefresh = true;
        mPage = 1;
        mPtrlv.setmCurPage(mPage);
        requestData();
    }

    /**
     * Shared by reload and load-more; losing the connection here also undoes a load-more's page
     * step through loadMoreFail.
     */
    private void requestData() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
            loadMoreFail();
        } else {
            address_list();
        }
    }

    /**
     * 获取收货地址列表
     */
    private void address_list() {
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // Session key and member id come from the stored login; page and rows pick one page of
            // PAGE_SIZE addresses.
            params.put("sessionKey", LoginDP.getLogin().getSessionId());
            params.put("memberId", LoginDP.getLogin().getId());
            params.put("page", String.valueOf(mPage));
            params.put("rows", String.valueOf(PubConfig.PAGE_SIZE));

            Callback.CommonCallback<String> callBack = new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);
                    // The reply is parsed twice: first as BaseResponse, where code "9999" sends
                    // the user to log in again, then as AddressBean, whose code "0" carries the
                    // rows.
                    BaseResponse mBaseResult = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    if (mBaseResult != null && "9999".equals(mBaseResult.getCode())) {
                        toLoginAgain(mBaseResult.getMsg());
                    } else {
                        AddressBean mBean = GsonTools.parseJsonToBean(result, AddressBean.class);
                        if (mBean != null && "0".equals(mBean.getCode())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("AddressBean", mBean);
                            // The bean travels to mHandler in a Bundle, so setData and the adapter
                            // update run in handleMessage on the handler's thread.
                            Message msg = mHandler.obtainMessage();
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            // A reply that fails to parse or carries any other code shows failure
                            // "3333" and rolls back a load-more.
                            callFailureAction(0, "3333");
                            loadMoreFail();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport or server errors are handled exactly like a bad reply code.
                    callFailureAction(0, "3333");
                    loadMoreFail();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            };
            Xutils.post("https://user.shop.example/api/address/list?", params, callBack);
        }
    }

    /**
     * Applies one page of results; the total is passed to the widget first so it can work out
     * whether more pages remain.
     */
    private void setData(AddressBean mBean) {
        mPtrlv.setmTotalNum(mBean.getTotal());
        final List<AddressBean.Address> mList = mBean.getRows();
        // Empty page: a load-more only steps mPage back, e.g. 3 to 2, and keeps the shown rows; a
        // reload empties the list and shows code "4444".
        if (mList == null || mList.size() == 0) {
            if (!mIsRefresh) {
                mPage--;
                mPtrlv.setmCurPage(mPage);
            } else {
                mAddressListAdapter.clearDatas();
                mAddressListAdapter.notifyDataSetChanged();
                callFailureAction(0, "4444");
            }
        } else {
            // Rows arrived, so any failure tip is hidden; a reload replaces the old rows, while a
            // load-more appends after them.
            discallFailureAction();
            if (mIsRefresh) {
                mAddressListAdapter.clearDatas();
            }
            mAddressListAdapter.addDatas(mList);
            mAddressListAdapter.notifyDataSetChanged();
        }
        // Reached on every path through setData, so the pull indicator always stops after a reply.
        complete();
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity; complete also posts its delayed runnable through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AddressBean mBean = (AddressBean) msg.getData().get("AddressBean");
            setData(mBean);
        }
    };

    private void complete() {
        // Ends the refresh 300 ms later rather than at once.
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
        // A reload keeps mPage at 1; only a load-more is undone, e.g. a failed fetch of page 4
        // sets mPage back to 3 so the next pull asks for page 4 again.
        if (!mIsRefresh) {
            mPage--;
            mPtrlv.setmCurPage(mPage);
        }
        complete();
    }

    @Override
    public void onRetry(int forWhat) {
        // A retry always restarts at page 1, not at the page that failed.
        toRequestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the manage screen matters: RESULT_OK is passed on to this
        // screen's own caller and the list reloads from page 1 to show the changes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCodeCofig.REQUESTCODE_ADDRESS_MANAGE:
                    setResult(RESULT_OK);
                    toRequestData();
                    break;
            }
        }
    }


}
