/*
 * Pair of an attribute id and an attribute value id, with setters only. With no getters, the
 * values can be read only by accessing the fields directly, as field-based serialization does.
 */
package com.callaza.ordermeal.bean;

/**
 * 下单时提交的商品规格（转成 JSON 上传）
 */
public class ProductAttrUp {
    private String attrId;
    private String attrValueId;

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public void setAttrValueId(String attrValueId) {
        this.attrValueId = attrValueId;
    }
}
