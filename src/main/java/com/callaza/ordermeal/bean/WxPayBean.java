/*
 * Response whose result holds the WeChat Pay request values nonceStr, packageVale, prepayId, sign
 * and timeStamp, all as strings.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 微信支付参数
 */
public class WxPayBean extends BaseResponse implements Serializable {
    private WxPay result;

    public WxPay getResult() {
        return result;
    }

    public static class WxPay implements Serializable {
        private String nonceStr;
        /**
         * The field is spelled packageVale and its getter getPackageVale, so code reading it must
         * use that spelling.
         */
        private String packageVale;
        private String prepayId;
        private String sign;
        private String timeStamp;

        public String getNonceStr() {
            return nonceStr;
        }

        public String getPackageVale() {
            return packageVale;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getSign() {
            return sign;
        }

        public String getTimeStamp() {
            return timeStamp;
        }
    }
}
