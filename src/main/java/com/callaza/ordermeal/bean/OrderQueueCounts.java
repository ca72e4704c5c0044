/*
 * Response holding today's count of called queue numbers, kept as a string exactly as received.
 */
package com.callaza.ordermeal.bean;

/**
 * 今日已叫排队号数bean
 * */
public class OrderQueueCounts extends BaseResponse{
	
	private String orderQueueCounts;

	public String getOrderQueueCounts() {
		return orderQueueCounts;
	}

	public void setOrderQueueCounts(String orderQueueCounts) {
		this.orderQueueCounts = orderQueueCounts;
	}
	
}
