/*
 * Renders one ordered product with its picture, name, spec text, unit price, quantity and line
 * total. The spec text comes from the default value of each attribute in the attribute list. When
 * that list is empty, it comes from the attribute strings of the product JSON instead. The unit
 * price adds every default attribute value's price to a base price chosen by the detail flag, and
 * the same flag chooses where the quantity is read from.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.Tools;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/**
 * 订单商品
 */
public class OrderProductAdapter extends BaseListViewAdapter<ProductBean.Product> {
	/**
	 * When true, the row uses the plain product price and the quantity field. When false, it uses
	 * the promotional price for items on sale, and the number field.
	 */
	private boolean mIsDetail;
	public OrderProductAdapter(Context context, List<ProductBean.Product> arrays,boolean isDetail) {
		super(context, arrays);
		mIsDetail=isDetail;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		//1、加载布局
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_product, null);
		}
		//2、缓存当前布局的控件
	   ImageView iv = ViewHolder.get(convertView, R.id.item_order_product_iv);
	   TextView tv_name = ViewHolder.get(convertView, R.id.item_order_product_tv_name);
	   TextView tv_price = ViewHolder.get(convertView, R.id.item_order_product_tv_price);
	   TextView tv_count = ViewHolder.get(convertView, R.id.item_order_product_tv_count);
	   TextView tv_sum = ViewHolder.get(convertView, R.id.item_order_product_tv_sum);
	   TextView tv_gg = ViewHolder.get(convertView, R.id.item_order_product_tv_gg);
		//3、UI加载
		ProductBean.Product bean = getItem(position);
		ImageLoaderHelper.displayImageAndSetFail(iv,Constant.PIC_PRODUCT_URL+bean.getImageName(), R.mipmap.default_material);
		tv_name.setText(StringUtil.getContent(bean.getProductName()));

		// Only the first default value of each attribute counts, which the break enforces. With
		// Size defaulting to Large and Spice to Mild, the text becomes "(Size:Large;Spice:Mild)";
		// with no defaults it is "()".
		if (null != bean.getProductAttrList()&&!bean.getProductAttrList().isEmpty()) {
			String guige="";
			List<ProductBean.Product.ProductAttr> productAttrs = bean.getProductAttrList();
			for (ProductBean.Product.ProductAttr productAttr : productAttrs) {
				List<ProductBean.Product.ProductAttr.ProductAttrValue> productAttrValues=productAttr.getProductAttrValueList();
				for (ProductBean.Product.ProductAttr.ProductAttrValue productAttrValue:productAttrValues ){
					if(1==productAttrValue.getIsDefault()){
						guige+=productAttr.getTitle()+":"+productAttrValue.getTitle()+";";
						break;
					}
				}
			}
			// 去掉末尾的分隔符
			tv_gg.setText("("+(guige.isEmpty()?"":guige.substring(0,guige.length()-1))+")");
			tv_gg.setVisibility(View.VISIBLE);
		}else if(null != bean.getProductJson()&&null != bean.getProductJson().getProductAttr()&&!bean.getProductJson().getProductAttr().isEmpty()){
			List<ProductBean.Product.ProductJson.ProductJsonProductAttr> productJsonProductAttrList= bean.getProductJson().getProductAttr();
			String guigeStr="";
			for(ProductBean.Product.ProductJson.ProductJsonProductAttr productJsonProductAttr:productJsonProductAttrList){
				guigeStr+=productJsonProductAttr.getAttr()+",";
			}
			tv_gg.setText("("+guigeStr.substring(0, guigeStr.length()-1)+")");
			tv_gg.setVisibility(View.VISIBLE);
		}else{
			tv_gg.setVisibility(View.GONE);
		}

		double money;
		if(mIsDetail){
			money=bean.getProductPrice();
		}else{
			if(1== bean.getIsSales()){//促销
				money=bean.getSpecialPrice();
			}else{
				money=bean.getProductPrice();
			}
		}
		// Walks the attributes the same way as the spec text, adding the price of each first
		// default value to the base.
		if (null != bean.getProductAttrList()&&!bean.getProductAttrList().isEmpty()) {
			List<ProductBean.Product.ProductAttr> productAttrs = bean.getProductAttrList();
			for (ProductBean.Product.ProductAttr productAttr : productAttrs) {
				List<ProductBean.Product.ProductAttr.ProductAttrValue> productAttrValues=productAttr.getProductAttrValueList();
				for (ProductBean.Product.ProductAttr.ProductAttrValue productAttrValue:productAttrValues ){
					if(1==productAttrValue.getIsDefault()){
						money+=productAttrValue.getPrice();
						break;
					}
				}
			}
		}
		// tv_sum shows the unit price and tv_price below shows the total. With a base of 10.0, one
		// default add-on of 2.0 and a count of 3, tv_sum gets 12 and tv_price gets 36, both passed
		// through get2decimal.
		tv_sum.setText("￥" + Tools.get2decimal(money));

		int num;
		if (mIsDetail){
			num=bean.getQuantity();
		}else{
			num=bean.getNumber();
		}
		tv_count.setText("×"+num);
		tv_price.setText("￥"+Tools.get2decimal(money*num));
		return convertView;
	}

}
