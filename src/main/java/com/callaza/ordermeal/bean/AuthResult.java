/*
 * Parses an auth callback map. resultStatus is copied directly, and resultCode is pulled out of
 * the query-style "result" string. A null map or a missing "result" leaves the matching fields
 * null.
 */
package com.callaza.ordermeal.bean;

import java.util.Map;

/**
 * 支付宝授权结果，result 形如 success=true&result_code=200&auth_code=...
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Each pair is split at its first '=', so "result_code=a=b" yields "a=b". Pairs with no
        // '=' or an empty key are skipped, and if result_code appears twice the later one wins.
        for (String pair : result.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && "result_code".equals(pair.substring(0, i))) {
                String value = pair.substring(i + 1);
                // Example: with removeBrackets true, both "\"200\"" and "{200}" become 200.
                resultCode = removeBrackets ? removeBrackets(value) : value;
            }
        }
    }

    private static String removeBrackets(String value) {
        // The length check keeps a lone quote, which both starts and ends with '"', from reaching
        // substring(1, 0) and throwing.
        if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"")
                || value.startsWith("{") && value.endsWith("}"))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
