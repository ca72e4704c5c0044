/*
 * Handles JPush broadcasts by parsing each intent's extra JSON into a PushBean. Only a tapped
 * notification leads anywhere: the bean goes to MainActivity or MsgActivity through
 * processCustomMessage. That helper finishes the current activity if it is already the target. It
 * then starts either the target or AppStartActivity, depending on whether the app looks alive,
 * passing the bean under "PushBean" along with a "NOTICE" flag. The other actions only read values
 * into locals, and any exception in onReceive is caught and printed instead of propagating.
 */
package com.callaza.ordermeal.jpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.callaza.ordermeal.activity.AppStartActivity;
import com.callaza.ordermeal.activity.MainActivity;
import com.callaza.ordermeal.activity.MsgActivity;
import com.callaza.ordermeal.bean.PushBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.Tools;
import com.eltero.app.AppManager;
import com.eltero.util.StringUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            LogUtil.d("极光附加信息 ==" + extra);
            // A missing or empty extra ends handling here, before the action is checked, so even
            // the registration and connection branches below run only when a parsable extra is
            // present.
            if (StringUtil.isEmpty(extra)) return;

            PushBean bean = GsonTools.parseJsonToBean(extra, PushBean.class);
            // A null from the parser also stops handling, so every branch below can use bean
            // without a null check.
            if (bean == null) return;

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                LogUtil.d("用户点击打开了通知" + extra);

                // Values 0 to 4 all open MainActivity and 9 opens MsgActivity; any other value
                // starts nothing.
                switch (bean.getIs_get()) {
                    case 0:
                        processCustomMessage(context, MainActivity.class.getName(), bean);
                        break;
                    case 1:
                        processCustomMessage(context, MainActivity.class.getName(), bean);
                        break;
                    case 2:
                        processCustomMessage(context, MainActivity.class.getName(), bean);
                        break;
                    case 3:
                        processCustomMessage(context, MainActivity.class.getName(), bean);
                        break;
                    case 4:
                        processCustomMessage(context, MainActivity.class.getName(), bean);
                        break;
                    case 9:
                        //消息页
                        processCustomMessage(context, MsgActivity.class.getName(), bean);
                        break;
                }
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens pushToClassName, or the start screen when the app is judged not running. The bean
     * travels under "PushBean" with "NOTICE" set to true, and this is the only path out of
     * onReceive that starts an activity.
     */
    private void processCustomMessage(Context context, String pushToClassName, PushBean bean) {
        String packageName = context.getPackageName();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);

        // If the target is already the foreground activity it is finished first, so the start
        // below brings up an instance that receives this bean.
        Activity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity != null) {
            String currClassName = currentActivity.getClass().getName();
            if (currClassName.equals(pushToClassName)) {
                currentActivity.finish();
            }
        }
        // The start screen is chosen only when both checks say the app is down: the top task is
        // missing or belongs to another package, and Tools.mIsAppLive is false. If either check
        // shows the app alive, the target opens directly. Both branches use NEW_TASK because a
        // receiver's Context is not an activity, and CLEAR_TOP to drop activities above an
        // existing instance.
        Intent intent = new Intent();
        // getRunningTasks 只返回本应用的任务：列表为空即应用未运行
        if ((runningTaskInfos.isEmpty() || !packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName()))
                && !Tools.mIsAppLive) {
            intent.setClassName(context, AppStartActivity.class.getName());
            intent.putExtra("NOTICE", true);
            intent.putExtra("PushBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setClassName(context, pushToClassName);
            intent.putExtra("NOTICE", true);
            intent.putExtra("PushBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }
}
