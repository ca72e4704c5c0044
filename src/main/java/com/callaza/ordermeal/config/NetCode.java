/*
 * Status codes are compared as strings, so "0" and "00" are different. "0" means success and
 * "9999" asks the user to log in.
 */
package com.callaza.ordermeal.config;

/**
 * 网络状态码
 */

public class NetCode {
    public static final String NETWORK_DISCONNECTED = "04";//网络断开

    public static final String REQUEST_OK = "0";//请求成功
    public static final String REQUEST_ERROR = "3333";//请求失败
    public static final String REQUEST_EMPTY = "4444";//请求空数据

    public static final String TO_LOGIN = "9999";//跳转登录

}
