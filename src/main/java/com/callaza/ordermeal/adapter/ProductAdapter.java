/*
 * Renders the menu list, where each row shows the picture, name and price, with the original price
 * struck through for items on sale. Products with several specs show only a spec button, which
 * hands the product to the spec listener. Other products get add and remove buttons that change
 * the product's count in place and update the row at once. Each change is reported to the
 * add/remove listener with "1" for add or "2" for remove. An add also passes the count view's
 * window position and an image to the optional holder listener.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.listener.OnAddDelListener;
import com.callaza.ordermeal.util.listener.OnGgListener;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/**
 * 商品列表
 */
public class ProductAdapter extends BaseListViewAdapter<ProductBean.Product>{
	private OnAddDelListener mOnAddDelListener;
	private OnGgListener mOnGgListener;
	/**
	 * Optional, set after construction through SetOnSetHolderClickListener; while it is null, adds
	 * skip the position callback.
	 */
	private HolderClickListener mHolderClickListener;

	/** 点击了商品添加按钮的回调 **/
	public interface HolderClickListener {
		/**
		 * start_location holds the window x and y of the row's count view at the moment of the
		 * add.
		 */
		void onHolderClick(Drawable drawable, int[] start_location);
	}
	public ProductAdapter(Context context, List<ProductBean.Product> arrays, OnAddDelListener onAddDelListener, OnGgListener onGgListener) {
		super(context, arrays);
		mOnAddDelListener=onAddDelListener;
		mOnGgListener=onGgListener;
	}
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
		mHolderClickListener = holderClickListener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		//1、加载布局
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_product, null);
		}
		//2、缓存当前布局的控件
	   ImageView iv = ViewHolder.get(convertView, R.id.item_product_iv);
	   TextView tv_name = ViewHolder.get(convertView, R.id.item_product_tv_name);
	   TextView tv_price = ViewHolder.get(convertView, R.id.item_product_tv_price);
		TextView tv_guige = ViewHolder.get(convertView, R.id.item_product_tv_guige);
		TextView tv_zkprice = ViewHolder.get(convertView, R.id.item_product_tv_zkprice);
		final TextView tv_sum = ViewHolder.get(convertView, R.id.item_product_tv_sum);
		final ImageView iv_del = ViewHolder.get(convertView, R.id.item_product_iv_del);
		ImageView iv_add= ViewHolder.get(convertView, R.id.item_product_iv_add);
		//3、UI加载
		final ProductBean.Product bean = getItem(position);
		ImageLoaderHelper.displayImageAndSetFail(iv,Constant.PIC_PRODUCT_URL+bean.getImageName(), R.mipmap.default_material);
		tv_name.setText(StringUtil.getContent(bean.getProductName()));
		if(1== bean.getIsSales()){//促销
            tv_price.setText("￥" + bean.getSpecialPrice());
            tv_zkprice.setText("￥" + bean.getProductPrice());
            // ORs the strike-through flag into the existing paint flags so the other flags are
            // kept.
            tv_zkprice.getPaint().setFlags(tv_zkprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tv_zkprice.setVisibility(View.VISIBLE);
        }else{
            tv_price.setText("￥" + bean.getProductPrice());
            tv_zkprice.setVisibility(View.GONE);
        }

		// Multi-spec products are counted through the spec listener, so the inline counter is
		// hidden for them.
		if(1== bean.getIsOptions()){ //多规格
			tv_guige.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
			tv_sum.setVisibility(View.GONE);
			iv_del.setVisibility(View.GONE);
			// New listeners are set on every bind, so a recycled row always acts on the product at
			// its current position.
			tv_guige.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(null!=mOnGgListener) mOnGgListener.showGg(bean);
				}
			});

		}else{
			tv_guige.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
			// The count and the remove button are visible only while the count is above zero.
			tv_sum.setVisibility(bean.getNumber() > 0 ? View.VISIBLE : View.GONE);
			iv_del.setVisibility(bean.getNumber() > 0 ? View.VISIBLE : View.GONE);
			tv_sum.setText(""+bean.getNumber());
			iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num=bean.getNumber();
					// A count of zero is left alone and nothing is reported, so the count never
					// goes below zero.
					if(num>0){
						num--;
						bean.setNumber(num);
						tv_sum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
						iv_del.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
						tv_sum.setText(""+bean.getNumber());
						if(null!=mOnAddDelListener) mOnAddDelListener.updateProduct(bean,"2");
					}
				}
			});
			iv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int num=bean.getNumber();
					num++;
					// The count has no upper limit here; each tap adds one and reports it.
					bean.setNumber(num);
					tv_sum.setVisibility(View.VISIBLE);
					iv_del.setVisibility(View.VISIBLE);
					tv_sum.setText(""+bean.getNumber());
					if(null!=mOnAddDelListener) mOnAddDelListener.updateProduct(bean,"1");

					/** 点击了商品添加按钮，回调起始位置 **/
					if (mHolderClickListener != null) {
						// A fresh two-element array is filled on each tap, so the listener can
						// keep it without it being overwritten.
						int[] start_location = new int[2];
						tv_sum.getLocationInWindow(start_location);
						Drawable img = context.getResources().getDrawable(R.mipmap.adddetail);
						mHolderClickListener.onHolderClick(img, start_location);
					}
				}
			});
		}

		return convertView;
	}


}
