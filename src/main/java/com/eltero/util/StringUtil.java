/*
 * Helpers that accept null: isEmpty treats null like length zero, and getContent maps null to an
 * empty string.
 */
package com.eltero.util;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getContent(String str) {
        return str == null ? "" : str;
    }
}
