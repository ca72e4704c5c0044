/*
 * Checks for a newer build by fetching an XML description from the configured URL, parsing it into
 * an UpdateBean and comparing its versionnum with the installed versionCode. When the remote
 * number is higher, a dialog offers the update. Accepting downloads the APK to a fixed file while
 * a progress dialog is shown, then hands the file to the install listener. Callers configure the
 * shared instance through the chained setters and only then call check, which reads the activity,
 * message flag and URL at that moment.
 */
package com.callaza.ordermeal.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Xml;

import com.callaza.ordermeal.bean.UpdateBean;
import com.eltero.util.ToastUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.StringReader;

/**
 * 检查更新：读取更新描述 xml，版本号更高时提示并下载 apk
 */
public class UpdateManager {

    /**
     * Lazily created shared instance; the setters change it in place, so settings from one caller
     * carry over to the next unless they are set again.
     */
    private static UpdateManager mUpdateManager;

    private Activity mActivity;
    /**
     * When true, the no-update and failed-check outcomes each show a toast; when false they stay
     * silent and only an available update is shown.
     */
    private boolean mIsShowMsg;
    private String mUpdateUrl;
    private OnInstallListener mOnInstallListener;

    public static UpdateManager getUpdateManager() {
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager();
        }
        return mUpdateManager;
    }

    public UpdateManager setIsShowMsg(Activity activity, boolean isShowMsg) {
        mActivity = activity;
        mIsShowMsg = isShowMsg;
        return this;
    }

    public UpdateManager setUpdateUrl(String updateUrl) {
        mUpdateUrl = updateUrl;
        return this;
    }

    public UpdateManager setOnInstallListener(OnInstallListener onInstallListener) {
        mOnInstallListener = onInstallListener;
        return this;
    }

    public void check() {
        // Copied into finals so the callback uses the values from call time even if the shared
        // instance is reconfigured before the response arrives.
        final Activity activity = mActivity;
        final boolean isShowMsg = mIsShowMsg;
        x.http().get(new RequestParams(mUpdateUrl), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdateBean bean = parse(result);
                // An unparseable response (null bean) counts as no update. Example: installed
                // versionCode 5 with versionnum 6 shows the dialog, while versionnum 5 does not.
                if (bean != null && bean.getVersionnum() > getVersionCode(activity)) {
                    showUpdateDialog(activity, bean);
                } else if (isShowMsg) {
                    ToastUtil.showToast(activity, "当前已是最新版本");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isShowMsg) {
                    ToastUtil.showToast(activity, "检查更新失败");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Walks the pull-parser events and copies the text of each recognised tag into the bean, at
     * any depth. Unknown tags are ignored and a missing tag leaves its field at the bean's
     * default. Any parse or number-format error returns null.
     */
    private UpdateBean parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            UpdateBean bean = new UpdateBean();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("version".equals(name)) {
                        bean.setVersion(parser.nextText().trim());
                    } else if ("state".equals(name)) {
                        bean.setState(Integer.parseInt(parser.nextText().trim()));
                    } else if ("versionnum".equals(name)) {
                        bean.setVersionnum(Integer.parseInt(parser.nextText().trim()));
                    } else if ("url".equals(name)) {
                        bean.setUrl(parser.nextText().trim());
                    } else if ("updatemsg".equals(name)) {
                        bean.setUpdatemsg(parser.nextText().trim());
                    } else if ("updatetime".equals(name)) {
                        bean.setUpdatetime(parser.nextText().trim());
                    } else if ("appsize".equals(name)) {
                        bean.setAppsize(parser.nextText().trim());
                    }
                }
                // nextText leaves the parser on the matching END_TAG, so this call moves past it.
                event = parser.next();
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 when the package info can't be read, so any positive remote versionnum then counts
     * as newer.
     */
    private int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showUpdateDialog(final Activity activity, final UpdateBean bean) {
        // The check is asynchronous, so the response may arrive after the activity has begun to
        // finish; the offer is skipped in that case.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本" + (bean.getVersion() == null ? "" : bean.getVersion()));
        builder.setMessage(bean.getUpdatemsg());
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(activity, bean.getUrl());
            }
        });
        // Declining only closes the dialog and nothing is remembered, so the next check offers the
        // same update again.
        builder.setNegativeButton("以后再说", null);
        builder.create().show();
    }

    private void download(final Activity activity, String url) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams(url);
        // Every download goes to the same path under the update directory, with auto-rename turned
        // off so that path is kept.
        params.setSaveFilePath(Tools.getUpdateStorageDir() + "ordermeal.apk");
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (total > 0) {
                    // Percent complete; when the length is unknown (total 0 or less) the bar is
                    // left as it is. Example: 3,000,000 of 12,000,000 bytes gives 25.
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File result) {
                if (mOnInstallListener != null) {
                    // Installing is left to the listener; without one the file is saved and
                    // nothing further happens.
                    mOnInstallListener.OnInstall(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(activity, "下载更新失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the progress dialog, which the
                // user cannot cancel, is always closed.
                progressDialog.dismiss();
            }
        });
    }

    public interface OnInstallListener {
        void OnInstall(File apkFile);
    }
}
