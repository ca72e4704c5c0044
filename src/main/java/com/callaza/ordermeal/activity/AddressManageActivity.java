/*
 * Shows the logged-in member's shipping addresses in a list that loads further pages on a pull
 * from the end, and opens the add/edit screen for a new or tapped entry. Loading starts in
 * initComponent and runs through toRequestData and refreshRequestData, or through the pull
 * listener, into requestData and address_list, which posts the page request. A successful reply
 * reaches setData through mHandler; setData and loadMoreFail both end in complete, which stops the
 * pull indicator. mPage and mIsRefresh are shared by these steps: a refresh resets to page 1 and
 * replaces the rows, a load-more advances the page and appends, and an empty or failed load-more
 * steps the page back.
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

public class AddressManageActivity extends BaseActivity implements OnRetryListener{
    @ViewInject(id = R.id.activity_address_list_ptrlv)
    private PullToRefreshListView mPtrlv;

    @ViewInject(id = R.id.activity_address_list_tipview)
    private TipView mTipView;

    private AddressListAdapter mAddressListAdapter;

    private ListView mListView;

    /**
     * Current page, starting at 1; it is sent as the page parameter and copied into the list with
     * setmCurPage each time it changes.
     */
    private int mPage = 1;

    /**
     * True when the pending request replaces the list (first load, retry, return from the edit
     * screen); false when it appends a further page after a pull.
     */
    private boolean mIsRefresh = true;

    //加载数据
    /**
     * Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Reads the bean that address_list's onSuccess stored under the same key, so setData
            // and its adapter updates run on this handler's thread instead of inside the network
            // callback.
            setData((AddressBean) msg.getData().get("AddressBean"));
        }
    };

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initComponent() {
        // Without a login the screen asks for login and closes at once, leaving the list,
        // listeners and first request unset.
        if (!LoginDP.isLogin()) {
            toLoginAgain("");
            finish();
        } else {
            setTitleBarTitle("管理收货地址", true);
            showTitleRightBtn("增加地址", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Request code 1119 is used for both add and edit launches, and
                    // onActivityResult reloads only on that code.
                    startActivityForResult(new Intent(mContext, AddressAddActivity.class).putExtra("IsAdd", true), 1119);
                }
            });

            mListView = mPtrlv.getRefreshableView();

            // Only pulling from the end is enabled, so the refresh listener only fetches further
            // pages; the first page comes from toRequestData.
            mPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

            mPtrlv.setmCurPage(mPage);

            mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);

            mAddressListAdapter = new AddressListAdapter(mContext, new ArrayList<AddressBean.Address>(), true);
            mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));

            mListView.setDividerHeight(1);
            mListView.setAdapter(mAddressListAdapter);
            mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean noMoreData) {
                    // When the list reports no more data, no request is made; otherwise, from page
                    // 2 for example, mPage becomes 3 and that page is appended.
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
                    // List positions are one ahead of adapter indices, so position 0 is ignored
                    // and position n opens adapter item n-1 for editing.
                    if (position - 1 >= 0)
                        startActivityForResult(new Intent(mContext, AddressAddActivity.class).putExtra("IsAdd", false)
                                .putExtra("Address", mAddressListAdapter.getList().get(position - 1)), 1119);
                }
            });

            mTipView.setOnRetryAction(0);
            setOnRetryListener(this);

            toRequestData();

        }
    }

    /**
     * 开始联网请求数据
     */
    private void toRequestData() {
        if (!NetworkUtil.isNetworkConnected(mContext))
            callFailureAction(0, "04");
        else {
            callFailureAction(0, "0000");
            refreshRequestData();
        }
    }

    /**
     * 联网请求刷新数据
     */
    private void refreshRequestData() {
        mIsRefresh = true;
        mPage = 1;
        mPtrlv.setmCurPage(mPage);
        requestData();
    }

    /**
     * 联网请求数据
     */
    private void requestData() {
        // Checked again here because load-more pulls enter at this point without passing through
        // toRequestData.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
            loadMoreFail();
        } else {
            address_list();
        }
    }

    /**
     * 地址列表
     */
    private void address_list() {
        if (!LoginDP.isLogin())
            toLoginAgain("");
        else {
            Map<String, String> map = new HashMap<String, String>();
            // Session and member id are read from the stored login on every call, and page with
            // rows asks for a window of PAGE_SIZE entries at page mPage.
            map.put("sessionKey", LoginDP.getLogin().getSessionId());
            map.put("memberId", LoginDP.getLogin().getId());
            map.put("page", String.valueOf(mPage));
            map.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
            Xutils.post("https://user.shop.example/api/address/list?", map, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.d(result);

                    BaseResponse response = GsonTools.parseJsonToBean(result, BaseResponse.class);
                    // The reply is parsed twice: first as BaseResponse, where code "9999" sends
                    // the user to login with the server's message, then as AddressBean, where only
                    // code "0" counts as success.
                    if (response != null && "9999".equals(response.getCode()))
                        toLoginAgain(response.getMsg());
                    else {
                        AddressBean addressBean = GsonTools.parseJsonToBean(result, AddressBean.class);
                        if (addressBean != null && "0".equals(addressBean.getCode())) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("AddressBean", addressBean);
                            Message msg = mHandler.obtainMessage();
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            callFailureAction(0, "3333");
                            loadMoreFail();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport error is handled the same way as a rejected reply: failure state
                    // shown and, for a load-more, the page stepped back.
                    callFailureAction(0, "3333");
                    loadMoreFail();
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
     * @param addressBean 根据addressBean数据设置布局
     */
    private void setData(AddressBean addressBean) {
        // Passes the server's total to the list, alongside the page and page size set on it
        // earlier.
        mPtrlv.setmTotalNum(addressBean.getTotal());
        List<AddressBean.Address> list = addressBean.getRows();
        if (list == null || list.size() == 0) {
            // An empty load-more, say page 4, steps mPage back to 3 so the next pull asks for page
            // 4 again; an empty first page clears the list and shows the "4444" failure state.
            if (!mIsRefresh) {
                mPage--;
                mPtrlv.setmCurPage(mPage);
            } else {
                mAddressListAdapter.clearDatas();
                mAddressListAdapter.notifyDataSetChanged();

                callFailureAction(0, "4444");
            }
        } else {
            discallFailureAction();

            // A refresh drops the old rows before adding; a load-more keeps them and appends the
            // new page.
            if (mIsRefresh) {
                mAddressListAdapter.clearDatas();
            }

            mAddressListAdapter.addDatas(list);
            mAddressListAdapter.notifyDataSetChanged();
        }

        complete();
    }

    private void complete() {
        // The pull indicator is closed after a 300 ms delay posted on mHandler, not at once.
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
        // A refresh keeps page 1, so only a load-more has a page to undo.
        if (!mIsRefresh) {
            mPage--;
            mPtrlv.setmCurPage(mPage);
        }
        complete();
    }

    @Override
    public void onRetry(int actionId) {
        toRequestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request 1119 reloads from page 1, and RESULT_OK is set so
        // this activity's caller also learns of the change.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 1119:
                    setResult(RESULT_OK);
                    toRequestData();
                    break;
            }
    }
}
