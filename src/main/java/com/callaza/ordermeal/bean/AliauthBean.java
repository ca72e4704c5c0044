/*
 * Response whose result wraps a single authInfo string. Nothing here initialises result, so check
 * it for null before reading authInfo.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 支付宝授权信息
 */
public class AliauthBean extends BaseResponse implements Serializable {
    private Aliauth result;

    public Aliauth getResult() {
        return result;
    }

    public static class Aliauth implements Serializable {
        private String authInfo;

        public String getAuthInfo() {
            return authInfo;
        }
    }
}
