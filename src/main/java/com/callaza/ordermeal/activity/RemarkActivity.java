/*
 * Edits a free-text remark. The text box is filled from the "Remark" extra the screen was started
 * with. On submit, the trimmed text goes back under the same key with RESULT_OK.
 */
package com.callaza.ordermeal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.callaza.ordermeal.R;
import com.eltero.annotation.view.ViewInject;
import com.eltero.util.StringUtil;

public class RemarkActivity extends BaseActivity {
    @ViewInject(id = R.id.activity_remark_edt_content)
    private EditText mEdtContent;

    @ViewInject(click = "onClick",id = R.id.activity_remark_btn_submit)
    private Button mBtnSubmit;

    private String mRemark;

    @Override
    protected int getMiddleLayoutId() {
        return R.layout.activity_remark;
    }

    @Override
    protected void initComponent() {
        setTitleBarTitle("备注信息", true);

        Intent intent = getIntent();
        mRemark = intent.getStringExtra("Remark");

        // getStringExtra returns null when the extra is missing, so the value goes through
        // StringUtil.getContent before it is shown.
        mEdtContent.setText(StringUtil.getContent(mRemark));
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_remark_btn_submit:
                // The trimmed text is returned even when empty, so the caller can get "" as the
                // remark.
                setResult(RESULT_OK,new Intent().putExtra("Remark",mEdtContent.getText().toString().trim()));
                finish();
                break;

        }
    }
}
