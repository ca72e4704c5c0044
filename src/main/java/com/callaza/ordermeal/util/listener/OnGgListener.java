/*
 * Single callback that hands a ProductBean.Product to an implementer for display.
 */
package com.callaza.ordermeal.util.listener;

import com.callaza.ordermeal.bean.ProductBean;

/**
 * title: 规格监听
 */
public interface OnGgListener {
    void showGg(ProductBean.Product product);
}
