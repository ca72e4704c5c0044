/*
 * Static helpers for placing calls, resizing LinearLayout children, formatting numbers and clock
 * times, and resolving storage folders. Every storage path builds on getStorageDir, which uses
 * external storage when mounted and a fixed internal path otherwise, creating folders on demand.
 * The public static fields hold mutable process-wide state; MyReceiver reads mIsAppLive to decide
 * where a tapped push goes.
 */
package com.callaza.ordermeal.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callaza.ordermeal.activity.LoginActivity;
import com.callaza.ordermeal.bean.AddressBean;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Tools {


    /**
     * 打电话
     *
     * @param context      环境
     * @param telephoneNum 电话号码
     */
    public static void telephone(Context context, String telephoneNum) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephoneNum));
        // Without CALL_PHONE granted the call is silently skipped; the permission is not requested
        // here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            context.startActivity(intent);
        }
    }

    /**
     * Only positive sizes are applied, so 0 or negatives, including MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2), leave that dimension unchanged. The view's params must already be
     * LinearLayout.LayoutParams or the cast throws.
     */
    public static void setLlParams(View view, int height, int width) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (height > 0) {
            lp.height = height;
        }
        if (width > 0) {
            lp.width = width;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Always two fraction digits, e.g. 3 gives "3.00"; the decimal separator follows the default
     * locale.
     */
    public static String get2decimal(double f) {
        /*java 使用DecimalFormat类格式化保留两位小数*/
        return new DecimalFormat("0.00").format(f);
    }

    /**
     * Any type other than 0 or 1 yields the empty string.
     */
    public static String getNewsType(int type) {
        String typeStr = "";
        switch (type) {
            case 0:
                typeStr = "新闻";
                break;
            case 1:
                typeStr = "公告";
                break;
        }
        return typeStr;
    }

    /**
     * Returns true when no login is stored, and in that case starts LoginActivity for a result
     * with requestCode, which the caller receives in onActivityResult. The context must be an
     * Activity or the cast fails.
     */
    public static boolean needToLogin(Context context, int requestCode) {
        boolean needToLogin = !LoginDP.isLogin();
        //如果需要登录
        if (needToLogin) {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            ((Activity) context).startActivityForResult(loginIntent, requestCode);
        }
        return needToLogin;
    }


    /**
     * 获取缓存目录
     */
    public static String getStorageDir() {
        File cacheDir;

        // Any state other than mounted, such as read-only or removed, falls back to the fixed
        // internal path.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File("data/data/com.callaza.ordermeal/files");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } else {
            cacheDir = new File(Environment.getExternalStorageDirectory()
                    + "/qius/ordermeal/files");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * 语音目录
     */
    public static String getWavStorageDir() {
        // The path ends with a separator, so callers can append a file name directly;
        // getUpdateStorageDir follows the same pattern.
        String wavDir = getStorageDir() + File.separator + "msc" + File.separator;
        File fileDir = new File(wavDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return wavDir;
    }

    /**
     * 下载目录
     */
    public static String getUpdateStorageDir() {
        String updateDir = getStorageDir() + File.separator + "update" + File.separator;
        File fileDir = new File(updateDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return updateDir;
    }

    private static final String IMAG_HEAD_FONT = "ordermeal_";

    /**
     * While this is false and the top task is not this app, MyReceiver sends tapped pushes through
     * AppStartActivity.
     */
    public static boolean mIsAppLive = false;

    public static boolean isNoFirstOpen = false;
    /**
     * 获取缩略图路径
     */
    public static String getThumbnailPath() {
        // The name is the prefix, a 17-digit yyyyMMddHHmmssSSS stamp and ".jpg", so two calls
        // within the same millisecond return the same path.
        String savePath = Tools.getStorageDir() + "/";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String fileName = formatter.format(curDate);
        fileName += ".jpg";
        return savePath + IMAG_HEAD_FONT
                + fileName;
    }

    public static View getRootView(Activity context)
    {
        // Returns the first child of the content frame, i.e. the layout set with setContentView,
        // or null before any is set.
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String province = "";
    public static String city = "";
    public static String district = "";

    /**
     * 返回 address的 provice city area
     */
    public static String getAddressProvice(AddressBean.Address address) {
        // A space follows only the province; city and area are joined directly, e.g. 广东省, 深圳市, 南山区
        // gives "广东省 深圳市南山区".
        return StringUtil.getContent(address.getProvince()) + " "
                + StringUtil.getContent(address.getCity())
                + StringUtil.getContent(address.getArea());
    }

    public static String templateHm = "HH:mm";

    /**
     * leg1>leg2		1	平常时间  2样板时间 hh:mm 格式
     * leg1<leg2	-1
     * leg1=leg2	0
     */
    public static int compare_date(String DATE1, String DATE2) {
        // Both strings are parsed as HH:mm on the same base day, so "09:30" against "18:00" gives
        // -1. A parse failure is printed and yields 0, the same as equal.
        int res = 0;

        DateFormat df = new SimpleDateFormat(templateHm);
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                res = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                res = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return res;
    }

    /**
     * 获取 当前时间 是否 在 某段时间内
     */
    public static boolean isBusinessTime(Context context, String startTime
            , String endTime, boolean isShowToast) {
        Calendar c = new GregorianCalendar();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        //此为当前时间
        int cv = h * 100 + m;
        // Times become HHMM integers: "09:30" is 930 and 14:05 now is 1405. When start <= end the
        // window is [start, end); otherwise it wraps, e.g. 2200 to 0200 accepts 2330 via cv >= sv
        // and 0130 via cv < ev. Equal start and end always give false. Text that is not digits
        // once colons are removed throws NumberFormatException to the caller.
        int sv = Integer.parseInt(startTime.replace(":", ""));
        int ev = Integer.parseInt(endTime.replace(":", ""));
        if (sv <= ev ? cv >= sv && cv < ev : cv >= sv || cv < ev) { // hours may run past midnight
            return true;
        } else {
            if (isShowToast) {
                ToastUtil.showToast(context, "当前不在营业时间范围内");
            }
            return false;
        }
    }

    public static String getGradeShow(double gradeD) {
        // Scales by 100 and drops trailing zeros, e.g. 0.125 gives "12.5". For 0.5, stripping
        // turns 50.0 into 5E+1, and toPlainString makes that "50".
        return BigDecimal.valueOf(gradeD * 100d).stripTrailingZeros().toPlainString();
    }

    /**
     * 使用java正则表达式去掉多余的.与0
     */
    public static String subZeroAndDot(String s){
        // Only strings with a dot after the first character are touched: "12.500" becomes "12.5",
        // and "3.00" becomes "3." then "3". A leading-dot string like ".5" and a dotless "100" are
        // returned as is.
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }
}
