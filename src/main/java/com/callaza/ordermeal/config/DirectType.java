/*
 * Codes for what tapping an item opens: nothing, a web address, a product or a shop.
 */
package com.callaza.ordermeal.config;

/**
 * 点击指向类型
 */
public class DirectType {
    public static final int NOTING = 0;//无
    public static final int URL = 1;//网址
    public static final int PRODUCT = 2;//商品
    public static final int BUSINESS = 3;//商铺
}
