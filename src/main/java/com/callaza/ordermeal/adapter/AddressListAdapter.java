/*
 * Binds saved delivery addresses into list rows that show the contact name, the mobile number and
 * one combined address line. The isManage flag is fixed at construction and picks the row's
 * right-hand icon: an arrow in manage mode, or a check mark in pick mode that appears only on the
 * default address.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.AddressBean;
import com.callaza.ordermeal.util.Tools;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

public class AddressListAdapter extends BaseListViewAdapter<AddressBean.Address>{

	/**
	 * Set once in the constructor. It decides both which drawable the icon gets and whether
	 * getView reads the default flag at all.
	 */
	private boolean isManage;

	public AddressListAdapter(Context context, List<AddressBean.Address> arrays, boolean isManage) {
		super(context, arrays);
		this.isManage = isManage;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_address, null);

		TextView tvName = ViewHolder.get(convertView, R.id.item_address_tv_name);
		TextView tvPhone = ViewHolder.get(convertView, R.id.item_address_tv_phone);
		TextView tvAddress = ViewHolder.get(convertView, R.id.item_address_tv_address);

		ImageView iv = ViewHolder.get(convertView, R.id.item_address_iv_chk);

		AddressBean.Address bean = getItem(position);
		tvName.setText(StringUtil.getContent(bean.getLinkMan()));
		tvPhone.setText(StringUtil.getContent(bean.getLinkMobile()));
		// The address text is the "收货地址：" prefix, then the region text from
		// Tools.getAddressProvice, then the detail line, joined with no separator between them.
		tvAddress.setText("收货地址："
				+ Tools.getAddressProvice(bean) + StringUtil.getContent(bean.getAddressDetail()));

		iv.setImageDrawable(context.getResources().getDrawable(isManage ? R.mipmap.right_arrow : R.mipmap.optionbutton_c));

		// In pick mode the check shows only on rows whose defaultFlag is 1. INVISIBLE rather than
		// GONE keeps the icon's space, so non-default rows stay aligned with the default one.
		if (!isManage) {
			// 1:默认
			iv.setVisibility(1 == bean.getDefaultFlag() ? View.VISIBLE : View.INVISIBLE);
		}

		return convertView;
	}
}
