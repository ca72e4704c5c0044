/*
 * Lists closed shops with an image, two name lines, an address and a phone number. Tapping the
 * phone dials that shop. getView stores the row position as the phone view's tag, and onClick
 * reads the tag back to find the bean whose telephone to call.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.CloseListBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.Tools;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/** 打烊店铺 **/
public class CloseListAdapter extends BaseListViewAdapter<CloseListBean.CloseList> implements View.OnClickListener{

	public CloseListAdapter(Context context, List<CloseListBean.CloseList> arrays) {
		super(context, arrays);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_closelist, null);

		ImageView iv = ViewHolder.get(convertView, R.id.item_closelist_iv);

		TextView tvName = ViewHolder.get(convertView, R.id.item_closelist_tv_name);
		TextView tvZonename = ViewHolder.get(convertView, R.id.item_closelist_tv_zonename);
		TextView tvAddress = ViewHolder.get(convertView, R.id.item_closelist_tv_address);
		TextView tvPhone = ViewHolder.get(convertView, R.id.item_closelist_tv_phone);

		CloseListBean.CloseList bean = getItem(position);

		// Loads the image from Constant.PIC_MATERIAL_URL plus the bean's image name, with
		// R.mipmap.default_material passed in as the fallback.
		ImageLoaderHelper.displayImageAndSetFail(iv, Constant.PIC_MATERIAL_URL + bean.getImageName(), R.mipmap.default_material);

		// The name line shows the bean's zone name, and the second line shows its school name.
		tvName.setText(StringUtil.getContent(bean.getZoneName()));
		tvZonename.setText(StringUtil.getContent(bean.getSchoolName()));
		tvAddress.setText(StringUtil.getContent(bean.getAddress()));
		tvPhone.setText(StringUtil.getContent(bean.getTelephone()));

		// The tag is reset on every bind because views are recycled. Without it, a tap would dial
		// the number of whichever shop last used this row.
		tvPhone.setTag(position);
		tvPhone.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag always holds the Integer position set in getView. Only the phone view is
		// handled, so any other id falls through with no action.
		int tag = (int)v.getTag();
		CloseListBean.CloseList bean = getItem(tag);
		switch(v.getId()){
		case R.id.item_closelist_tv_phone:
			Tools.telephone(context, bean.getTelephone());
			break;
		}
	}
}
