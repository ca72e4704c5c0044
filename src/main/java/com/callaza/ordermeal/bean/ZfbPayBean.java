/*
 * Response whose result carries one orderInfo string for Alipay payment. Nothing here initialises
 * result, so check it for null first.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 支付宝支付参数
 */
public class ZfbPayBean extends BaseResponse implements Serializable {
    private ZfbPay result;

    public ZfbPay getResult() {
        return result;
    }

    public static class ZfbPay implements Serializable {
        private String orderInfo;

        public String getOrderInfo() {
            return orderInfo;
        }
    }
}
