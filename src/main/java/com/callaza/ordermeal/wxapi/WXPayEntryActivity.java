/*
 * Receives WeChat SDK callbacks. Each intent is handed to the API created with the app id. When it
 * carries a pay response, the error code is stored in the static payState, and the activity then
 * finishes. It finishes at once when the SDK does not handle the intent.
 */
package com.callaza.ordermeal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callaza.ordermeal.config.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调，结果码存入 payState，由支付页面在 onResume 中读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * -2000：无结果；0：支付成功；其他：失败
     */
    public static int payState = -2000;

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
        if (!mIWXAPI.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when an intent is delivered again to this already running
        // instance.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Responses of any other type are ignored, but the activity still closes.
            payState = resp.errCode;
        }
        finish();
    }
}
