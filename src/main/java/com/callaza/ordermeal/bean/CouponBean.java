/*
 * Response listing coupons. Each Coupon holds a title, a description, an end time already
 * formatted as text in endTimeStr, an id and a double rebate. Coupon is also the type of
 * OrderDetail.coupon.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponBean extends BaseResponse implements Serializable {
    private List<Coupon> rows;

    public List<Coupon> getRows() {
        return rows;
    }

    public static class Coupon implements Serializable {
        private String couponDescription;
        private String couponTitle;
        private String endTimeStr;
        private String id;
        /**
         * rebate is a double, so exact equality tests on it can fail for values such as 0.1.
         */
        private double rebate;

        public String getCouponDescription() {
            return couponDescription;
        }

        public String getCouponTitle() {
            return couponTitle;
        }

        public String getEndTimeStr() {
            return endTimeStr;
        }

        public String getId() {
            return id;
        }

        public double getRebate() {
            return rebate;
        }
    }
}
