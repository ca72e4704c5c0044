/*
 * Response carrying isExist as a String, so it must be compared as text, not as a boolean.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 手机号是否已注册
 */
public class CheckMobileBean extends BaseResponse implements Serializable {
    private String isExist;

    public String getIsExist() {
        return isExist;
    }
}
