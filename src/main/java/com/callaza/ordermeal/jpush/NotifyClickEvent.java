/*
 * Re-launches the received broadcast intent itself as an activity start, after confining it to
 * this app. An explicit component from another package aborts, the package is pinned, any selector
 * is removed and all URI-grant flags are cleared. If the foreground activity's class name equals
 * the "ACTIVITYNAME" extra, that activity is finished first so a new instance receives the intent.
 */
package com.callaza.ordermeal.jpush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.eltero.app.AppManager;

import java.util.List;

public class NotifyClickEvent extends BroadcastReceiver {
    public static final String ACTION = "android.intent.action.NotifyClickEvent";

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        ComponentName component = intent.getComponent();
        // A null component passes this check, since setPackage below then limits resolution to
        // this app's package.
        if (component != null && !packageName.equals(component.getPackageName())) {
            return;
        }
        intent.setPackage(packageName);
        intent.setSelector(null);
        // Clearing these bits means the relaunched intent cannot pass on read, write, persistable
        // or prefix URI access that came with the broadcast.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(1);

        Activity currentActivity = AppManager.getAppManager().currentActivity();
        if (currentActivity != null) {
            String currClassName = currentActivity.getClass().getName();

            String pushToClassName = intent.getStringExtra("ACTIVITYNAME");
            if (currClassName.equals(pushToClassName)) {
                currentActivity.finish();
            }
        }
        // No flags are added here, so the incoming flags, minus the grant bits, decide how the
        // activity is started.
        context.startActivity(intent);
    }
}
