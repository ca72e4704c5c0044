/*
 * Response listing product catalogs. Each Catalog has a name, an id and a number that, unlike the
 * other fields, can be rewritten in place through setNumber.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类
 */
public class CatalogBean extends BaseResponse implements Serializable {
    private List<Catalog> rows;

    public List<Catalog> getRows() {
        return rows;
    }

    public static class Catalog implements Serializable {
        private String catalogName;
        private String id;
        private int number;

        public String getCatalogName() {
            return catalogName;
        }

        public String getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        /**
         * Changes only this object; nothing here sends the new value anywhere.
         */
        public void setNumber(int number) {
            this.number = number;
        }
    }
}
