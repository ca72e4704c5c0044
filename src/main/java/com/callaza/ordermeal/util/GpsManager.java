/*
 * Checks whether a GPS or network location provider is enabled and reports the outcome through a
 * GpsItemClick callback. When either provider is on, onOpenGpsClick runs at once. Otherwise a
 * dialog that cannot be cancelled offers two choices: open the system location settings, or
 * cancel, which calls onNoOpenGpsClick. Choosing the settings screen fires no callback, because
 * that screen is started for a result with the caller's request code, so the caller has to check
 * again in its own onActivityResult.
 */
package com.callaza.ordermeal.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * 定位服务已开启则直接回调，否则提示用户前往设置开启
 */
public class GpsManager {

    /**
     * Must be an Activity whenever the positive button can be pressed, because it is cast to
     * Activity to start the settings screen.
     */
    private Context mContext;

    public GpsManager(Context context) {
        mContext = context;
    }

    public void doGps(final int requestCode, final GpsItemClick gpsItemClick) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            gpsItemClick.onOpenGpsClick();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("系统提示");
        builder.setMessage("定位服务未开启，请前往开启？");
        builder.setCancelable(false);
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) mContext).startActivityForResult(intent, requestCode);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gpsItemClick.onNoOpenGpsClick();
            }
        });
        builder.create().show();
    }

    public interface GpsItemClick {
        void onNoOpenGpsClick();

        void onOpenGpsClick();
    }
}
