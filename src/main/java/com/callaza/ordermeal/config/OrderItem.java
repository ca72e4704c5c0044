/*
 * Order status codes: 0 awaiting payment, 1 in preparation, 2 awaiting delivery, 4 cancelled. The
 * value 3 has no constant.
 */
package com.callaza.ordermeal.config;

/**
 * @Description:订单类型
 */

public class OrderItem {
    public static final int Order0 = 0;//待付款
    public static final int Order1 = 1;//制作中
    public static final int Order2 = 2;//待收货
    public static final int Order4 = 4;//已取消
}
