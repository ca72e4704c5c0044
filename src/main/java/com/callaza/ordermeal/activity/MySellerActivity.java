/*
 * Shows the signed-in user's saved businesses as a paged pull-to-refresh list that can be filtered
 * by name and tapped to start ordering. Loading follows the same path as the message list:
 * toRequestData or a load-more pull calls requestData, which posts member_listBusiness with the
 * trimmed search text. A code "0" response goes through mHandler to setData, which replaces or
 * appends rows depending on mIsRefresh. Empty or failed load-mores step mPage back through
 * loadMoreFail. This screen hides the list and shows its own TipView for every failure code. A
 * tapped business opens goods ordering, payment, or a paused-business notice, depending on its
 * isProduct and isBusiness flags.
 */
package com.callaza.ordermeal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.BusinessListAdapter;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.config.PubConfig;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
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

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

/**
 * 我的收藏
 * 
 */
public class MySellerActivity extends BaseActivity implements OnRetryListener {

	/**
	 * The click attribute routes taps on the search button to onClick below.
	 */
	@ViewInject(click = "onClick", id = R.id.layout_search_btn_search)
	private Button mBtnSearch;
	@ViewInject(id = R.id.layout_search_edt_content)
	private EditText mEdtContent;

	@ViewInject(id = R.id.activity_seller_ptrlv)
	private PullToRefreshListView mPtrlv;
	/**
	 * Takes the list's place whenever callFailureAction is called, and retries through onRetry.
	 */
	@ViewInject(id = R.id.activity_seller_tipview)
	private TipView mTipView;

	private ListView mListView;
	private BusinessListAdapter mBusinessListAdapter;
	/**
	 * Starts at 1. Each load-more raises it by one, and an empty or failed load-more lowers it
	 * again.
	 */
	private int mPage = 1; // 当前请求的页数
	/**
	 * True means the next result replaces the adapter's rows; false means they are appended.
	 */
	private boolean mIsRefresh = true; // 是否正在刷新

