/*
 * Response listing orders with a total count. Each Order pairs business details with an order
 * number, a price, a creation time string and a getNo string, plus int flags isGet and isPay and
 * int orderType and payType codes. Every field is read-only through getters.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表
 */
public class OrderBean extends BaseResponse implements Serializable {
    private List<Order> rows;
    private int total;

    public List<Order> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class Order implements Serializable {
        private String businessId;
        private String businessName;
        private String createTimeStr;
        /**
         * The field is named getNo, so its getter reads getGetNo.
         */
        private String getNo;
        private String id;
        private String imageName;
        private int isGet;
        private int isPay;
        private String orderNo;
        /**
         * orderPrice is a double; values such as 0.1 are not exact, so format it rather than
         * compare it directly.
         */
        private double orderPrice;
        private int orderType;
        private int payType;
        private String zoneName;

        public String getBusinessId() {
            return businessId;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public String getGetNo() {
            return getNo;
        }

        public String getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public int getIsGet() {
            return isGet;
        }

        public int getIsPay() {
            return isPay;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public double getOrderPrice() {
            return orderPrice;
        }

        public int getOrderType() {
            return orderType;
        }

        public int getPayType() {
            return payType;
        }

        public String getZoneName() {
            return zoneName;
        }
    }
}
