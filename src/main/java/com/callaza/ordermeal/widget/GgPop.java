/*
 * A full-screen popup that shows one product's options, a quantity stepper and a live price. All
 * of the content is built in init, and only when a Product was passed in. The plus and minus
 * buttons change the product's number in place and report each change to the OnAddDelListener,
 * sending "1" for add and "2" for delete. Up to five option groups are shown as grids; tapping a
 * value makes it the only selected one (isDefault 1) in its group and recomputes the price. The
 * price is the base price plus the price of each group's selected value. Tapping the background
 * view dismisses the popup.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.GgAdatper;
import com.callaza.ordermeal.adapter.ProductAdapter;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.bean.ProductBean.Product;
import com.callaza.ordermeal.bean.ProductBean.Product.ProductAttr.ProductAttrValue;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.listener.OnAddDelListener;
import com.eltero.util.StringUtil;
import com.eltero.widget.NoScrollGridView;

import java.util.List;

/**
 * 规格选择弹窗
 */
public class GgPop extends PopupWindow implements OnClickListener {

	/**
	 * Used to inflate the layout and load resources; every constructor sets it before calling
	 * init, which reads it.
	 */
	private Context mContext;
	/**
	 * Stays null in every constructor except the product one, and init builds nothing in that
	 * case. The quantity buttons and the option grids change this object directly, so the caller
	 * sees the new number and selections.
	 */
	private ProductBean.Product mProduct;
	/**
	 * Optional. It is read only when the add button is clicked, so it can be set at any time after
	 * construction; while it is null the add button does no animation callback.
	 */
	private ProductAdapter.HolderClickListener mHolderClickListener;

	
	/**
	 * The listener is read when the add button is clicked, not in init, so calling this after the
	 * constructor still works.
	 */
	public void SetOnSetHolderClickListener(ProductAdapter.HolderClickListener holderClickListener) {
		mHolderClickListener = holderClickListener;
	}

