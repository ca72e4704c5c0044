/*
 * Shows a splash view that fades from 30% to full opacity over 2.5 seconds, then opens
 * MainActivity and passes on any notification extras it was launched with. While the fade runs,
 * credentials saved under "Account" and "Pwd" in AppConfig are used for a background login, and
 * the redirect does not wait for it. A successful login caches the user in LoginDP and registers a
 * JPush alias, counting failed registrations in mCount.
 */
package com.callaza.ordermeal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.LoginBean;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.app.AppConfig;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class AppStartActivity extends Activity {

	/**
	 * Number of failed alias registrations so far. It is never reset, so the retry limit holds for
	 * the whole life of this activity.
	 */
	private int mCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view;
		try {
			view = View.inflate(this, R.layout.activity_appstart, null);
		} catch (Exception e) {
			e.printStackTrace();
			// If the layout cannot be inflated, the screen stays blank and never redirects,
			// because the animation that calls redirectTo is never started.
			return;
		}
		setContentView(view);

		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2500);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});

		String account = AppConfig.getString("Account");
		String pwd = AppConfig.getString("Pwd");
		// Auto-login runs only when both saved values are non-empty; otherwise the user reaches
		// the main screen logged out.
		if (!StringUtil.isEmpty(account) && !StringUtil.isEmpty(pwd)) {
			login(account, pwd);
		}
	}

	/**
	 * 跳转主页面
	 */
	private void redirectTo() {
		Intent intent = new Intent(this, MainActivity.class);
		//通知栏跳转
		if (getIntent().getBooleanExtra("NOTICE",false)) {
			intent.putExtra("NOTICE",true);
			intent.putExtra("PushBean",getIntent().getSerializableExtra("PushBean"));
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 登录
	 *
	 * @param account
	 * @param pwd
	 */
	private void login(String account, String pwd) {
		Map<String, String> map = new HashMap<>();
		map.put("mobile", account);
		map.put("password", pwd);
		map.put("registrationId", JPushInterface.getRegistrationID(getApplicationContext()));
		Xutils.post("https://user.meal.example/api/login/login?", map,
				new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						LogUtil.d(result);
						LoginBean bean = GsonTools.parseJsonToBean(result, LoginBean.class);
						if (bean != null && "0".equals(bean.getCode())) {
							//缓存用户信息
							LoginBean.Login login = bean.getResult();
							// The session id comes on the outer response, not in the result
							// object, so it is copied onto the login before LoginDP stores it.
							login.setSessionId(bean.getSessionId());
							LoginDP.setLogin(login);
							//设置极光别名
							setJpushAlias(login.getRegistrationId());
							ToastUtil.showToast(AppStartActivity.this, "登录成功");
						} else {
							ToastUtil.showToast(AppStartActivity.this, bean == null ? "" : bean.getMsg());
						}
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ToastUtil.showToast(AppStartActivity.this, "登录失败，请重试" + StringUtil.getContent(ex.getMessage()));
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
	}

	/**
	 * 设置极光别名
	 *
	 * @param aslias
	 */
	private void setJpushAlias(final String aslias) {
		JPushInterface.resumePush(this);
		JPushInterface.setAliasAndTags(this, aslias, null, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> set) {
				switch (code) {
					case 0:
						LogUtil.d("别名设置成功=====" + alias);
						break;
					default:
						LogUtil.d("别名设置失败重新设置=====" + alias);
						// A retry happens while mCount is below 3, and mCount rises after each
						// failure. Failures one to three each retry and the fourth stops, so there
						// are at most four attempts.
						if (mCount < 3) {
							if (AppStartActivity.this != null) {
								AppStartActivity.this.setJpushAlias(aslias);
							}
						}
						mCount++;
						break;
				}
			}
		});
	}
}
