/*
 * Keeps the current login in one static, process-wide field; isLogin reports whether it is
 * non-null.
 */
package com.callaza.ordermeal.util;

import com.callaza.ordermeal.bean.LoginBean;

public class LoginDP {

    private static LoginBean.Login login;

    public static LoginBean.Login getLogin() {
        return login;
    }

    public static void setLogin(LoginBean.Login login) {
        LoginDP.login = login;
    }

    public static boolean isLogin() {
        return login != null;
    }
}
