/*
 * Builds xUtils RequestParams from plain string maps and sends them asynchronously, with results
 * delivered to the given callback. GET puts the pairs in the query string and POST puts them in
 * the body. Upload sends a multipart POST that adds each path from the file map as a file part
 * next to the text fields. A null map is simply skipped.
 */
package com.callaza.ordermeal.util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

public class Xutils {

    public static void get(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            // The map's iteration order decides the parameter order; a HashMap gives no fixed
            // order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(requestParams, callback);
    }

    public static void post(String url, Map<String, String> params, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(requestParams, callback);
    }

    /**
     * fileParams: 字段名 → 文件路径
     */
    public static void upLoadFile(String url, Map<String, String> params, Map<String, String> fileParams, Callback.CommonCallback<String> callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setMultipart(true);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        if (fileParams != null) {
            for (Map.Entry<String, String> entry : fileParams.entrySet()) {
                // Each value is only wrapped as a File here; the path is not checked for
                // existence.
                requestParams.addBodyParameter(entry.getKey(), new File(entry.getValue()));
            }
        }
        x.http().post(requestParams, callback);
    }
}
