/*
 * Response listing nearby zones with a total count. Each CloseList item gives a school name, zone
 * name, address, telephone and image name, all read-only through getters.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 附近区域列表
 */
public class CloseListBean extends BaseResponse implements Serializable {
    private List<CloseList> rows;
    /**
     * total is kept apart from rows and need not equal rows.size().
     */
    private int total;

    public List<CloseList> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class CloseList implements Serializable {
        private String address;
        /**
         * id is a String; compare it with equals.
         */
        private String id;
        private String imageName;
        private String schoolName;
        private String telephone;
        private String zoneName;

        public String getAddress() {
            return address;
        }

        public String getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getZoneName() {
            return zoneName;
        }
    }
}
