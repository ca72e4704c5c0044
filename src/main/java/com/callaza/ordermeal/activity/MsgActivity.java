/*
 * Shows the signed-in user's messages as a paged pull-to-refresh list and opens a detail screen
 * when one is tapped. Each resume reloads page 1, and pulling from the end fetches the next page.
 * Either way the request goes through requestData and news_list. A successful response is bundled
 * and sent through mHandler to setData, which replaces or appends rows depending on mIsRefresh.
 * Failures and empty pages go through loadMoreFail or setData's empty branch, which step mPage
 * back so the same page is asked for again. Every change to mPage is mirrored into the list view
 * with setmCurPage.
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
import com.callaza.ordermeal.adapter.MsgAdapter;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.MsgBean;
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

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;

/**
 * 消息中心
 *
 */
public class MsgActivity extends BaseActivity implements OnRetryListener {

	/**
	 * The pull-to-refresh wrapper; the plain ListView inside it is taken out in initComponent and
	 * holds the adapter.
	 */
	@ViewInject(id = R.id.activity_msg_ptrlv)
	private PullToRefreshListView mPtrlv;

	private ListView mListView;
	private MsgAdapter mMsgAdapter;
	/**
	 * Starts at 1. Each load-more raises it by one. An empty or failed load-more lowers it again,
	 * and refreshRequestData resets it to 1.
	 */
	private int mPage = 1; // 当前请求的页数
	/**
	 * True means the next result replaces the adapter's rows; false means they are appended after
	 * the existing ones.
	 */
	private boolean mIsRefresh = true; // 是否正在刷新

	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity.
	 * Responses are passed through it so that setData touches the views there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			MsgBean msgBean = (MsgBean) bundle.get("MsgBean");
			setData(msgBean);
		}
	};

	@Override
	protected int getMiddleLayoutId() {
		return R.layout.activity_msg;
	}

	@Override
	protected void initComponent() {
		// A signed-out user gets the login prompt and the screen closes before any list is set up.
		if (!LoginDP.isLogin()) {// 未登录
			toLoginAgain("");
			finish();
		} else {
			// 设置顶栏标题
			setTitleBarTitle("消息中心", true);

			mListView = mPtrlv.getRefreshableView();

			// 设置刷新模式
			mPtrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// 设置当前页数，每页条数
			mPtrlv.setmCurPage(mPage);
			mPtrlv.setmPageSize(PubConfig.PAGE_SIZE);

			mMsgAdapter = new MsgAdapter(mContext, new ArrayList<MsgBean.Msg>());
			mListView.setDividerHeight((int) mContext.getResources().getDimension(R.dimen.good_line_height));
			mListView.setAdapter(mMsgAdapter);
			mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				// Only isOnFootrer == false counts as a load-more. For example, on page 1 a pull
				// sets mPage to 2 and requests page 2 while keeping the current rows.
				public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isOnFootrer) {
					// 上拉加载
					if (!isOnFootrer) {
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
						// Position 0 is the list header, so it is skipped; position 1 maps to
						// adapter index 0.
						MsgBean.Msg bean = mMsgAdapter.getList().get(position - 1);
						Intent intent = new Intent();
						intent.setClass(mContext, MsgDetailActivity.class);
						intent.putExtra("Msg", bean);
						startActivity(intent);
					}
				}
			});

			setOnRetryListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests run from here, not from initComponent, so the list goes back to page 1 every
		// time the screen comes to the front.
		toRequestData();
	}

	private void toRequestData() {
		if (!NetworkUtil.isNetworkConnected(mContext)) {
			callFailureAction(0, "04");// 网络未连接
		} else {
			callFailureAction(0, "0000");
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
			callFailureAction(0, "04");// 网络未连接
			// Without a network, a pending load-more is still undone so the page count and pull
			// indicator stay consistent.
			loadMoreFail();
		} else {
			news_list();
		}
	}

	private void news_list() {
		if (!LoginDP.isLogin()) {// 未登录
			toLoginAgain("");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionKey", LoginDP.getLogin().getSessionId());
			map.put("newsType", "1");// 消息类型
			map.put("page", String.valueOf(mPage));
			map.put("rows", String.valueOf(PubConfig.PAGE_SIZE));
			Xutils.post("https://user.ordering.example/api/news/list?", map, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException cex) {}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					callFailureAction(0, "3333");
					loadMoreFail();
				}
				
				@Override
				public void onFinished() {}
				
				@Override
				public void onSuccess(String result) {
					LogUtil.d(result);
					BaseResponse br = GsonTools.parseJsonToBean(result, BaseResponse.class);
					// The body is first read as a BaseResponse only to catch code "9999", which
					// sends the user to log in again. Any other body is then parsed as a MsgBean.
					if (br != null && "9999".equals(br.getCode())) {
						toLoginAgain(br.getMsg());
					} else {
						MsgBean msgBean = GsonTools.parseJsonToBean(result, MsgBean.class);
						// Only code "0" reaches setData. Anything else, including a body that does
						// not parse, is treated like a network error.
						if (msgBean != null && "0".equals(msgBean.getCode())) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("MsgBean", msgBean);
							Message message = mHandler.obtainMessage();
							message.setData(bundle);
							mHandler.sendMessage(message);
						} else {
							callFailureAction(0, "3333");
							loadMoreFail();
						}
					}
				}
			});
		}
	}

	private void setData(MsgBean bean) {
		// The server total lets the list view judge when no further page exists.
		mPtrlv.setmTotalNum(bean.getTotal());// 数据结束判断

		List<MsgBean.Msg> list = bean.getRows();
		if (list == null || list.size() == 0) {
			if (!mIsRefresh) {
				// For example, if page 3 comes back empty, mPage returns to 2, so the next pull
				// asks for page 3 again.
				mPage--;
				mPtrlv.setmCurPage(mPage);
			} else {
				// An empty first page clears the old rows and shows the "4444" tip instead of the
				// list.
				mMsgAdapter.clearDatas();
				mMsgAdapter.notifyDataSetChanged();
				callFailureAction(0, "4444");
			}
		} else {
			discallFailureAction();
			if (mIsRefresh) {
				mMsgAdapter.clearDatas();
			}
			mMsgAdapter.addDatas(list);
			mMsgAdapter.notifyDataSetChanged();
		}

		complete();
	}

	private void complete() {
		// The pull indicator is ended 300 ms later rather than immediately.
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

	@Override
	public void onRetry(int actionId) {
		// The actionId is ignored; a retry always restarts from page 1 with the network check.
		toRequestData();
	}

}
