/*
 * Upload response carrying only the fileName string alongside code and msg.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 文件上传
 */
public class UploadBean extends BaseResponse implements Serializable {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
