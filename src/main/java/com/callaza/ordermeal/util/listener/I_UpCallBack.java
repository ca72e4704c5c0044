/*
 * Callback contract for an operation that signals its start, then success with a Photo list,
 * failure, or a need to log in again.
 */
package com.callaza.ordermeal.util.listener;

import com.callaza.ordermeal.bean.Photo;

import java.util.List;

public interface I_UpCallBack {
    void onSuccess(List<Photo> photoList);//成功回调

    void onFailure(String error);//失败回调

    void toLogin(String error);//重新登录回调

    void onStart();//开始回调
}
