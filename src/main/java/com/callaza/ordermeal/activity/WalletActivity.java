/*
 * Shows the member's cash balance from the cached login, links to the recharge history from the
 * title bar, and starts a recharge. The balance is read again in onResume so it reflects changes
 * made on other screens. When the recharge screen returns RESULT_OK with IsRecharge true, this
 * screen passes the same flag back to its caller and closes.
 */
package com.callaza.ordermeal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.config.RequestCodeCofig;
import com.callaza.ordermeal.util.LoginDP;
import com.eltero.annotation.view.ViewInject;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseActivity {

    @ViewInject(click = "onClick",id = R.id.activity_wallet_btn_submit)
    private Button mBtnSubmit;

    @ViewInject(id = R.id.activity_wallet_tv_sum)
    private TextView mTvBalance;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void initComponent() {
        // Without a login the user is sent to log in and this screen closes before the title bar
        // is set up.
        if(!LoginDP.isLogin()){
            toLoginAgain("");
            finish();
            return;
        }
        setTitleBarTitle("我的钱包",true);
        showTitleRightBtn("明细>>", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(RechargeListActivity.class);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!LoginDP.isLogin()){
            toLoginAgain("");
            return;
        }
        // Read on each resume rather than once in initComponent, so a balance updated in the
        // cached login elsewhere shows on return.
        mTvBalance.setText(""+ LoginDP.getLogin().getCashBag());
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.activity_wallet_btn_submit:
                toActivityForResult(RechargeActivity.class, RequestCodeCofig.REQUESTCODE_RECHARGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case RequestCodeCofig.REQUESTCODE_RECHARGE:
                    // Only a flagged recharge is forwarded; a RESULT_OK without the flag leaves
                    // this screen open.
                    if (data != null && data.getBooleanExtra("IsRecharge",false)){
                        setResult(RESULT_OK,new Intent().putExtra("IsRecharge",true));
                        finish();
                    }
                    break;
            }
        }
    }
}
