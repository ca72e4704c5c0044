/*
 * Uploads a list of Photo objects one at a time. Each goes through an UpPicTask whose
 * onPostExecute sends the file; on success it marks the photo uploaded, stores the server file
 * name and starts a task for the next unuploaded photo. The list, callback and current task live
 * in fields of the singleton. The callback gets onStart once, then onSuccess with the whole list,
 * toLogin, or onFailure, which ends the chain. Uploaded photos are skipped, so calling upPic again
 * resumes with the rest.
 */
package com.callaza.ordermeal.util;

import android.os.AsyncTask;

import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.Photo;
import com.callaza.ordermeal.bean.UploadBean;
import com.callaza.ordermeal.util.listener.I_UpCallBack;
import com.eltero.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 上传图片
 */

public class UpPicTool {

    public static final int MAX_PIC_W_H = 960;

    private static UpPicTool upPicTool;

    private I_UpCallBack i_UpCallBack;
    private List<Photo> photos;
    private UpPicTask task;

    private UpPicTool() {
    }

    public static UpPicTool getInstance() {
        if (upPicTool == null) {
            upPicTool = new UpPicTool();
        }
        return upPicTool;
    }

    public void upPic(List<Photo> photos, I_UpCallBack i_UpCallBack) {
        this.i_UpCallBack = i_UpCallBack;
        this.photos = photos;

        if (i_UpCallBack != null) {
            i_UpCallBack.onStart();
        }

        // A null list, an empty list or a fully uploaded one reports success at once, with no
        // network call.
        Photo photo = getNextPhoto();

        if (photo == null) {
            if (i_UpCallBack != null) {
                i_UpCallBack.onSuccess(photos);
            }
            return;
        }

        task = new UpPicTask(photo);
        task.execute();
    }

    /**
     * Returns the first photo in list order whose isUp is false, so uploads proceed in list order.
     */
    private Photo getNextPhoto() {
        if (photos != null) {
            for (Photo photo : photos) {
                if (!photo.isUp()) {
                    return photo;
                }
            }
        }
        return null;
    }

    class UpPicTask extends AsyncTask<Object, Object, String> {

        private Photo mPhoto;

        public UpPicTask(Photo photo) {
            mPhoto = photo;
        }

        @Override
        protected String doInBackground(Object... params) {
            // No background work happens here; the request is built and started in onPostExecute
            // on the main thread.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Map<String, String> params = new HashMap<>();
            // Precondition: a login must be stored, because getLogin() is dereferenced directly
            // and a missing login throws NullPointerException here.
            params.put("sessionKey", LoginDP.getLogin().getSessionId());
            // A photo with no URL yet sends "0" as oldFileName; otherwise its current URL is sent.
            params.put("oldFileName", StringUtil.isEmpty(mPhoto.getUrl()) ? "0" : mPhoto.getUrl());
            params.put("uploadType", mPhoto.getType());
            Map<String, String> fileParams = new HashMap<>();
            fileParams.put("multipleFile", mPhoto.getPath());

            Xutils.upLoadFile("https://upload.example/api/file/upload?", params, fileParams, new Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.d("upload->result:" + result);
                    // An empty body is handled as a failure through this callback's own onError.
                    if (StringUtil.isEmpty(result)) {
                        onError(null, false);
                        return;
                    }
                    BaseResponse baseResponse = GsonTools.parseJsonToBean(result, BaseResponse.class);

                    // The body is parsed twice. A BaseResponse with code "9999" goes to toLogin
                    // and ends the chain; anything else is parsed as UploadBean, where code "0"
                    // counts as success.
                    if (baseResponse != null && "9999".equals(baseResponse.getCode())) {
                        if (i_UpCallBack != null) {
                            i_UpCallBack.toLogin(baseResponse.getMsg());
                        }
                    } else {
                        UploadBean bean = GsonTools.parseJsonToBean(result, UploadBean.class);
                        if (bean != null && "0".equals(bean.getCode())) {
                            mPhoto.setUp(true);
                            mPhoto.setUrl(bean.getFileName());

                            Photo pt = getNextPhoto();
                            if (pt == null) {
                                if (i_UpCallBack != null) {
                                    task = null;
                                    i_UpCallBack.onSuccess(photos);
                                }
                            } else {
                                task = new UpPicTask(pt);
                                task.execute();
                            }
                        } else {
                            // Any other code, or a body that cannot be parsed, reports failure
                            // with the server message, or with an empty message when parsing
                            // failed. The remaining photos are not attempted.
                            onError(new Throwable(bean == null ? "" : bean.getMsg()), false);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.d("onError" + StringUtil.getContent(ex != null ? ex.getMessage() : ""));
                    if (i_UpCallBack != null) {
                        i_UpCallBack.onFailure(StringUtil.getContent(ex != null ? ex.getMessage() : ""));
                    }
                }

                @Override
                public void onFinished() {
                }
            });
        }

        /**
         * Cancels whatever task the outer field holds; after chaining that is the latest task
         * started, not necessarily this instance.
         */
        public void stopTask() {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }

    }


}
