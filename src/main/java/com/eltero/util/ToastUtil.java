/*
 * Shows short toasts from a string or a string resource. showToast posts the work to the main
 * looper's queue, so the toast appears only after the current main-thread task finishes.
 */
package com.eltero.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	
	public static void showQuickToast(final Context context, final String content) {
		// This overload shows the toast on the calling thread.
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(final Context context, final String content) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				showQuickToast(context, content);
			}
		});
	}
	
	public static void showQuickToast(Context context, int resId) {
		// An unknown resource id is printed, and no toast appears.
		try {
			String content = context.getResources().getString(resId);
			showQuickToast(context, content);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void showToast(Context context, int resId) {
		// The string is resolved on the calling thread, and only the display is posted.
		try {
			String content = context.getResources().getString(resId);
			showToast(context, content);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
}
