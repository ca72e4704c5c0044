/*
 * Response listing videos with a total count. Each VedioList item gives a title, a cover image and
 * a video URL as strings, and both the field names and the getters keep the vedio spelling.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频列表
 */
public class VedioListBean extends BaseResponse implements Serializable {
    private List<VedioList> rows;
    private int total;

    public List<VedioList> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class VedioList implements Serializable {
        private String vedioImage;
        private String vedioTitle;
        private String vedioUrl;

        public String getVedioImage() {
            return vedioImage;
        }

        public String getVedioTitle() {
            return vedioTitle;
        }

        public String getVedioUrl() {
            return vedioUrl;
        }
    }
}
