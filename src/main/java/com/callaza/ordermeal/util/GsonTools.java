/*
 * Converts between JSON and objects with one shared Gson instance. Parsing swallows every
 * exception, so malformed JSON or a type mismatch yields null instead of throwing.
 */
package com.callaza.ordermeal.util;

import com.google.gson.Gson;

public class GsonTools {

    private static final Gson GSON = new Gson();

    /**
     * 解析失败返回 null
     */
    public static <T> T parseJsonToBean(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String createGsonString(Object object) {
        return GSON.toJson(object);
    }
}
