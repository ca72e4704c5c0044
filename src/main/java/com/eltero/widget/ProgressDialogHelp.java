/*
 * Shows and dismisses one app-wide loading dialog that is held in a static field.
 * showProgressDialog always dismisses the previous dialog first and then builds a new one from the
 * loading layout. dismissProgressDialog clears the field, so a later call finds nothing to close.
 */
package com.eltero.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eltero.R;
import com.eltero.util.StringUtil;

/**
 * One loading dialog at a time: showing a new one dismisses the previous one.
 */
public class ProgressDialogHelp {
    private static Dialog mDialog;

    public static void showProgressDialog(Context context, boolean cancelable, String msg) {
        // Dismissing comes before the context check, so a call that shows nothing still closes the
        // old dialog.
        dismissProgressDialog();
        // A finishing activity cannot host a new window, so the call returns without a dialog.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.setContentView(R.layout.layout_dialog_loading);
        TextView txtWait = (TextView) dialog.findViewById(R.id.txt_wait);
        txtWait.setText(StringUtil.getContent(msg));
        // An empty message hides the text line.
        txtWait.setVisibility(StringUtil.isEmpty(msg) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        // The field is set only after show() returns, so a show that throws leaves the field null.
        mDialog = dialog;
    }

    public static void dismissProgressDialog() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The window was already detached.
                e.printStackTrace();
            }
            // The field is cleared even when dismiss threw, so the next call starts with no
            // dialog.
            mDialog = null;
        }
    }
}
