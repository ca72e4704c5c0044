/*
 * Registration response whose result reuses LoginBean.Login, so it exposes the same profile fields
 * and setters as a login.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 注册
 */
public class RegisterBean extends BaseResponse implements Serializable {
    private LoginBean.Login result;

    public LoginBean.Login getResult() {
        return result;
    }
}
