/*
 * Response holding a list of ads. Each Ad carries a business id, a directType int, a directUrl, an
 * image name and a title, all exposed only through getters.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页广告
 */
public class AdBean extends BaseResponse implements Serializable {
    /**
     * Nothing here initialises rows, so it may be null; check it before iterating.
     */
    private List<Ad> rows;

    public List<Ad> getRows() {
        return rows;
    }

    public static class Ad implements Serializable {
        private String businessId;
        private int directType;
        private String directUrl;
        private String imageName;
        private String title;

        public String getBusinessId() {
            return businessId;
        }

        public int getDirectType() {
            return directType;
        }

        public String getDirectUrl() {
            return directUrl;
        }

        public String getImageName() {
            return imageName;
        }

        public String getTitle() {
            return title;
        }
    }
}
