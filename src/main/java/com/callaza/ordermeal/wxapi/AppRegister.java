/*
 * A broadcast receiver that, on any intent it receives, creates a WeChat API instance and
 * registers the app id from Constant, without reading the intent.
 */
package com.callaza.ordermeal.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callaza.ordermeal.config.Constant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// 將該app註冊到微信, appid需替換为开发者自己的appid
		api.registerApp(Constant.WX_APP_ID);
	}
}
