/*
 * Shows a status tip (a picture and a line of text) for loading and result states, and turns a tap
 * into a retry request. setTip maps a status code to a string and one of four preloaded drawables.
 * A tap on a tip that has text switches to the loading state, then passes the stored action id to
 * the retry listener. Callers set the action id and the listener before the user can tap.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.app.ProjectApp;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.eltero.imp.OnRetryListener;
import com.eltero.util.StringUtil;

public class TipView extends LinearLayout {

	/**
	 * The tap handler passes this to setTip, so every retry shows the loading text and picture
	 * first.
	 */
	public final static String INIT_CODE = "0000";        //默认，初始化
	public final static int INIT_ACTION_ID = 8888;
	
	private Context mContext;

	private TextView mTvDesc;
	private ImageView mIvPic;

	private int mActionId;
	private OnRetryListener mOnRetryListener;

	private Drawable mInit;
	private Drawable mNetworkDisconnected;
	private Drawable mResultEmpty;
	private Drawable mResultError;

	public TipView(Context context) {
		this(context, null);
	}

	public TipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	/**
	 * The four state drawables load before inflating, so setTip can run as soon as the constructor
	 * returns.
	 */
	private void init(AttributeSet attrs) {
		Resources resources = getResources();
		mInit = resources.getDrawable(R.drawable.load1);
		mNetworkDisconnected = resources.getDrawable(R.mipmap.icon_load_fail);
		mResultEmpty = resources.getDrawable(R.mipmap.icon_load_empty);
		mResultError = resources.getDrawable(R.mipmap.icon_load_fail);
		View view = View.inflate(mContext, R.layout.layout_tip_view, this);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing while the text is empty. The loading state is set before the
				// callback, so a listener that reports its result synchronously through setTip is
				// not overwritten.
				if (!TextUtils.isEmpty(mTvDesc.getText().toString())) {
					setTip(INIT_CODE);
					if (null != mOnRetryListener) {
						mOnRetryListener.onRetry(mActionId);
					}
				}
			}
		});
		mIvPic = (ImageView) view.findViewById(R.id.tip_view_iv_image);
		mTvDesc = (TextView) view.findViewById(R.id.tip_view_tv_desc);

		if (null != attrs) {
			// Reads the styleable by raw index: 1 is the description and 0 the picture. A missing
			// attribute yields null, which leaves the text empty or the image cleared.
			TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
					R.styleable.TipView);
			String desc = typedArray.getString(1);
			Drawable pic = typedArray.getDrawable(0);
			mTvDesc.setText(desc);
			mIvPic.setImageDrawable(pic);
			typedArray.recycle();
		}
	}
	
	/**
	 * The id stays 0 until this is called, and it is handed back unchanged to onRetry.
	 */
	public void setOnRetryAction(int actionId) {
		this.mActionId = actionId;
	}

	public void setOnRetryListener(OnRetryListener l) {
		this.mOnRetryListener = l;
	}

	/**
	 * Any other code, for example null or "05", ends in the last branch with the error text and
	 * picture.
	 */
	public void setTip(String code) {
		if (INIT_CODE.equals(code)) {
			setTipText(ProjectApp.getInstance().getResources().getString(R.string.msg_loading));
			setTipPic(mInit);
		} else if ("04".equals(code)) {
			setTipText(ProjectApp.getInstance().getResources().getString(R.string.msg_net_disconnected));
			setTipPic(mNetworkDisconnected);
		} else if ("4444".equals(code)) {
			setTipText(ProjectApp.getInstance().getResources().getString(R.string.msg_result_empty));
			setTipPic(mResultEmpty);
		} else if ("3333".equals(code)) {
			setTipText(ProjectApp.getInstance().getResources().getString(R.string.msg_result_error));
			setTipPic(mResultError);
		}  else {
			setTipText(ProjectApp.getInstance().getResources().getString(R.string.msg_result_error));
			setTipPic(mResultError);
		}
	}

	public void setTipText(String text) {
		mTvDesc.setText(text);
	}

	public void setTipPic(Drawable drawable) {
		mIvPic.setImageDrawable(drawable);
	}

	public void setTipPic(int resId) {
		mIvPic.setImageResource(resId);
	}

	/**
	 * An empty url leaves the current picture in place.
	 */
	public void setTipPic(String url) {
		if (!StringUtil.isEmpty(url)) {
			ImageLoaderHelper.displayImage(mIvPic, url);
		}
	}
}
