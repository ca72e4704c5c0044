/*
 * Lists cart products with their name, a summary of the selected attributes, a unit price and a
 * quantity. Each row has increase and reduce buttons that change the quantity directly on the item
 * object. Each change is reported to an optional ShopToDetailListener so the owner of the cart can
 * react. The adapter itself never removes entries from its list. The listener can be set at any
 * time after construction, because the click handlers read the field only when clicked.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.ProductBean;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.listener.ShopToDetailListener;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/**
 * @Description:购物车列表adapter
 */

public class ShopAdapter extends BaseListViewAdapter<ProductBean.Product> {

    /**
     * This is null until setShopToDetailListener is called. The increase handler and the non-zero
     * reduce path skip the callback while it is null.
     */
    private ShopToDetailListener shopToDetailListener;

    public void setShopToDetailListener(ShopToDetailListener callBackListener) {
        shopToDetailListener = callBackListener;
    }

    public ShopAdapter(Context context, List<ProductBean.Product> arrays) {
        super(context, arrays);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.trade_widget, null);
        }
        TextView commodityName = ViewHolder.get(convertView, R.id.commodityName);//商品名称
        TextView tvGg = ViewHolder.get(convertView, R.id.trade_widget_tv_gg);
        TextView commodityPrise = ViewHolder.get(convertView, R.id.commodityPrise);//价格
        TextView increase = ViewHolder.get(convertView, R.id.increase);
        TextView reduce = ViewHolder.get(convertView, R.id.reduce);
        final TextView shoppingNum = ViewHolder.get(convertView, R.id.shoppingNum);
        final ProductBean.Product bean = getItem(position);
        String attr = "";
        // A null or empty attribute list hides the spec text. Otherwise the text is rebuilt from
        // scratch, because the row may be recycled from another product.
        if (null == bean.getProductAttrList() || bean.getProductAttrList().isEmpty()) {
            tvGg.setVisibility(View.GONE);
        } else {
            for (ProductBean.Product.ProductAttr productAttr : bean.getProductAttrList()) {
                List<ProductBean.Product.ProductAttr.ProductAttrValue> productAttrValueList = productAttr.getProductAttrValueList();
                // Only the first value with isDefault == 1 counts for each attribute. An attribute
                // with no default value adds nothing.
                for (ProductBean.Product.ProductAttr.ProductAttrValue productAttrValue : productAttrValueList) {
                    if (1 == productAttrValue.getIsDefault()) {
                        attr = attr + productAttr.getTitle() + ":" + productAttrValue.getTitle() + ";";
                        break;
                    }
                }
            }
            // Drops the trailing semicolon and wraps the rest in brackets, so
            // "size:large;spicy:mild;" becomes "(size:large;spicy:mild)". If no attribute has a
            // default, the text is empty but the view stays visible.
            tvGg.setText(attr.isEmpty() ? "" : "(" + attr.substring(0, attr.length() - 1) + ")");
            tvGg.setVisibility(View.VISIBLE);
        }
        commodityName.setText(bean.getProductName());
        double price;
        // An isSales value of 1 makes the special price the base. Any other value uses the regular
        // product price.
        if (1 == bean.getIsSales()) {
            price = bean.getSpecialPrice();
        } else {
            price = bean.getProductPrice();
        }
        // Adds the price of each attribute's first default value to the base, matching the values
        // listed in the spec text. For example, a base of 12.00 with defaults costing 2.00 and
        // 1.50 shows 15.50.
        if (bean.getProductAttrList() != null && !bean.getProductAttrList().isEmpty()) {
            for (ProductBean.Product.ProductAttr productAttr : bean.getProductAttrList()) {
                List<ProductBean.Product.ProductAttr.ProductAttrValue> productAttrValueList = productAttr.getProductAttrValueList();
                for (ProductBean.Product.ProductAttr.ProductAttrValue productAttrValue : productAttrValueList) {
                    if (1 == productAttrValue.getIsDefault()) {
                        price += productAttrValue.getPrice();
                        break;
                    }
                }
            }
        }
        commodityPrise.setText(Tools.get2decimal(price) + "");
        shoppingNum.setText(bean.getNumber() + "");
        // Listeners are set again on every bind so that they capture this position's bean and
        // count view, not those of the row's previous item.
        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = bean.getNumber();
                num++;
                bean.setNumber(num);
                shoppingNum.setText(bean.getNumber() + "");
                // The type "1" tells the listener that the quantity went up by one.
                if (shopToDetailListener != null)
                    shopToDetailListener.onUpdateDetailList(bean, "1");
            }
        });
        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At zero the click does nothing, so this button never drives the count below
                // zero.
                int num = bean.getNumber();
                if (num > 0)
                    num--;
                else
                    return;
                // Reaching zero asks the listener to remove the product instead of sending an
                // update. The count view is not changed on this path.
                if (num == 0) {
                    bean.setNumber(num);
                    shopToDetailListener.onRemovePriduct(bean);
                } else {
                    bean.setNumber(num);
                    shoppingNum.setText(bean.getNumber() + "");
                    // The type "2" tells the listener that the quantity went down by one and is
                    // still above zero.
                    if (shopToDetailListener != null)
                        shopToDetailListener.onUpdateDetailList(bean, "2");
                }
            }
        });
        return convertView;
    }
}
