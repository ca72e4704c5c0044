/*
 * Lists top-up options, of which only one can be selected at a time; the selected one is drawn
 * with a highlight and white text. Each label adds any bonus amount and bonus points to the
 * option's name.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.RechargeBean;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/**
 * 充值
 */
public class RechargeAdatper extends BaseListViewAdapter<RechargeBean.Recharge> {
	
	public RechargeAdatper(Context context, List<RechargeBean.Recharge> arrays) {
		super(context, arrays);
	}
	/**
	 * Returns the first checked option, or the first item when none is checked.
	 */
	public RechargeBean.Recharge getCheckItem(){
		for (RechargeBean.Recharge recharge: getList()) {
			if(recharge.isCheck()){
				return recharge;
			}
		}
		return getItem(0);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		//1、加载布局
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_recharge, null);
		}
		//2、缓存当前布局的控件
	   TextView tvname = ViewHolder.get(convertView, R.id.item_recharge_tv_name);
		RechargeBean.Recharge bean = getItem(position);
        String name=bean.getName();
		String jigeStr="";
		String jifenStr="";
		if(0.0 !=bean.getJigeVal()){
			jigeStr="送"+bean.getJigeVal()+"元";
		}
		if(bean.getJifenVal()!=0){
			jifenStr="送"+bean.getJifenVal()+"积分";
		}
		// The bracket appears only when there is a bonus, and the 、 separator only when both kinds
		// exist. For example, name 100元 with a bonus of 10.0 and no points reads "100元(送10.0元)".
		if(!StringUtil.isEmpty(jigeStr)||!StringUtil.isEmpty(jifenStr)){
			name=name+"("+jigeStr+(StringUtil.isEmpty(jigeStr)||StringUtil.isEmpty(jifenStr)?"":"、")+jifenStr+")";
		}
        tvname.setText(name);
		tvname.setBackgroundColor(context.getResources().getColor(bean.isCheck()?R.color.del_n:R.color.recharge_n));
		tvname.setTextColor(bean.isCheck()?Color.WHITE:Color.BLACK);
		return convertView;
	}
		
	/**
	 * Does nothing when the tapped item is already checked. Otherwise it checks that item,
	 * unchecks every other one and redraws the list.
	 */
	public void setCheck(int position){
		if(!getItem(position).isCheck()){
			 for (int i = 0; i < getCount(); i++) {
				 RechargeBean.Recharge bean = getItem(i);
				 if (i == position) {
					 bean.setCheck(true);
				 } else {
					 bean.setCheck(false);
				 }
			 }
			 notifyDataSetChanged();
		}
	}
	
}
