/*
 * Response listing products. Each Product has an id, a name, an image, a normal and a special
 * price, several int fields and two views of its options. productAttrList holds ProductAttr
 * groups, each with ProductAttrValue choices, and productJson holds entries that each carry one
 * attr string. OrderDetail reuses Product for its order lines.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表
 */
public class ProductBean extends BaseResponse implements Serializable {
    private List<Product> rows;

    public List<Product> getRows() {
        return rows;
    }

    public static class Product implements Serializable {
        private String id;
        private String imageName;
        /**
         * isOptions and isSales are int flags rather than booleans.
         */
        private int isOptions;
        private int isSales;
        /**
         * number can be changed through setNumber while quantity is read-only; changing number
         * leaves quantity as received.
         */
        private int number;
        private List<ProductAttr> productAttrList;
        private ProductJson productJson;
        private String productName;
        /**
         * productPrice, specialPrice and each value's price are doubles, so totals built from them
         * should be rounded before display.
         */
        private double productPrice;
        private int quantity;
        private double specialPrice;

        public String getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public int getIsOptions() {
            return isOptions;
        }

        public int getIsSales() {
            return isSales;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public List<ProductAttr> getProductAttrList() {
            return productAttrList;
        }

        public ProductJson getProductJson() {
            return productJson;
        }

        public String getProductName() {
            return productName;
        }

        public double getProductPrice() {
            return productPrice;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getSpecialPrice() {
            return specialPrice;
        }

        public static class ProductAttr implements Serializable {
            private String id;
            private List<ProductAttrValue> productAttrValueList;
            private String title;

            public String getId() {
                return id;
            }

            public List<ProductAttrValue> getProductAttrValueList() {
                return productAttrValueList;
            }

            public String getTitle() {
                return title;
            }

            public static class ProductAttrValue implements Serializable {
                private String id;
                /**
                 * isDefault is the one mutable field of a value, so code can move the default mark
                 * between choices in place. Nothing here keeps a single default per group, so
                 * clear the old mark when setting a new one.
                 */
                private int isDefault;
                private double price;
                private String title;

                public String getId() {
                    return id;
                }

                public int getIsDefault() {
                    return isDefault;
                }

                public void setIsDefault(int isDefault) {
                    this.isDefault = isDefault;
                }

                public double getPrice() {
                    return price;
                }

                public String getTitle() {
                    return title;
                }
            }
        }

        /**
         * ProductJson is separate from productAttrList, and its attr entries are plain strings, so
         * the two need not agree.
         */
        public static class ProductJson implements Serializable {
            private List<ProductJsonProductAttr> productAttr;

            public List<ProductJsonProductAttr> getProductAttr() {
                return productAttr;
            }

            public static class ProductJsonProductAttr implements Serializable {
                private String attr;

                public String getAttr() {
                    return attr;
                }
            }
        }
    }
}
