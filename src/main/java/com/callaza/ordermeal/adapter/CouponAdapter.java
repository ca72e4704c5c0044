/*
 * Shows coupon rows with the rebate amount, a description and the end date. The rebate is prefixed
 * with "￥", so a rebate of 5 reads "￥5".
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.CouponBean;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

public class CouponAdapter extends BaseListViewAdapter<CouponBean.Coupon>{
	
	public CouponAdapter(Context context, List<CouponBean.Coupon> arrays) {
		super(context, arrays);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_coupon, null);	
		
		ImageView img = ViewHolder.get(convertView, R.id.item_coupon_iv);
		TextView tvName = ViewHolder.get(convertView, R.id.item_coupon_tv_name);
		TextView tvDes = ViewHolder.get(convertView, R.id.item_coupon_tv_des);
		TextView tvTime = ViewHolder.get(convertView, R.id.item_coupon_tv_time);
		
		CouponBean.Coupon coupon = getItem(position);
		tvName.setText("￥" + coupon.getRebate());
		tvDes.setText(coupon.getCouponDescription());
		// The "\n" puts the label "到期时间" and the end date on separate lines of the same view.
		tvTime.setText("到期时间\n" + coupon.getEndTimeStr());	
		
		return convertView;
	}
}
