/*
 * Response wrapper whose result holds one shop record. It reuses the BusinessList element type
 * from the shop list response.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * @Description:商铺信息
 */

public class BusinessBean extends BaseResponse implements Serializable {

    private BusinessListBean.BusinessList result;

    public BusinessListBean.BusinessList getResult() {
        return result;
    }

    public void setResult(BusinessListBean.BusinessList result) {
        this.result = result;
    }
}
