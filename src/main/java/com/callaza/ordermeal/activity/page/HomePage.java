/*
 * Home page that lists business zones under a banner and search header. initData builds the list
 * and banner, shows any cached banner, fetches a fresh one and prepares a one-shot location
 * client, then runs the permission chain in doSomething after the GPS prompt. Once permitted and
 * online, a location fix loads nearby zones; no fix, a failed or empty nearby result, or a search
 * falls back to the paged zone_list. Both responses reach setData or setSearchData through
 * mHandler, and the shared mIsSearch, mPage and mIsRefresh decide whether pull-up paging continues
 * and whether rows replace or append.
 */
package com.callaza.ordermeal.activity.page;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.callaza.ordermeal.R;
import com.callaza.ordermeal.activity.GoodsListActivity;
import com.callaza.ordermeal.activity.JsActivity;
import com.callaza.ordermeal.activity.SellerActivity;
import com.callaza.ordermeal.adapter.CloseListAdapter;
import com.callaza.ordermeal.bean.AdBean;
import com.callaza.ordermeal.bean.CloseListBean;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.GpsManager;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.callaza.ordermeal.widget.LocalImageHolderView;
import com.callaza.ordermeal.widget.TipView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eltero.app.AppConfig;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.AppUtils;
import com.eltero.util.NetworkUtil;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
public class HomePage extends BasePage implements OnRetryListener, OnItemClickListener {
    /**
     * Injected fields must keep no initializer. Injection happens in initView, inside the BasePage
     * constructor, before this class's field initializers run, so an initializer would overwrite
     * the injected view.
     */
    @ViewInject(R.id.page_homepage_ptrlv)
    private PullToRefreshListView mPtrlv;

    @ViewInject(R.id.page_homepage_tipview)
    private TipView mTipView;

    /**
     * 1-based page sent to zone_list. It is incremented before a load-more and stepped back when
     * that page fails or comes back empty.
     */
    private int mPage = 1;
    /**
     * True means the next result replaces the list rows; false means it appends to them.
     */
    private boolean mIsRefresh = true;
    private ConvenientBanner mConvenientBanner;
    private CloseListAdapter mCloseListAdapter;
    private List<AdBean.Ad> mAdList;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Nulled after the first successful fix, so that later refreshes skip location and go straight
     * to zone_list.
     */
    public AMapLocationClient mLocationClient = null;
    private EditText mEdtContent;
    private Button mBtnSearch;
    private String mContent;
    private ListView mListView;
    /**
     * Set true after a zone_list success and false after a nearby-list success; pull-up paging
     * only requests another page while it is true.
     */
    private boolean mIsSearch = false;

