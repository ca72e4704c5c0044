/*
 * Popup with two choice buttons and a cancel button, inflated from a layout. Every click first
 * dismisses the popup. The first and second buttons then call onOneClick or onTwoClick on the
 * listener given to the constructor, and cancel just closes the popup.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.callaza.ordermeal.R;

/**
 * 选择图片来源：拍照 / 从相册选择
 */
public class ChoosePicPop extends PopupWindow implements View.OnClickListener {

    private ChooseItemClick mChooseItemClick;

    public ChoosePicPop(Context context, ChooseItemClick chooseItemClick) {
        super(context);
        mChooseItemClick = chooseItemClick;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_choose_pic, null);
        view.findViewById(R.id.pop_choose_pic_btn_one).setOnClickListener(this);
        view.findViewById(R.id.pop_choose_pic_btn_two).setOnClickListener(this);
        view.findViewById(R.id.pop_choose_pic_btn_cancel).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a non-null background lets a touch outside the popup or the back
        // key dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.pop_choose_pic_btn_one:
                mChooseItemClick.onOneClick();
                break;
            case R.id.pop_choose_pic_btn_two:
                mChooseItemClick.onTwoClick();
                break;
        }
    }

    /**
     * Callback for the two choice buttons; cancel has no method here.
     */
    public interface ChooseItemClick {
        void onOneClick();

        void onTwoClick();
    }
}
