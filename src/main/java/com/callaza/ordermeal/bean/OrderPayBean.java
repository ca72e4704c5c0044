/*
 * Response wrapper for paying an order. Its result is a single OrderBean.Order, alongside the base
 * response fields.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * @Description:订单支付bean
 */

public class OrderPayBean extends BaseResponse implements Serializable {
    private OrderBean.Order result;

    public OrderBean.Order getResult() {
        return result;
    }

    public void setResult(OrderBean.Order result) {
        this.result = result;
    }

}