	/**
	 * This and the next three framework-style constructors leave mProduct null, so init returns at
	 * once and no content view is set.
	 */
	public GgPop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		init();
	}

	public GgPop(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public GgPop(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public GgPop(View contentView, int width, int height) {
		super(contentView, width, height);
		this.mContext = contentView.getContext();
		init();
	}
	
	/**
	 * Told about each quantity change through updateProduct, after the product's number has been
	 * changed; a null listener is skipped.
	 */
	private OnAddDelListener mOnAddDelListener;
	/**
	 * The only constructor that sets mProduct, so it is the only one whose popup has content.
	 */
	public GgPop(Context context, Product product, final OnAddDelListener onAddDelListener){
		super(context);
		this.mContext = context;
		this.mProduct = product;
		this.mOnAddDelListener = onAddDelListener;
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		if (mProduct == null) { // only the product constructor has something to show
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.pop_gg, null);
		view.findViewById(R.id.v_bg).setOnClickListener(this);
		TextView tv_title = (TextView) view.findViewById(R.id.pop_gg_tv_title);
		tv_title.setText(StringUtil.getContent(mProduct.getProductName()));
		final TextView tv_price = (TextView) view.findViewById(R.id.pop_gg_tv_price);
		TextView tv_zkprice = (TextView) view.findViewById(R.id.pop_gg_tv_zkprice);
		final ImageView iv_del = (ImageView) view.findViewById(R.id.pop_gg_iv_del);
		final TextView tv_sum = (TextView) view.findViewById(R.id.pop_gg_tv_sum);
		ImageView iv_add = (ImageView) view.findViewById(R.id.pop_gg_iv_add);
		// When the count is zero, the count text and the minus button are hidden and only the plus
		// button shows.
		tv_sum.setVisibility(mProduct.getNumber()>0?View.VISIBLE:View.GONE);
		iv_del.setVisibility(mProduct.getNumber()>0?View.VISIBLE:View.GONE);
		// The int is joined to an empty string because TextView.setText(int) would treat a bare
		// int as a string resource id.
		tv_sum.setText(""+mProduct.getNumber());
		iv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int number = mProduct.getNumber();
				// The check keeps the count from going below zero, and the listener is told only
				// when the count really changes.
				if(number>0){
					mProduct.setNumber(--number);
					// Once the count drops to zero, the count text and the minus button are hidden
					// again, matching the starting state.
					tv_sum.setVisibility(number>0?View.VISIBLE:View.GONE);
					iv_del.setVisibility(number>0?View.VISIBLE:View.GONE);
					tv_sum.setText(""+mProduct.getNumber());
					if(mOnAddDelListener != null){
						mOnAddDelListener.updateProduct(mProduct, "2");
					}
				}
			}
		});
		iv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count has no upper limit. After any add the minus button and the count text
				// are shown.
				int number = mProduct.getNumber();
				mProduct.setNumber(++number);
				tv_sum.setVisibility(View.VISIBLE);
				iv_del.setVisibility(View.VISIBLE);
				tv_sum.setText(""+mProduct.getNumber());
				if(mOnAddDelListener != null){
					mOnAddDelListener.updateProduct(mProduct, "1");
				}
				if(mHolderClickListener != null){
					// getLocationInWindow fills the array with the x and y of the count text in
					// window coordinates; the listener gets these as the start point along with
					// the drawable.
					int[] start_location = new int[2];
					tv_sum.getLocationInWindow( start_location);
		    		Drawable drawable = mContext.getResources().getDrawable(R.mipmap.adddetail);
					mHolderClickListener.onHolderClick(drawable, start_location);
		    		
				}
			}
		});

		// The price is the base price plus the price of the first selected value in each group.
		// For example, with isSales 1, a special price of 10 and two groups whose selected values
		// cost 2 and 0.5, the total is 12.5, formatted by Tools.get2decimal.
		double price_double;
		if(1 == mProduct.getIsSales()){
			price_double = mProduct.getSpecialPrice();
			tv_price.setText("￥"+Tools.get2decimal(price_double));
			// The regular price is shown as it comes from the product, without the two-decimal
			// formatting used for the selling price.
			tv_zkprice.setText("￥"+mProduct.getProductPrice());
			// OR-ing the flag adds strike-through and keeps the paint's other flags as they were.
			tv_zkprice.getPaint().setFlags(tv_zkprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			tv_zkprice.setVisibility(View.VISIBLE);
		}else{
			price_double = mProduct.getProductPrice();
			tv_price.setText("￥"+Tools.get2decimal(price_double));
			tv_zkprice.setVisibility(View.GONE);
		}
		if(mProduct.getProductAttrList() != null && !mProduct.getProductAttrList().isEmpty()){
			// In each group only the first value with isDefault 1 counts, because of the break. A
			// group with no selected value adds nothing to the price.
			for(Product.ProductAttr m : mProduct.getProductAttrList()){
				List<ProductAttrValue> productAttrValueList = m.getProductAttrValueList();
				for(ProductAttrValue n : productAttrValueList){
					if(1 == n.getIsDefault()){
						price_double += n.getPrice();
						break;
					}
				}
			}
		}
		// This replaces the price text set in the branches above with the total that includes the
		// option prices.
		tv_price.setText("￥"+Tools.get2decimal(price_double));

		
		
		// The layout has exactly five title and grid pairs, so groups after index 4 are never
		// shown.
		TextView tv_title_0 = (TextView) view.findViewById(R.id.pop_gg_tv_title_0);
		NoScrollGridView nsgv_0 = (NoScrollGridView) view.findViewById(R.id.pop_gg_nsgv_0);
		TextView tv_title_1 = (TextView) view.findViewById(R.id.pop_gg_tv_title_1);
		NoScrollGridView nsgv_1 = (NoScrollGridView) view.findViewById(R.id.pop_gg_nsgv_1);
		TextView tv_title_2 = (TextView) view.findViewById(R.id.pop_gg_tv_title_2);
		NoScrollGridView nsgv_2 = (NoScrollGridView) view.findViewById(R.id.pop_gg_nsgv_2);
		TextView tv_title_3 = (TextView) view.findViewById(R.id.pop_gg_tv_title_3);
		NoScrollGridView nsgv_3 = (NoScrollGridView) view.findViewById(R.id.pop_gg_nsgv_3);
		TextView tv_title_4 = (TextView) view.findViewById(R.id.pop_gg_tv_title_4);
		NoScrollGridView nsgv_4 = (NoScrollGridView) view.findViewById(R.id.pop_gg_nsgv_4);

		
		// The first group is always filled and shown; groups 1 to 4 are shown or hidden below
		// depending on how many groups the list has.
		tv_title_0.setText(StringUtil.getContent(mProduct.getProductAttrList().get(0).getTitle()));
		
		final GgAdatper ggAdatper_0 = new GgAdatper(mContext,
				mProduct.getProductAttrList().get(0).getProductAttrValueList());
		nsgv_0.setAdapter(ggAdatper_0);
		nsgv_0.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tapping a value that is already selected does nothing. Otherwise every other
				// value is cleared and the tapped one is set, so each group keeps a single
				// selection.
				if(1 != ggAdatper_0.getItem(position).getIsDefault()){
					for (int i = 0; i < ggAdatper_0.getList().size(); i++) {
						if (i != position) {
							ggAdatper_0.getItem(i).setIsDefault(0);
							// The flag is changed in both the adapter's item and the product's own
							// list. This keeps the grid display and the later price calculation in
							// step, with each index pointing at the same entry in both.
							mProduct.getProductAttrList().get(0).getProductAttrValueList().get(i).setIsDefault(0);
						}
					}
					ggAdatper_0.getItem(position).setIsDefault(1);
					mProduct.getProductAttrList().get(0).getProductAttrValueList().get(position).setIsDefault(1);
					// Redraws the grid so the new selection shows.
					ggAdatper_0.notifyDataSetChanged();
					// Uses the same rule as the first price calculation, now with the new
					// selection.
					double price_double;
					if(1 == mProduct.getIsSales()){
						price_double = mProduct.getSpecialPrice();
					}else{
						price_double = mProduct.getProductPrice();
					}
					if(mProduct.getProductAttrList() != null && !mProduct.getProductAttrList().isEmpty()){
						for(Product.ProductAttr m : mProduct.getProductAttrList()){
							List<ProductAttrValue> productAttrValueList = m.getProductAttrValueList();
							for(ProductAttrValue n : productAttrValueList){
								if(1 == n.getIsDefault()){
									price_double += n.getPrice();
									break;
								}
							}
						}
					}
					tv_price.setText("￥"+Tools.get2decimal(price_double));
				}
					
			}
		});

		// Groups 1 to 4 follow the same pattern as group 0. Group k is shown only when the list
		// has more than k entries; otherwise its title and grid are hidden.
		if(mProduct.getProductAttrList().size() > 1){
			tv_title_1.setVisibility(View.VISIBLE);
			nsgv_1.setVisibility(View.VISIBLE);
			
			tv_title_1.setText(StringUtil.getContent(mProduct.getProductAttrList().get(1).getTitle()));
			
			final GgAdatper ggAdatper_1 = new GgAdatper(mContext,
					mProduct.getProductAttrList().get(1).getProductAttrValueList());
			nsgv_1.setAdapter(ggAdatper_1);
			nsgv_1.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(1 != ggAdatper_1.getItem(position).getIsDefault()){
						for (int i = 0; i < ggAdatper_1.getList().size(); i++) {
							if (i != position) {
								ggAdatper_1.getItem(i).setIsDefault(0);
								mProduct.getProductAttrList().get(1).getProductAttrValueList().get(i).setIsDefault(0);
							}
						}
						ggAdatper_1.getItem(position).setIsDefault(1);
						mProduct.getProductAttrList().get(1).getProductAttrValueList().get(position).setIsDefault(1);
						ggAdatper_1.notifyDataSetChanged();
						double price_double;
						if(1 == mProduct.getIsSales()){
							price_double = mProduct.getSpecialPrice();
						}else{
							price_double = mProduct.getProductPrice();
						}
						if(mProduct.getProductAttrList() != null && !mProduct.getProductAttrList().isEmpty()){
							for(Product.ProductAttr m : mProduct.getProductAttrList()){
								List<ProductAttrValue> productAttrValueList = m.getProductAttrValueList();
								for(ProductAttrValue n : productAttrValueList){
									if(1 == n.getIsDefault()){
										price_double += n.getPrice();
										break;
									}
								}
							}
						}
						tv_price.setText("￥"+Tools.get2decimal(price_double));
					}
				}
			});
			
		}else{
			tv_title_1.setVisibility(View.GONE);
			nsgv_1.setVisibility(View.GONE);
		}
		// Third group; shown only when there are at least three groups.
		if(mProduct.getProductAttrList().size() > 2){
			tv_title_2.setVisibility(View.VISIBLE);
			nsgv_2.setVisibility(View.VISIBLE);
			
			tv_title_2.setText(StringUtil.getContent(mProduct.getProductAttrList().get(2).getTitle()));
			
			final GgAdatper ggAdatper_2 = new GgAdatper(mContext,
					mProduct.getProductAttrList().get(2).getProductAttrValueList());
			nsgv_2.setAdapter(ggAdatper_2);
			nsgv_2.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(1 != ggAdatper_2.getItem(position).getIsDefault()){
						for (int i = 0; i < ggAdatper_2.getList().size(); i++) {
							if (i != position) {
								ggAdatper_2.getItem(i).setIsDefault(0);
								mProduct.getProductAttrList().get(2).getProductAttrValueList().get(i).setIsDefault(0);
							}
						}
						ggAdatper_2.getItem(position).setIsDefault(1);
						mProduct.getProductAttrList().get(2).getProductAttrValueList().get(position).setIsDefault(1);
						ggAdatper_2.notifyDataSetChanged();
						double price_double;
						if(1 == mProduct.getIsSales()){
							price_double = mProduct.getSpecialPrice();
						}else{
							price_double = mProduct.getProductPrice();
						}
						if(mProduct.getProductAttrList() != null && !mProduct.getProductAttrList().isEmpty()){
							for(Product.ProductAttr m : mProduct.getProductAttrList()){
								List<ProductAttrValue> productAttrValueList = m.getProductAttrValueList();
								for(ProductAttrValue n : productAttrValueList){
									if(1 == n.getIsDefault()){
										price_double += n.getPrice();
										break;
									}
								}
							}
						}
						tv_price.setText("￥"+Tools.get2decimal(price_double));
					}
				}
			});
			
		}else{
			tv_title_2.setVisibility(View.GONE);
			nsgv_2.setVisibility(View.GONE);
		}
		// Fourth group; shown only when there are at least four groups.
		if(mProduct.getProductAttrList().size() > 3){
			tv_title_3.setVisibility(View.VISIBLE);
			nsgv_3.setVisibility(View.VISIBLE);
			
			tv_title_3.setText(StringUtil.getContent(mProduct.getProductAttrList().get(3).getTitle()));
			
			final GgAdatper ggAdatper_3 = new GgAdatper(mContext,
					mProduct.getProductAttrList().get(3).getProductAttrValueList());
			nsgv_3.setAdapter(ggAdatper_3);
			nsgv_3.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(1 != ggAdatper_3.getItem(position).getIsDefault()){
						for (int i = 0; i < ggAdatper_3.getList().size(); i++) {
							if (i != position) {
								ggAdatper_3.getItem(i).setIsDefault(0);
								mProduct.getProductAttrList().get(3).getProductAttrValueList().get(i).setIsDefault(0);
							}
						}
						ggAdatper_3.getItem(position).setIsDefault(1);
						mProduct.getProductAttrList().get(3).getProductAttrValueList().get(position).setIsDefault(1);
						ggAdatper_3.notifyDataSetChanged();
						double price_double;
						if(1 == mProduct.getIsSales()){
							price_double = mProduct.getSpecialPrice();
						}else{
							price_double = mProduct.getProductPrice();
						}
						if(mProduct.getProductAttrList() != null && !mProduct.getProductAttrList().isEmpty()){
							for(Product.ProductAttr m : mProduct.getProductAttrList()){
								List<ProductAttrValue> productAttrValueList = m.getProductAttrValueList();
								for(ProductAttrValue n : productAttrValueList){
									if(1 == n.getIsDefault()){
										price_double += n.getPrice();
										break;
									}
								}
							}
						}
						tv_price.setText("￥"+Tools.get2decimal(price_double));
					}
				}
			});
			
		}else{
			tv_title_3.setVisibility(View.GONE);
			nsgv_3.setVisibility(View.GONE);
		}
		// Fifth and last group that the layout can show.
		if(mProduct.getProductAttrList().size() > 4){
			tv_title_4.setVisibility(View.VISIBLE);
			nsgv_4.setVisibility(View.VISIBLE);
		
			tv_title_4.setText(StringUtil.getContent(mProduct.getProductAttrList().get(4).getTitle()));
		
			final GgAdatper ggAdatper_4 = new GgAdatper(mContext,
					mProduct.getProductAttrList().get(4).getProductAttrValueList());
			nsgv_4.setAdapter(ggAdatper_4);
			nsgv_4.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if(1 != ggAdatper_4.getItem(position).getIsDefault()){
						for (int i = 0; i < ggAdatper_4.getList().size(); i++) {
							if (i != position) {
								ggAdatper_4.getItem(i).setIsDefault(0);
								mProduct.getProductAttrList().get(4).getProductAttrValueList().get(i).setIsDefault(0);
							}
						}
						ggAdatper_4.getItem(position).setIsDefault(1);
						mProduct.getProductAttrList().get(4).getProductAttrValueList().get(position).setIsDefault(1);
						ggAdatper_4.notifyDataSetChanged();
						double price_double;
						if(1 == mProduct.getIsSales()){
							price_double = mProduct.getSpecialPrice();
						}else{
							price_double = mProduct.getProductPrice();
						}
						if(mProduct.getProductAttrList() != null && !mProduct.getProductAttrList().isEmpty()){
							for(Product.ProductAttr m : mProduct.getProductAttrList()){
								List<ProductAttrValue> productAttrValueList = m.getProductAttrValueList();
								for(ProductAttrValue n : productAttrValueList){
									if(1 == n.getIsDefault()){
										price_double += n.getPrice();
										break;
									}
								}
							}
						}
						tv_price.setText("￥"+Tools.get2decimal(price_double));
					}
				}
			});
		
		}else{
			tv_title_4.setVisibility(View.GONE);
			nsgv_4.setVisibility(View.GONE);
		}
		
		// Match-parent size makes the popup cover the screen, so the v_bg view can catch taps
		// around the panel.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(view);
		this.setAnimationStyle(R.style.PopupAnimation_up);
		// Focusable lets the popup receive key events such as back.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A fully transparent ColorDrawable. Giving PopupWindow a non-null background lets it
		// handle outside touches and the back key for dismissal.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		// v_bg is the only view that init registers with this listener; any other id falls through
		// with no effect.
		switch (v.getId()) {
		case R.id.v_bg:
			dismiss();
			break;

		default:
			break;
		}
	}

}
