/*
 * Shows product attribute values as selectable chips. The value whose isDefault is 1 is drawn as
 * the chosen one, with a white label on bg_rb_c. Every other value gets a black label on bg_rb_n.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.ProductBean;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/** 规格分类 **/
public class GgAdatper extends BaseListViewAdapter<ProductBean.Product.ProductAttr.ProductAttrValue> {

	public GgAdatper(Context context,
			List<ProductBean.Product.ProductAttr.ProductAttrValue> arrays) {
		super(context, arrays);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_gg, null);

		TextView tvName = ViewHolder.get(convertView, R.id.item_gg_tv_name);

		ProductBean.Product.ProductAttr.ProductAttrValue bean = getItem(position);
		tvName.setText(StringUtil.getContent(bean.getTitle()));
		// Both background and text color are set in every case. Otherwise a recycled chip could
		// keep the highlighted look of a previously selected value.
		tvName.setBackgroundResource((1 == bean.getIsDefault()) ? R.drawable.bg_rb_c : R.drawable.bg_rb_n);
		tvName.setTextColor((1 == bean.getIsDefault()) ? Color.WHITE : Color.BLACK);

		return convertView;
	}
}
