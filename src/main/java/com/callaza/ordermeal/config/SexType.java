/*
 * Gender codes where 1 is male and 0 is female.
 */
package com.callaza.ordermeal.config;

/**
 * @Description:性别
 */

public class SexType {
    public static final int MAN = 1;//男
    public static final int WOMAN = 0;//女
}
