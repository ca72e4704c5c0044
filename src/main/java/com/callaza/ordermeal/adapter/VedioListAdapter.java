/*
 * Binds each promotional video entry to a recycled row that shows its title and cover image. The
 * image address is the material image base from Constant joined with the entry's image name. The
 * image helper falls back to a default material picture when loading fails.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.VedioListBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/**
 * @Description:宣传视频列表adapter
 */

public class VedioListAdapter extends BaseListViewAdapter<VedioListBean.VedioList> {


    public VedioListAdapter(Context context, List<VedioListBean.VedioList> arrays) {
        super(context, arrays);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_vedio_list, null);
        }
        ImageView ivPic = ViewHolder.get(convertView, R.id.item_vedio_list_iv_pic);
        TextView tvName = ViewHolder.get(convertView, R.id.item_vedio_list_tv_name);
        final VedioListBean.VedioList bean = getItem(position);
        tvName.setText(StringUtil.getContent(bean.getVedioTitle()));
        // The image name is appended exactly as stored, so it must be a file name relative to the
        // material image directory. If the load fails, R.mipmap.default_material is shown instead.
        ImageLoaderHelper.displayImageAndSetFail(ivPic, Constant.PIC_MATERIAL_URL + bean.getVedioImage(), R.mipmap.default_material);
        return convertView;
    }

}
