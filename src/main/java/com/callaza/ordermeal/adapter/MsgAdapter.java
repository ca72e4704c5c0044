/*
 * Binds message rows with a title, a type label and a creation time. The type label comes from
 * Tools.getNewsType given the message's news_type value. Title and time pass through
 * StringUtil.getContent.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.MsgBean;
import com.callaza.ordermeal.util.Tools;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/** 消息 **/
public class MsgAdapter extends BaseListViewAdapter<MsgBean.Msg> {

	public MsgAdapter(Context context, List<MsgBean.Msg> arrays) {
		super(context, arrays);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so item_msg is inflated.
		// Otherwise the old row is rebound, and all three fields are overwritten below, so nothing
		// from the previous message remains.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_msg, null);
		
		TextView tvName = ViewHolder.get(convertView, R.id.item_msg_tv_name);
		TextView tvType = ViewHolder.get(convertView, R.id.item_msg_tv_type);
		TextView tvTime = ViewHolder.get(convertView, R.id.item_msg_tv_time);
		
		MsgBean.Msg bean = getItem(position);
		tvName.setText(StringUtil.getContent(bean.getTitle()));
		tvType.setText(Tools.getNewsType(bean.getNews_type()));
		tvTime.setText(StringUtil.getContent(bean.getCreate_timeStr()));
		
		return convertView;
	}
}
