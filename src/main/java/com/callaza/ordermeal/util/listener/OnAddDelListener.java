/*
 * Single callback that receives a product plus a free-form state string.
 */
package com.callaza.ordermeal.util.listener;

import com.callaza.ordermeal.bean.ProductBean;

public interface OnAddDelListener {
    void updateProduct(ProductBean.Product product, String state);
}
