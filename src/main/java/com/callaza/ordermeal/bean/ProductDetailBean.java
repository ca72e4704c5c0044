/*
 * Response wrapper for a product detail lookup, carrying one ProductBean.Product as its result.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * @Description:商品详情
 */

public class ProductDetailBean extends BaseResponse implements Serializable{
    private ProductBean.Product result;

    public ProductBean.Product getResult() {
        return result;
    }

    public void setResult(ProductBean.Product result) {
        this.result = result;
    }

}
