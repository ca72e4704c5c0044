/*
 * Multiplies and adds doubles through BigDecimal values built from each number's decimal string,
 * so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004.
 */
package com.callaza.ordermeal.util;

import java.math.BigDecimal;

public class DoubleUtil {

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sum(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
