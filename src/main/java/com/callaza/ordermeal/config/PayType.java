/*
 * Numeric pay channel codes shared by recharges and payments. RechargeListAdapter gives labels
 * only to codes 1 to 3.
 */
package com.callaza.ordermeal.config;

/**
 * 充值/支付类型 0：积分 1：支付宝 2：微信 3：苹果付 4：余额支付
 */
public class PayType {
    public static final int JF = 0;//积分
    public static final int ZFB = 1;//支付宝
    public static final int WX = 2;//微信
    public static final int PG = 3;//苹果付
    public static final int YUE = 4;//余额支付
}
