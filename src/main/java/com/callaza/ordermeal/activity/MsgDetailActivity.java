/*
 * Shows one message passed in the launching Intent under the key "Msg". It fills the title, time
 * and content views, and renders the content as HTML through Html.fromHtml.
 */
package com.callaza.ordermeal.activity;

import android.text.Html;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.MsgBean;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;

/**
 * 消息详细
 *
 */
public class MsgDetailActivity extends BaseActivity {

	@ViewInject(id = R.id.activity_msg_detail_tv_title)
	private TextView mTvTitle;
	@ViewInject(id = R.id.activity_msg_detail_tv_time)
	private TextView mTvTime;
	@ViewInject(id = R.id.activity_msg_detail_tv_content)
	private TextView mTvContent;

	private MsgBean.Msg mMsg;

	@Override
	protected int getMiddleLayoutId() {
		return R.layout.activity_msg_detail;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initComponent() {
		// 设置顶栏标题
		setTitleBarTitle("消息详情", true);

		// The extra is the serialized MsgBean.Msg that MsgActivity puts into the Intent when a row
		// is tapped.
		mMsg = (MsgBean.Msg) getIntent().getSerializableExtra("Msg");

		// 设置标题
		mTvTitle.setText(StringUtil.getContent(mMsg.getTitle()));
		// 设置时间
		mTvTime.setText(StringUtil.getContent(mMsg.getCreate_timeStr()));
		// 设置内容
		mTvContent.setText(Html.fromHtml(StringUtil.getContent(mMsg.getContent())));

	}

}
