/*
 * Mutable holder for one image to upload. path, url and type are set through setters, and the up
 * flag stays false until setUp(true) is called. All fields start as null or false.
 */
package com.callaza.ordermeal.bean;

/**
 * 待上传图片：path 本地路径，url 上传后的文件名，type 上传类型
 */
public class Photo {
    private String path;
    private String url;
    private String type;
    private boolean up;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }
}
