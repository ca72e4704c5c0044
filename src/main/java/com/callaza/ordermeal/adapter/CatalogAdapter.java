/*
 * Binds shop category rows with a name and a count badge. The badge is hidden when the count is 0.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.CatalogBean;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/** 店铺分类 **/
public class CatalogAdapter extends BaseListViewAdapter<CatalogBean.Catalog> {

	public CatalogAdapter(Context context, List<CatalogBean.Catalog> arrays) {
		super(context, arrays);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_catalog, null);
		
		TextView tvName = ViewHolder.get(convertView, R.id.item_catalog_tv_name);
		TextView tvNum = ViewHolder.get(convertView, R.id.item_catalog_tv_num);

		CatalogBean.Catalog bean = getItem(position);
		tvName.setText(StringUtil.getContent(bean.getCatalogName()));
		// Visibility and text are both set on every bind, so a recycled row never keeps the
		// previous category's badge. Example: a count of 3 shows "3", and a count of 0 hides the
		// badge while its text becomes "0".
		tvNum.setVisibility((0 == bean.getNumber()) ? View.GONE : View.VISIBLE);		
		tvNum.setText(bean.getNumber() + "");
		
		return convertView;
	}
}
