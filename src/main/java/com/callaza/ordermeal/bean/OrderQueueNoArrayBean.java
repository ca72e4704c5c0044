/*
 * Response describing today's queue. The queue numbers arrive as one string field, and this class
 * does not parse them.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 今日排队情况bean
 */
public class OrderQueueNoArrayBean extends BaseResponse implements Serializable {

    private String orderQueueNoArray;

    public String getOrderQueueNoArray() {
        return orderQueueNoArray;
    }

    public void setOrderQueueNoArray(String orderQueueNoArray) {
        this.orderQueueNoArray = orderQueueNoArray;
    }

}
