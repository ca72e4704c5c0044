/*
 * Extra data from a push message, holding one int, is_get; it does not extend BaseResponse.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 推送附加信息
 */
public class PushBean implements Serializable {
    private int is_get;

    public int getIs_get() {
        return is_get;
    }
}
