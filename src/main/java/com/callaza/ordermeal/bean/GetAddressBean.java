/*
 * Response wrapper for a single address lookup. It holds one AddressBean.Address as its result,
 * alongside the base response fields.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * @Description:地址bean -单个
 */

public class GetAddressBean extends BaseResponse implements Serializable {
    private AddressBean.Address result;

    public AddressBean.Address getResult() {
        return result;
    }

    public void setResult(AddressBean.Address result) {
        this.result = result;
    }
}
