/*
 * Response listing businesses with a total count. Each BusinessList holds name, contact, address
 * and opening-time strings, delivery and packing prices, an optional list of LimitFullCut tiers
 * and a set of int flags. Apart from isCollect, every field is read-only through getters, so a
 * held list keeps the received values except for isCollect.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家列表
 */
public class BusinessListBean extends BaseResponse implements Serializable {
    private List<BusinessList> rows;
    /**
     * total is kept apart from rows and need not equal rows.size().
     */
    private int total;

    public List<BusinessList> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class BusinessList implements Serializable {
        private String address;
        private int autoGet;
        private String businessName;
        private int carryFree;
        private int carryLimit;
        /**
         * carryPrice and packPrice are doubles, so a value such as 0.1 is not exact; compare with
         * a tolerance and round before display.
         */
        private double carryPrice;
        /**
         * startTime and endTime arrive as strings, so any comparison against the clock needs
         * parsing first.
         */
        private String endTime;
        private String id;
        private String imageName;
        private int isBusiness;
        private int isCarry;
        /**
         * isCollect is the only field with a setter, so code can change it in place without
         * reloading the list; every holder of the same object sees the change.
         */
        private int isCollect;
        private int isPack;
        private int isProduct;
        private int isTransfer;
        /**
         * Nothing here initialises limitFullCut, so it may be null; check it before iterating.
         */
        private List<LimitFullCut> limitFullCut;
        private String mobile;
        private String name;
        private int newCut;
        private double packPrice;
        private String startTime;
        private String telephone;
        private int vedioFlag;
        private String ysAppKey;
        private String ysToken;
        private String zoneName;

        public String getAddress() {
            return address;
        }

        public int getAutoGet() {
            return autoGet;
        }

        public String getBusinessName() {
            return businessName;
        }

        public int getCarryFree() {
            return carryFree;
        }

        public int getCarryLimit() {
            return carryLimit;
        }

        public double getCarryPrice() {
            return carryPrice;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public int getIsBusiness() {
            return isBusiness;
        }

        public int getIsCarry() {
            return isCarry;
        }

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public int getIsPack() {
            return isPack;
        }

        public int getIsProduct() {
            return isProduct;
        }

        public int getIsTransfer() {
            return isTransfer;
        }

        public List<LimitFullCut> getLimitFullCut() {
            return limitFullCut;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public int getNewCut() {
            return newCut;
        }

        public double getPackPrice() {
            return packPrice;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTelephone() {
            return telephone;
        }

        public int getVedioFlag() {
            return vedioFlag;
        }

        public String getYsAppKey() {
            return ysAppKey;
        }

        public String getYsToken() {
            return ysToken;
        }

        public String getZoneName() {
            return zoneName;
        }

        /**
         * One tier pairing an int price with an int sale; both are ints, so fractional amounts
         * cannot be expressed here.
         */
        public static class LimitFullCut implements Serializable {
            private int price;
            private int sale;

            public int getPrice() {
                return price;
            }

            public int getSale() {
                return sale;
            }
        }
    }
}
