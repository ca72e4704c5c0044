/*
 * Inflates a fixed title-bar layout into itself and exposes its child views through getters, so
 * each screen sets its own texts, icons, visibility and click handlers. The bar keeps no state
 * beyond these references.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callaza.ordermeal.R;

public class TitleBar extends LinearLayout {
	
	private RelativeLayout mRlytTitleBar;
	private Button mBtnLeft;
	private ImageButton mImgBtnLeft;
	private TextView mTvTitle;
	private ImageButton mIbSet;
	private Button mBtnRight;
	
	public TitleBar(Context context) {
		this(context, null);
	}
	
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views to the bar, and the lookups below
		// search that tree. An id absent from the layout leaves its field null, and the matching
		// getter then returns null.
		View mView = inflater.inflate(R.layout.layout_title_bar, this);
		mRlytTitleBar = (RelativeLayout) mView.findViewById(R.id.title_bar_layout);
		mBtnLeft = (Button) mView.findViewById(R.id.title_bar_relative_btn_left);
		mImgBtnLeft = (ImageButton) mView.findViewById(R.id.title_bar_relative_img_btn_left);
		mTvTitle = (TextView) mView.findViewById(R.id.title_bar_text_view_title);
		mIbSet = (ImageButton) mView.findViewById(R.id.title_bar_relative_btn_set);
		mBtnRight = (Button) mView.findViewById(R.id.title_bar_relative_btn_right);
	}
	
	/**
	 * Returns the inner container, not the bar itself.
	 */
	public RelativeLayout getTitleBar() {
		return mRlytTitleBar;
	}
	
	public Button getLeftButton() {
		return mBtnLeft;
	}
	
	public ImageButton getLeftImageButton() {
		return mImgBtnLeft;
	}
	
	public TextView getTitle() {
		return mTvTitle;
	}
	
	public ImageButton getRightIbSet() {
		return mIbSet;
	}
	
	public Button getRightButton() {
		return mBtnRight;
	}
	
}
