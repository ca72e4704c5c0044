/*
 * A date picker dialog that can show any mix of year, month and day. It keeps the title in step
 * with the chosen date and hides unused columns after show. Three flags chosen at construction
 * drive both the title format and which spinner fields are hidden through reflection on the
 * platform picker. Months are passed in 1-based and shifted to the picker's 0-based index.
 */
package com.eltero.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class MyDatePickerDialog extends DatePickerDialog{

	Context context;

	/**
	 * Fixed at construction and read by both title builders and by show.
	 */
	private boolean isyear, ismonth, isday;

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
							  int monthOfYear, int dayOfMonth, boolean isyear, boolean ismonth, boolean isday) {
		// The picker counts months from 0, so a monthOfYear of 3 becomes index 2, while the title
		// below still uses the 1-based 3.
		super(context, callBack, year, monthOfYear - 1, dayOfMonth);
		this.context = context;

		this.isyear = isyear;
		this.ismonth = ismonth;
		this.isday = isday;

		// Only six flag sets have a title here. Year and day without month, or all three false,
		// match no branch and keep the default dialog title.
		if (isyear && ismonth && isday) {
			//设置标题
			setTitle(year +"年"+ monthOfYear + "月" + dayOfMonth +"天");
		} else if (!isyear && ismonth && isday) {
			//设置标题
			setTitle(monthOfYear + "月" + dayOfMonth +"天");
		} else if (isyear && ismonth && !isday) {
			//设置标题
			setTitle(year +"年"+ monthOfYear + "月");
		} else if (!isyear && !ismonth && isday) {
			//设置标题
			setTitle(dayOfMonth +"天");
		} else if (isyear && !ismonth && !isday) {
			//设置标题
			setTitle(year +"年");
		} else if (!isyear && ismonth && !isday) {
			//设置标题
			setTitle(monthOfYear + "月");
		}
	}

	/**
	 * The month arrives 0-based, so index 11 is shown as 12 in the title.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);

		if (isyear && ismonth && isday) {
			//设置标题
			setTitle(year +"年"+ (month + 1) + "月" + day + "天");
		} else if (!isyear && ismonth && isday) {
			//设置标题
			setTitle((month + 1) + "月" + day + "天");
		} else if (isyear && ismonth && !isday) {
			//设置标题
			setTitle(year + "年"+ (month + 1) + "月");
		} else if (!isyear && !ismonth && isday) {
			//设置标题
			setTitle(day + "天");
		} else if (isyear && !ismonth && !isday) {
			//设置标题
			setTitle(year + "年");
		} else if (!isyear && ismonth && !isday) {
			//设置标题
			setTitle((month + 1) + "月");
		}
	}

	@Override
	public void show() {
		// Calling super.show first makes the window's views exist, so the search below can find
		// the picker. With no picker found, the dialog shows every column.
		super.show();
		//选择器父类的容器
		DatePicker dp = findDatePicker((ViewGroup) getWindow().getDecorView());
		if (dp != null) {
			Class<?> c = dp.getClass();
			Object target = dp;
			// Only the four reflection errors below are caught. Each is printed, leaving columns
			// hidden before the failure hidden and the rest visible.
			try {
				Log.v("mDatePickerDialog", "SDK=" + Build.VERSION.SDK + " " + Build.VERSION.RELEASE);
				// Parses the SDK string as a number. Above 14 the field names mYearSpinner,
				// mMonthSpinner and mDaySpinner are used, and otherwise the names mYearPicker,
				// mMonthPicker and mDayPicker.
				if (Integer.valueOf(Build.VERSION.SDK).intValue() > 14) {
					// From API 21 the columns are held by the picker's delegate.
					if (Build.VERSION.SDK_INT >= 21) {
						Field d = c.getDeclaredField("mDelegate");
						d.setAccessible(true);
						// From here on, target and c point at the delegate, so the field lookups
						// and reads below act on it rather than on dp.
						target = d.get(dp);
						c = target.getClass();
					}

					// All three shown means nothing to hide. A flag set with no branch, such as
					// year and day without month, also hides nothing.
					if (isyear && ismonth && isday) {

					} else if (!isyear && ismonth && isday) {
						// Each hidden column is read from a private field, cast to LinearLayout
						// and set to GONE, so it takes no space in the row.
						Field f = c.getDeclaredField("mYearSpinner");
						f.setAccessible(true);
						LinearLayout mYearSpinner = (LinearLayout) f.get(target);
						mYearSpinner.setVisibility(View.GONE);
					} else if (isyear && ismonth && !isday) {
						Field f = c.getDeclaredField("mDaySpinner");
						f.setAccessible(true);
						LinearLayout mDaySpinner = (LinearLayout) f.get(target);
						mDaySpinner.setVisibility(View.GONE);
					} else if (!isyear && !ismonth && isday) {
						Field f = c.getDeclaredField("mYearSpinner");
						f.setAccessible(true);
						LinearLayout mYearSpinner = (LinearLayout) f.get(target);
						mYearSpinner.setVisibility(View.GONE);

						f = c.getDeclaredField("mMonthSpinner");
						f.setAccessible(true);
						LinearLayout mMonthSpinner = (LinearLayout) f.get(target);
						mMonthSpinner.setVisibility(View.GONE);

					} else if (isyear && !ismonth && !isday) {
						Field f = c.getDeclaredField("mDaySpinner");
						f.setAccessible(true);
						LinearLayout mDaySpinner = (LinearLayout) f.get(target);
						mDaySpinner.setVisibility(View.GONE);

						f = c.getDeclaredField("mMonthSpinner");
						f.setAccessible(true);
						LinearLayout mMonthSpinner = (LinearLayout) f.get(target);
						mMonthSpinner.setVisibility(View.GONE);

					} else if (!isyear && ismonth && !isday) {
						Field f = c.getDeclaredField("mDaySpinner");
						f.setAccessible(true);
						LinearLayout mDaySpinner = (LinearLayout) f.get(target);
						mDaySpinner.setVisibility(View.GONE);

						f = c.getDeclaredField("mYearSpinner");
						f.setAccessible(true);
						LinearLayout mYearSpinner = (LinearLayout) f.get(target);
						mYearSpinner.setVisibility(View.GONE);
					}

				} else {
					// The same flag branches as above, reading the fields straight from dp because
					// this path looks up no delegate.
					if (isyear && ismonth && isday) {

					} else if (!isyear && ismonth && isday) {

						Field f = c.getDeclaredField("mYearPicker");
						f.setAccessible(true);
						LinearLayout mYearPicker = (LinearLayout) f.get(dp);
						mYearPicker.setVisibility(View.GONE);
					} else if (isyear && ismonth && !isday) {

						Field f = c.getDeclaredField("mDayPicker");
						f.setAccessible(true);
						LinearLayout mDayPicker = (LinearLayout) f.get(dp);
						mDayPicker.setVisibility(View.GONE);
					} else if (!isyear && !ismonth && isday) {

						Field f = c.getDeclaredField("mYearPicker");
						f.setAccessible(true);
						LinearLayout mYearPicker = (LinearLayout) f.get(dp);
						mYearPicker.setVisibility(View.GONE);

						f = c.getDeclaredField("mMonthPicker");
						f.setAccessible(true);
						LinearLayout mMonthPicker = (LinearLayout) f.get(dp);
						mMonthPicker.setVisibility(View.GONE);

					} else if (isyear && !ismonth && !isday) {

						Field f = c.getDeclaredField("mDayPicker");
						f.setAccessible(true);
						LinearLayout mDayPicker = (LinearLayout) f.get(dp);
						mDayPicker.setVisibility(View.GONE);

						f = c.getDeclaredField("mMonthPicker");
						f.setAccessible(true);
						LinearLayout mMonthPicker = (LinearLayout) f.get(dp);
						mMonthPicker.setVisibility(View.GONE);

					} else if (!isyear && ismonth && !isday) {

						Field f = c.getDeclaredField("mDayPicker");
						f.setAccessible(true);
						LinearLayout mDayPicker = (LinearLayout) f.get(dp);
						mDayPicker.setVisibility(View.GONE);

						f = c.getDeclaredField("mYearPicker");
						f.setAccessible(true);
						LinearLayout mYearPicker = (LinearLayout) f.get(dp);
						mYearPicker.setVisibility(View.GONE);
					}

				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 递归遍历出ViewGroup里面的所有组件
	 *
	 * @param group
	 *            ViewGroup
	 * @return DatePicker
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		//如果存在父类容器,则依次查找每个子类组件  
		if (group != null) {
			// Depth-first search in child order: the first DatePicker met is returned, a match
			// inside a child group is returned as soon as it is found, and null means there is
			// none.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					//递归遍历出ViewGroup里面的所有组件  
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}


	/**
	 * The empty body replaces the base class's stop step, so nothing it would do on stop runs.
	 */
	@Override
	protected void onStop() {  
	}  
}
