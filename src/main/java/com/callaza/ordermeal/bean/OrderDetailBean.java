/*
 * Response for one order: result holds an OrderDetail with business and zone names, contact
 * details, price parts, discount values, a remark and the ordered products. It reuses
 * CouponBean.Coupon for the applied coupon and ProductBean.Product for each line, so changes to
 * those classes also change how an order detail is read.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailBean extends BaseResponse implements Serializable {
    private OrderDetail result;

    public OrderDetail getResult() {
        return result;
    }

    public static class OrderDetail implements Serializable {
        /**
         * addressId and linkAddress are the only fields with setters, so an order's delivery
         * address can be replaced in place while everything else stays as received.
         */
        private String addressId;
        private String businessId;
        private String businessName;
        /**
         * carryPrice, packPrice, gradeRebate and orderPrice are doubles, while fullCut, fullLimit
         * and newCut are ints; mixing them in arithmetic promotes the result to double.
         */
        private double carryPrice;
        /**
         * Nothing here initialises coupon, so it may be null.
         */
        private CouponBean.Coupon coupon;
        private String createTimeStr;
        private int fullCut;
        private int fullLimit;
        private String getNo;
        private String gradeName;
        private double gradeRebate;
        private int isCarry;
        /**
         * leftTime is an int, and no unit is given in this class.
         */
        private int leftTime;
        private String linkAddress;
        private String linkMan;
        private String linkMobile;
        private int newCut;
        private String orderNo;
        private double orderPrice;
        /**
         * Each Product here carries its own number and attribute lists; nothing initialises the
         * list, so it may be null.
         */
        private List<ProductBean.Product> orderProductList;
        private int orderType;
        private double packPrice;
        private int payType;
        private String remark;
        private String schoolName;
        private String zoneName;

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getBusinessId() {
            return businessId;
        }

        public String getBusinessName() {
            return businessName;
        }

        public double getCarryPrice() {
            return carryPrice;
        }

        public CouponBean.Coupon getCoupon() {
            return coupon;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public int getFullCut() {
            return fullCut;
        }

        public int getFullLimit() {
            return fullLimit;
        }

        public String getGetNo() {
            return getNo;
        }

        public String getGradeName() {
            return gradeName;
        }

        public double getGradeRebate() {
            return gradeRebate;
        }

        public int getIsCarry() {
            return isCarry;
        }

        public int getLeftTime() {
            return leftTime;
        }

        public String getLinkAddress() {
            return linkAddress;
        }

        public void setLinkAddress(String linkAddress) {
            this.linkAddress = linkAddress;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkMobile() {
            return linkMobile;
        }

        public int getNewCut() {
            return newCut;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public double getOrderPrice() {
            return orderPrice;
        }

        public List<ProductBean.Product> getOrderProductList() {
            return orderProductList;
        }

        public int getOrderType() {
            return orderType;
        }

        public double getPackPrice() {
            return packPrice;
        }

        public int getPayType() {
            return payType;
        }

        public String getRemark() {
            return remark;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getZoneName() {
            return zoneName;
        }
    }
}
