/*
 * Default-address flag values: 0 for an ordinary address, 1 for the default.
 */
package com.callaza.ordermeal.config;

/**
 * @Description:默认地址状态类型
 */

public class NorAddress {
    public static final int NO = 0;//非默认
    public static final int YES = 1;//是默认
}
