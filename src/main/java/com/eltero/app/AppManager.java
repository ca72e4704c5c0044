/*
 * Singleton registry of activities in the order they were added. currentActivity trims finishing
 * ones off the top, and finishAllActivity finishes every remaining one and empties the stack. All
 * methods synchronize on the instance.
 */
package com.eltero.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the activities that were added, in order, so they can all be finished on exit.
 */
public class AppManager {
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Adding the same activity twice stores it twice.
        activityStack.add(activity);
    }

    /**
     * The last added activity that is not finishing, or null. Finished ones are dropped.
     */
    public synchronized Activity currentActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.lastElement();
            if (!activity.isFinishing()) {
                return activity;
            }
            // Only the top is trimmed; finishing activities below a live one stay until
            // finishAllActivity.
            activityStack.remove(activityStack.size() - 1);
        }
        return null;
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
