/*
 * Common base for response beans: subclasses add payload fields next to code and msg, which are
 * exposed only through getters.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 接口返回基类：code "0" 成功，"9999" 需重新登录
 */
public class BaseResponse implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
