/*
 * Reads the screen width in pixels from the display metrics, and the app's version name, which
 * comes back as an empty string when the package lookup fails or no name is set.
 */
package com.eltero.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