	/**
	 * Bound to the thread that creates the activity; setData runs there for every successful
	 * response.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			BusinessListBean businessListBean = (BusinessListBean) bundle.get("BusinessListBean");
			setData(businessListBean);
		}
	};

	@Override
	protected int getMiddleLayoutId() {
		return R.layout.activity_seller;
	}

	@Override
	protected void initComponent() {
		if (!LoginDP.isLogin()) {// 未登录
			toLoginAgain("");
			finish();
		} else {
			// 设置顶栏标题
			setTitleBarTitle("我的收藏列表", true);

			mListView = mPtrlv.getRefreshableView();

			// 设置刷新模式
			mPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// 设置当前页数，每页条数
			mPtrlv.setmCurPage(mPage);
			mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);

			mBusinessListAdapter = new BusinessListAdapter(mContext, new ArrayList<BusinessListBean.BusinessList>(), true);
			mListView.setDivider(mContext.getResources().getDrawable(R.color.line_item));
			mListView.setDividerHeight(1);
			mListView.setAdapter(mBusinessListAdapter);
			mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isOnFootrer) {
					// 上拉加载
					if (!isOnFootrer) {
						// Load-more only: for example, with page 1 showing, a pull sets mPage to 2
						// and requests page 2 using the current search text.
						mIsRefresh = false;
						mPage = mPage + 1;
						mPtrlv.setmCurPage(mPage);
						requestData();
					}
				}
			});
			mPtrlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 数据移除header,footer,所以position-1
					if ((position - 1) >= 0) {
						// When Tools.needToLogin returns true, the tap stops here and no business
						// screen opens.
						if(Tools.needToLogin(mContext, 1120)){return;}
						
						BusinessListBean.BusinessList bean = mBusinessListAdapter.getList().get(position - 1);
						// isProduct 0 with isBusiness 0 shows the paused-business dialog.
						// isProduct 0 with any other isBusiness opens AffirmPayActivity. isProduct
						// 1 opens GoodsListActivity. Any other isProduct value does nothing.
						if (bean.getIsProduct() == 0) {// 非启用商品订货
							if (bean.getIsBusiness() == 0) {// 暂停线上营业
								showRemindDialog();
							} else {
								startActivity(new Intent(mContext, AffirmPayActivity.class).putExtra("BusinessList", bean));
							}
						} else if (1 == bean.getIsProduct()) {// 启用商品订货
							startActivity(new Intent(mContext, GoodsListActivity.class).putExtra("BusinessList", bean));
						}
					}
				}
			});

			// The TipView reports action 0, but onRetry ignores the id.
			mTipView.setOnRetryAction(0);
			mTipView.setOnRetryListener(this);

			toRequestData();
		}
	}

	private void showRemindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("商家已启用暂停线上营业！");
		builder.setNegativeButton("确认", null);
		builder.create().show();
	}

	private void toRequestData() {
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			callFailureAction("04");// 网络未连接
		} else {
			callFailureAction("0000");
			refreshRequestData();
		}
	}

	private void refreshRequestData() {
		this.mIsRefresh = true;
		this.mPage = 1;
		mPtrlv.setmCurPage(mPage);
		requestData();
	}

	private void requestData() {
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			callFailureAction("04");// 网络未连接
			loadMoreFail();
		} else {
			// Load-mores reuse whatever is in the search box at that moment, so the search field
			// filters every page.
			member_listBusiness(mEdtContent.getText().toString().trim());
		}
	}

	private void member_listBusiness(String businessName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(mPage));
		map.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
		map.put("sessionKey", LoginDP.getLogin().getSessionId());
		map.put("businessName", businessName);
		// The loading dialog is closed in both onError and onSuccess before results are handled.
		showLoadingDialog();
		Xutils.post("https://user.ordering.example/api/member/listBusiness?", map, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				closeLoadingDialog();
				callFailureAction("3333");
				loadMoreFail();
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String result) {
				closeLoadingDialog();
				LogUtil.d(result);
				BusinessListBean businessListBean = GsonTools.parseJsonToBean(result, BusinessListBean.class);
				// Here code "0" is checked before "9999", on the business list body itself.
				if (businessListBean != null && "0".equals(businessListBean.getCode())) {
					Bundle bundle = new Bundle();// 将数据打包到Bundle
					bundle.putSerializable("BusinessListBean", businessListBean);
					Message message = mHandler.obtainMessage();
					message.setData(bundle);
					mHandler.sendMessage(message);
				} else if (businessListBean != null && "9999".equals(businessListBean.getCode())) {
					toLoginAgain(businessListBean.getMsg());
				} else {
					callFailureAction("3333");
					loadMoreFail();
				}
			}
		});
	}

	private void setData(BusinessListBean bean) {
		mPtrlv.setmTotalNum(bean.getTotal());// 数据结束判断

		List<BusinessListBean.BusinessList> list = bean.getRows();
		// An empty load-more only rolls mPage back. An empty first page clears the rows and shows
		// the "4444" tip.
		if (list == null || list.size() == 0) {
			if (!mIsRefresh) {
				mPage--;
				mPtrlv.setmCurPage(mPage);
			} else {
				mBusinessListAdapter.clearDatas();
				mBusinessListAdapter.notifyDataSetChanged();
				callFailureAction("4444");
			}
		} else {
			discallFailureAction();
			if (mIsRefresh) {
				mBusinessListAdapter.clearDatas();
			}
			mBusinessListAdapter.addDatas(list);
			mBusinessListAdapter.notifyDataSetChanged();
		}

		// Both branches end the pull indicator, after a 300 ms delay.
		complete();
	}

	private void complete() {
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

	/**
	 * Replaces the base class behaviour with this screen's own TipView: the list is hidden and the
	 * tip shows the given code.
	 */
	protected void callFailureAction(String flag) {
		mPtrlv.setVisibility(View.GONE);
		mTipView.setVisibility(View.VISIBLE);
		mTipView.setTip(flag);
	}

	@Override
	protected void discallFailureAction() {
		mPtrlv.setVisibility(View.VISIBLE);
		mTipView.setVisibility(View.GONE);
	};

	@Override
	public void onRetry(int actionId) {
		toRequestData();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search_btn_search:
			// A search starts over from page 1 and replaces the rows when the result arrives.
			mIsRefresh = true;
			mPage = 1;
			member_listBusiness(mEdtContent.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Only a RESULT_OK return for request code 1129 reloads the list from page 1.
			case 1129:
				toRequestData();
				break;
			default:
				break;
			}
		}
	};

}
