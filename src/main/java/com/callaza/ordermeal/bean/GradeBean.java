/*
 * Response listing member grades. Each Grade ties a gradeName and a double rebate to a businessId,
 * so one list can hold grades for several businesses.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会员等级
 */
public class GradeBean extends BaseResponse implements Serializable {
    private List<Grade> rows;

    public List<Grade> getRows() {
        return rows;
    }

    public static class Grade implements Serializable {
        private String businessId;
        private String gradeName;
        private double rebate;

        public String getBusinessId() {
            return businessId;
        }

        public String getGradeName() {
            return gradeName;
        }

        public double getRebate() {
            return rebate;
        }
    }
}
