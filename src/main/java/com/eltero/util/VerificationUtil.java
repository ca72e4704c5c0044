/*
 * Checks a phone number against the 11-digit mobile pattern: 1, then 3 to 9, then nine digits;
 * null fails.
 */
package com.eltero.util;

import java.util.regex.Pattern;

public class VerificationUtil {

    // 中国大陆手机号: 11位, 以1开头
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneLegal(String str) {
        return isMobileNum(str);
    }

    public static boolean isMobileNum(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }
}
