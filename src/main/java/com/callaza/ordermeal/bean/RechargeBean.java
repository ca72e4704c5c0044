/*
 * Response listing recharge options. Each Recharge has an id, a name, an int jifenVal, a double
 * jigeVal and a check flag.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 充值项
 */
public class RechargeBean extends BaseResponse implements Serializable {
    private List<Recharge> rows;

    public List<Recharge> getRows() {
        return rows;
    }

    public static class Recharge implements Serializable {
        /**
         * check is the only mutable field and starts false. It lives on each option object, so
         * nothing here prevents several options from being checked at once.
         */
        private boolean check;
        private String id;
        private int jifenVal;
        private double jigeVal;
        private String name;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getId() {
            return id;
        }

        public int getJifenVal() {
            return jifenVal;
        }

        public double getJigeVal() {
            return jigeVal;
        }

        public String getName() {
            return name;
        }
    }
}
