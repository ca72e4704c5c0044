/*
 * Two product callbacks: one carries an extra text note, the other names a product to remove.
 */
package com.callaza.ordermeal.util.listener;

import com.callaza.ordermeal.bean.ProductBean;

public interface ShopToDetailListener {
    void onUpdateDetailList(ProductBean.Product product, String etAskFood);

    void onRemovePriduct(ProductBean.Product product);
}