    public HomePage(Context context) {
        super(context);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.page_homepage, null);
        x.view().inject(this, convertView);
        return convertView;
    }

    @Override
    public void initData() {
        // Order matters. initPtrlv builds the head view and assigns mConvenientBanner, which
        // initBanner, getBannerData and productAdv_list then use. initLocation must run before the
        // GPS callback so that refreshRequestData finds a client.
        initPtrlv();
        initBanner();
        getBannerData();
        productAdv_list();
        mTipView.setOnRetryAction(0);
        mTipView.setOnRetryListener(this);
        initLocation();
        // Whichever choice the user makes in the GPS prompt, control continues into the permission
        // chain.
        new GpsManager(mContext).doGps(RequestCodeCofig.REQUESTCODE_GPS, new GpsManager.GpsItemClick() {
            @Override
            public void onNoOpenGpsClick() {
                doSomething();
            }

            @Override
            public void onOpenGpsClick() {
                doSomething();
            }
        });
        isInitSuccess = true;
    }
    @Override
    public void doSomething() {
        super.doSomething();
        //依次检查所需权限
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only the first missing permission is requested per call, all under the same request
            // code. Data loading starts only when a call finds all three permissions granted.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RequestCodeCofig.REQUESTCODE_PERMISSION_NET);
        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCodeCofig.REQUESTCODE_PERMISSION_NET);
        } else if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, RequestCodeCofig.REQUESTCODE_PERMISSION_NET);
        } else {
            toRequestData();
        }
    }

    private void initHeadView() {//广告头部
        View headView = LayoutInflater.from(mContext).inflate(R.layout.layout_homepage_top, null);
        mConvenientBanner = (ConvenientBanner) headView.findViewById(R.id.page_homepage_convenientBanner);
        mEdtContent = (EditText) headView.findViewById(R.id.layout_search_edt_content);
        mBtnSearch = (Button) headView.findViewById(R.id.layout_search_btn_search);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to refresh mode on page 1 and keeps the trimmed text in mContent, so
                // later load-more pages reuse the same query.
                mIsRefresh = true;
                mPage = 1;
                mContent = mEdtContent.getText().toString().trim();
                zone_list(mContent);
            }
        });
        // This header takes a list row ahead of the adapter's items, which the item-click offset
        // allows for.
        mListView.addHeaderView(headView);
    }

    private void productAdv_list() {
        Map<String, String> param = new HashMap<>();
        // Always asks for the first page of at most 8 ads.
        param.put("page", String.valueOf(1));
        param.put("rows", String.valueOf(8));
        final String url = "https://user.shop.example/api/productAdv/list?";
        Xutils.post(url, param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                AdBean bean = GsonTools.parseJsonToBean(result, AdBean.class);
                if (bean != null && "0".equals(bean.getCode())) {
                    List<AdBean.Ad> rows = bean.getRows();
                    // A "0" code with no rows leaves the banner, mAdList and the cache unchanged
                    // and shows no tip.
                    if (rows != null && rows.size() != 0) {
                        if (rows != null && !rows.isEmpty()) {
                            if (mAdList == null) {
                                mAdList = new ArrayList<>();
                            } else {
                                mAdList.clear();
                            }
                            mAdList.addAll(rows);

                            mConvenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                                @Override
                                public LocalImageHolderView createHolder() {
                                    return new LocalImageHolderView();
                                }
                            }, rows);
                            // The raw response is cached under "Banner" so that getBannerData can
                            // show it on the next start before the network answers.
                            AppConfig.commitString("Banner", result);
                            isLoadSuccess = true;
                        }
                    }
                } else {
                    // A banner failure goes through the same callFailureAction, which also hides
                    // the zone list.
                    callFailureAction(0, "3333");//默认状态码
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callFailureAction(0, "3333");//默认状态码
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getBannerData() {
        // Shows the banner saved by the last successful productAdv_list; with nothing cached, the
        // banner stays empty until the fetch returns.
        String json = AppConfig.getString("Banner");
        if (!StringUtil.isEmpty(json)) {
            AdBean adBean = GsonTools.parseJsonToBean(json, AdBean.class);
            List<AdBean.Ad> rows = adBean.getRows();
            if (mAdList == null) {
                mAdList = new ArrayList<>();
            } else {
                mAdList.clear();
            }
            mAdList.addAll(rows);

            mConvenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                @Override
                public LocalImageHolderView createHolder() {
                    return new LocalImageHolderView();
                }
            }, rows);
        }
    }

    private void initLocation() {
        mLocationOption = new AMapLocationClientOption();
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());

        mLocationOption.setOnceLocationLatest(true);//单次精准定位
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A fix counts only when the location is non-null and its error code is 0.
                boolean isLocation = false;
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        isLocation = true;
                    } else {
                        LogUtil.d(aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                    }
                }
                if (isLocation) {
                    // The client is stopped, destroyed and nulled, making this a one-time lookup;
                    // the address goes into the Tools statics before the nearby request.
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                    Tools.province = aMapLocation.getProvince();
                    Tools.city = aMapLocation.getCity();
                    Tools.district = aMapLocation.getDistrict();
                    LogUtil.d(aMapLocation.getLatitude() + ":" + aMapLocation.getLongitude());
                    // Longitude is passed first, matching requestData's (lo, la) order.
                    requestData(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                } else {
                    // With no usable fix, the page falls back to the full zone list, page 1, with
                    // no name filter.
                    mIsRefresh = true;
                    mPage = 1;
                    zone_list("");
                }
            }
        });
    }

    private void initPtrlv() {
        mListView = mPtrlv.getRefreshableView();
        initHeadView();
        // Only pull-from-end is enabled, so the refresh listener fires only for load-more.
        mPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPtrlv.setmCurPage(mPage);
        mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);
        mCloseListAdapter = new CloseListAdapter(mContext, new ArrayList<CloseListBean.CloseList>());
        mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
        mListView.setDividerHeight(1);
        mListView.setAdapter(mCloseListAdapter);

        mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isLastPage) {
                // Nearby results are not paged, so pulling just ends the spinner. For zone_list
                // results on page 2 that is not the last page, mPage becomes 3 and page 3 is
                // requested and appended.
                if (mIsSearch) {
                    if (!isLastPage) {
                        mIsRefresh = false;
                        mPage++;
                        mPtrlv.setmCurPage(mPage);
                        zone_list(mContent);
                    }
                } else {
                    complete();
                }
            }
        });
        mPtrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by 2 to skip the rows ahead of the adapter's items; for
                // example, position 2 maps to adapter item 0 and lower positions are ignored.
                if (position - 2 >= 0 && position - 2 <= mCloseListAdapter.getCount() - 1) {
                    CloseListBean.CloseList data = mCloseListAdapter.getItem(position - 2);
                    mContext.startActivity(new Intent(mContext, SellerActivity.class).putExtra("zoneId", data.getId()));
                }
            }
        });
    }

    private void initBanner() {
        int width = AppUtils.getScreenWidth(mContext);
        Tools.setLlParams(mConvenientBanner, width * 0, width);
        //设置指示器图标
        mConvenientBanner.setPageIndicator(new int[]{R.drawable.bg_page_indicator, R.drawable.bg_page_indicator_focused});
        //设置指示器位置（左、中、右）
        mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // Banner page taps are handled by onItemClick(int) below.
        mConvenientBanner.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        //开始自动翻页
        if (mConvenientBanner != null) {
            // Pages flip automatically every 3000 ms while resumed; onPause stops them.
            mConvenientBanner.startTurning(3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        if (mConvenientBanner != null) {
            mConvenientBanner.stopTurning();
        }
    }

    private void toRequestData() {
        // Offline, the page shows the tip with code "04" and stops. Online, it still shows the tip
        // view and hides the list first; the list returns only when a non-empty result calls
        // discallFailureAction.
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
        } else {
            callFailureAction(0, "0000");//成功设置
            refreshRequestData();
        }
    }

    private void refreshRequestData() {
        // Before the first fix, a refresh goes through location. After it, mLocationClient is null
        // and the refresh loads the zone list directly.
        if (mLocationClient != null) {
            mLocationClient.startLocation();//启动定位
        } else {
            refreshRequestData_zone_list();
        }
    }

    private void refreshRequestData_zone_list() {
        // Puts the list back in replace mode on page 1 and tells the list the current page before
        // requesting.
        mIsRefresh = true;
        mPage = 1;
        mPtrlv.setmCurPage(mPage);
        zone_list("");
    }

    private void requestData(double lo, double la) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            callFailureAction(0, "04");
        } else {
            zone_closeList(lo, la);//获取附近商圈
        }
    }

    private void zone_closeList(double lo, double la) {
        Map<String, String> param = new HashMap<>();
        param.put("longitude", String.valueOf(lo));
        param.put("latitude", String.valueOf(la));
        // The range is sent as the fixed string "2000" together with the coordinates.
        param.put("range", "2000");
        showLoadingDialog();
        final String url = "https://user.shop.example/api/zone/closeList?";
        Xutils.post(url, param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                CloseListBean bean = GsonTools.parseJsonToBean(result, CloseListBean.class);
                if (bean != null && "0".equals(bean.getCode())) {
                    // Clearing mIsSearch turns off pull-up paging; what 0 routes the parsed bean
                    // to setData on the handler's thread.
                    mIsSearch = false;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CloseListBean", bean);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    isLoadSuccess = true;
                } else {
                    // A non-"0" code or an unparseable response falls back to the full zone list
                    // from page 1, as onError does.
                    refreshRequestData_zone_list();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                LogUtil.d(ex.getCause() + ex.getMessage());
                refreshRequestData_zone_list();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void zone_list(String name) {
        Map<String, String> param = new HashMap<>();
        param.put("zoneName", name);
        param.put("page", String.valueOf(mPage));
        param.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
        showLoadingDialog();
        final String url = "https://user.shop.example/api/zone/list?";
        Xutils.post(url, param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                closeLoadingDialog();
                LogUtil.d(result);
                CloseListBean bean = GsonTools.parseJsonToBean(result, CloseListBean.class);
                if (bean != null && "0".equals(bean.getCode())) {
                    // Setting mIsSearch lets later pull-ups page through this list; what 1 routes
                    // the bean to setSearchData.
                    mIsSearch = true;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CloseListBean", bean);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                    isLoadSuccess = true;
                } else {
                    // Toasts the server message, or an empty string when the response could not be
                    // parsed, then undoes any load-more page step.
                    ToastUtil.showToast(mContext, bean == null ? "" : bean.getMsg());
                    loadMoreFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                closeLoadingDialog();
                callFailureAction(0, "3333");//默认状态码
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

    @Override
    public void onRetry(int action) {
        // With an empty search box, a retry repeats the location-first load. Otherwise it clicks
        // search again, which restarts that query at page 1.
        String content = mEdtContent.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            toRequestData();
        } else {
            mBtnSearch.performClick();
        }
    }

    public void setData(CloseListBean bean) {
        // The total is handed to the list, which supplies isLastPage to the refresh listener.
        mPtrlv.setmTotalNum(bean.getTotal());
        List<CloseListBean.CloseList> rows = bean.getRows();
        // An empty nearby result steps back a pending load-more page, or clears the list and shows
        // tip "4444" on a refresh. In both cases it then falls back to the full zone list from
        // page 1.
        if (rows == null || rows.size() == 0) {
            if (!mIsRefresh) {
                mPage--;
                mPtrlv.setmCurPage(mPage);
            } else {
                mCloseListAdapter.clearDatas();
                mCloseListAdapter.notifyDataSetChanged();
                callFailureAction(0, "4444");
            }
            refreshRequestData_zone_list();
        } else {
            discallFailureAction();
            // Non-empty rows are shown; a refresh replaces the old rows and a load-more appends to
            // them.
            if (mIsRefresh) {
                mCloseListAdapter.clearDatas();
            }
            mCloseListAdapter.addDatas(rows);
            mCloseListAdapter.notifyDataSetChanged();
        }
        complete();
    }

    public void setSearchData(CloseListBean bean) {
        mPtrlv.setmTotalNum(bean.getTotal());
        List<CloseListBean.CloseList> rows = bean.getRows();
        // An empty search result clears the list and shows tip "4444" whether or not this was a
        // refresh, and triggers no fallback request.
        if (rows == null || rows.size() == 0) {
            mCloseListAdapter.clearDatas();
            mCloseListAdapter.notifyDataSetChanged();
            callFailureAction(0, "4444");
        } else {
            discallFailureAction();
            if (mIsRefresh) {
                mCloseListAdapter.clearDatas();
            }
            mCloseListAdapter.addDatas(rows);
            mCloseListAdapter.notifyDataSetChanged();
        }
        complete();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the page, so setData
     * and setSearchData run there rather than inside the network callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    setData((CloseListBean) message.getData().get("CloseListBean"));
                    break;
                case 1:
                    setSearchData((CloseListBean) message.getData().get("CloseListBean"));
                    break;
            }
        }
    };

    private void complete() {
        // Ends the pull spinner 300 ms later instead of immediately.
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
        // Only a load-more has incremented mPage, so only then is it stepped back; for example, a
        // failed page 3 returns mPage to 2.
        if (!mIsRefresh) {
            mPage--;
            mPtrlv.setmCurPage(mPage);
        }
        complete();
    }

    protected void callFailureAction(int action, String msg) {
        // Swaps the list for the tip view and stores the action that onRetry later receives.
        mPtrlv.setVisibility(View.GONE);
        mTipView.setVisibility(View.VISIBLE);
        mTipView.setOnRetryAction(action);
        mTipView.setTip(msg);
    }

    protected void discallFailureAction() {
        mPtrlv.setVisibility(View.VISIBLE);
        mTipView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {//定到位时已销毁
            mLocationClient.stopLocation();//停止定位
            mLocationClient.onDestroy();//销毁定位客户端。
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes mAdList, which holds the same rows passed to the banner's setPages.
        AdBean.Ad bean = mAdList.get(position);
        switch (bean.getDirectType()) {
            // Type 1 opens the ad's URL and title in JsActivity, and only when the URL is
            // non-empty.
            case 1://直接跳转
                String url = bean.getDirectUrl();
                if (!StringUtil.isEmpty(url)) {
                    mContext.startActivity(new Intent(mContext, JsActivity.class).putExtra("Title", bean.getTitle()).putExtra("Url", url));
                }
                break;
            case 3://跳转店铺商品列表
                // Type 3 opens the ad's business goods list only when Tools.needToLogin returns
                // false; any other type does nothing.
                if (!Tools.needToLogin(mContext, RequestCodeCofig.REQUESTCODE_BUSINESS)) {
                    mContext.startActivity(new Intent(mContext, GoodsListActivity.class).putExtra("BusinessId", bean.getBusinessId()));
                }
                break;
        }
    }
}
