/*
 * Banner page holder. createView makes one ImageView stretched to fill its bounds, and UpdateUI
 * loads the ad's image into it from the advertising image URL prefix plus the image name, falling
 * back to default_material on failure. The view is kept in the holder between the two calls, so
 * createView must run first.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.AdBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.ImageLoaderHelper;

/**
 * 首页广告轮播图
 */
public class LocalImageHolderView implements Holder<AdBean.Ad> {

    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdBean.Ad data) {
        ImageLoaderHelper.displayImageAndSetFail(mImageView, Constant.PIC_ADV_URL + data.getImageName(), R.mipmap.default_material);
    }
}
