/*
 * Response listing past recharges with a total count. Each entry gives a creation time as text, a
 * double payMoney and an int payType code, and total need not equal rows.size().
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 充值记录
 */
public class RechargeListBean extends BaseResponse implements Serializable {
    private List<RechargeList> rows;
    private int total;

    public List<RechargeList> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class RechargeList implements Serializable {
        private String createTimeStr;
        private double payMoney;
        private int payType;

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public double getPayMoney() {
            return payMoney;
        }

        public int getPayType() {
            return payType;
        }
    }
}
