/*
 * Response listing delivery addresses: rows holds the entries, and total is a separate count that
 * need not equal rows.size(). Each Address splits the location into province, city, area and a
 * detail line, with a contact name and mobile.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表
 */
public class AddressBean extends BaseResponse implements Serializable {
    private List<Address> rows;
    private int total;

    public List<Address> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class Address implements Serializable {
        private String addressDetail;
        private String area;
        private String city;
        /**
         * defaultFlag is an int, not a boolean, so callers compare it against a specific number.
         */
        private int defaultFlag;
        /**
         * id is a String, so compare it with equals rather than ==.
         */
        private String id;
        private String linkMan;
        private String linkMobile;
        private String province;

        public String getAddressDetail() {
            return addressDetail;
        }

        public String getArea() {
            return area;
        }

        public String getCity() {
            return city;
        }

        public int getDefaultFlag() {
            return defaultFlag;
        }

        public String getId() {
            return id;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getLinkMobile() {
            return linkMobile;
        }

        public String getProvince() {
            return province;
        }
    }
}
