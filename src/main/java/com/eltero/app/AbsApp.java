/*
 * A base application that stores the application context in a static field, keeps a public static
 * counter and a current context, and leaves init and appExit to subclasses. getContext returns
 * null until onCreate has run. exit calls appExit, finishes the activities, then ends the process,
 * and it prints any exception.
 */
package com.eltero.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public abstract class AbsApp extends Application {
	private static Context mContext;
	public static int mBackCount = 0;
	private Context mCurrentContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		init();
	}

	public static Context getContext() {
		return mContext;
	}

	public Context getCurrentContext() {
		// Falls back to the application context until setCurrentContext stores one. Storing null
		// restores the fallback.
		return mCurrentContext == null ? getApplicationContext() : mCurrentContext;
	}

	public void setCurrentContext(Context context) {
		this.mCurrentContext = context;
	}

	protected abstract void init();

	public void exit() {
		try {
			String pkName = getApplicationContext().getPackageName();
			ActivityManager activityMgr = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			appExit();
			AppManager.getAppManager().finishAllActivity();    //清除所有Activity
			activityMgr.restartPackage(pkName);
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void appExit();

	/**
	 * 是否可以发消息退出
	 */
	public static boolean isCanExit() {
		// isExit holds from a count of 1, but isCanExit only from 2.
		return mBackCount >= 2;
	}

	/**
	 * 是否退出
	 */
	public static boolean isExit() {
		return mBackCount >= 1;
	}
}
