/*
 * Supplies the about screen's layout id and, in initComponent, sets a titled bar with back enabled
 * and writes the app version name into the injected text view.
 */
package com.callaza.ordermeal.activity;

import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.AppUtils;

public class AboutActivity extends BaseActivity {

    @ViewInject(id = R.id.activity_about_tv_version)
    private TextView mTvVersion;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("\u5173\u4e8e\u6211\u4eec", true);
        // The version name gets a "V" prefix, e.g. a version name of 1.2.0 is shown as V1.2.0.
        mTvVersion.setText("V" + AppUtils.getVersionName(mContext));
    }

}
