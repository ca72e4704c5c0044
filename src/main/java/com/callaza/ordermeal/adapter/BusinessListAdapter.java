/*
 * Renders shop rows with an image, name, address, service hours, phone, status badges and
 * promotion text. It also turns taps on the heart icon or the phone number into actions. Each bind
 * stores the row position as the tag on both clickable views, and onClick reads it back to find
 * the bean. A heart tap posts an add or delete request with the login session key. The
 * asynchronous callback then updates the bean's isCollect value and either redraws the heart or,
 * on the favorites page, removes the row.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.activity.LoginActivity;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.BusinessListBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 商家列表
 **/
public class BusinessListAdapter extends BaseListViewAdapter<BusinessListBean.BusinessList> implements View.OnClickListener {

    /**
     * When true, the list is the favorites page. Every heart is drawn filled, a tap always sends a
     * delete, and a successful delete removes the row instead of swapping the icon.
     */
    private boolean mIsCollect = false; // 收藏页面

    public BusinessListAdapter(Context context, List<BusinessListBean.BusinessList> arrays, boolean isCollect) {
        super(context, arrays);
        this.mIsCollect = isCollect;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(context, R.layout.item_businesslist, null);

        ImageView iv = ViewHolder.get(convertView, R.id.item_businesslist_iv);
        ImageView ivCollect = ViewHolder.get(convertView, R.id.item_businesslist_iv_collect);

        TextView tvName = ViewHolder.get(convertView, R.id.item_businesslist_tv_name);
        TextView tvZonename = ViewHolder.get(convertView, R.id.item_businesslist_tv_zonename);
        TextView tvTime = ViewHolder.get(convertView, R.id.item_businesslist_tv_time);
        TextView tvPhone = ViewHolder.get(convertView, R.id.item_businesslist_tv_phone);
        TextView tvZtbg = ViewHolder.get(convertView, R.id.item_businesslist_tv_ztbg);
        TextView tvZt = ViewHolder.get(convertView, R.id.item_businesslist_tv_zt);
        TextView tvZdjd = ViewHolder.get(convertView, R.id.item_businesslist_tv_zdjd);

        LinearLayout llCoupon = ViewHolder.get(convertView, R.id.item_businesslist_ll_coupon);

        TextView tvJian = ViewHolder.get(convertView, R.id.item_businesslist_tv_jian);
        TextView tvShou = ViewHolder.get(convertView, R.id.item_businesslist_tv_shou);
        TextView tvLing = ViewHolder.get(convertView, R.id.item_businesslist_tv_ling);

        BusinessListBean.BusinessList bean = getItem(position);
        // 图片地址
        ImageLoaderHelper.displayImageAndSetFail(iv, Constant.PIC_MATERIAL_URL + bean.getImageName(), R.mipmap.default_material);
        tvName.setText(StringUtil.getContent(bean.getBusinessName()));
        tvZonename.setText(StringUtil.getContent(bean.getAddress()));
        // Example: a start time of "09:00" and an end time of "21:00" give "服务时间：09:00-21:00".
        tvTime.setText("服务时间：" + StringUtil.getContent(bean.getStartTime()) + "-" + StringUtil.getContent(bean.getEndTime()));
        tvPhone.setText(StringUtil.getContent(bean.getTelephone()));

        // 收藏
        if (mIsCollect)
            ivCollect.setImageResource(R.mipmap.collect_p);
        else
            // 0:未收藏 1:已收藏
            ivCollect.setImageResource((1 == bean.getIsCollect()) ? R.mipmap.collect_p : R.mipmap.collect_n);

        // The position tag is rewritten on every bind because rows are recycled. A stale tag would
        // make onClick act on the shop that last used this view.
        ivCollect.setTag(position);
        ivCollect.setOnClickListener(this);

        // 是否打烊
        tvZtbg.setVisibility((0 == bean.getIsBusiness()) ? View.VISIBLE : View.GONE);
        // 是否自提
        tvZt.setVisibility((0 == bean.getIsBusiness()) ? View.VISIBLE : View.GONE);
        // 自动接单 AutoGet (1:是 0:否)
        tvZdjd.setVisibility((1 == bean.getAutoGet()) ? View.VISIBLE : View.GONE);


        // 满减
        List<BusinessListBean.BusinessList.LimitFullCut> limitFullCuts = bean.getLimitFullCut();
        // The block only checks that the list is non-empty and that the first entry's price is
        // non-zero. After that, every entry is appended. Example: the entries (20, 5) and (40, 12)
        // build "满20减5；满40减12；".
        if (null != limitFullCuts && !limitFullCuts.isEmpty()
                && 0 != limitFullCuts.get(0).getPrice()) {
            String jian = "";
            for (BusinessListBean.BusinessList.LimitFullCut limitFullCut : limitFullCuts)
                jian += "满" + limitFullCut.getPrice() + "减" + limitFullCut.getSale() + "；";

            // Drops the trailing "；" that the loop always adds. The non-empty check above keeps
            // the string long enough for this cut.
            tvJian.setText(jian.substring(0, jian.length() - 1));
            tvJian.setVisibility(View.VISIBLE);
        } else
            tvJian.setVisibility(View.GONE);

        // 首单
        if (0 != bean.getNewCut()) {
            // Example: a newCut of 3 shows "新用户立减3元". A newCut of 0 hides the label.
            tvShou.setText("新用户立减" + bean.getNewCut() + "元");
            tvShou.setVisibility(View.VISIBLE);
        } else
            tvShou.setVisibility(View.GONE);

        // The coupon strip is shown when at least one of its three labels is visible. tvLing's
        // visibility is only read here and is never set in this adapter.
        llCoupon.setVisibility(((View.VISIBLE == tvJian.getVisibility()) || (View.VISIBLE == tvShou.getVisibility()) || (View.VISIBLE == tvLing.getVisibility())) ? View.VISIBLE : View.GONE);

        // Same position-tag scheme as the heart, so onClick can find the phone number for this
        // row.
        tvPhone.setTag(position);
        tvPhone.setOnClickListener(this);

        return convertView;
    }

    /**
     * 添加收藏店铺
     **/
    private void member_addBusinessMember(final int tag, final View v) {
        // When the user is not logged in, no request is sent. The login screen is opened and a
        // toast asks the user to sign in again.
        if (!LoginDP.isLogin()) {
            if (null != context) {
                context.startActivity(new Intent(context, LoginActivity.class));
                ToastUtil.showToast(context, "请重新登录");
            }
            return;
        }

        // The request body is the session id from LoginDP, sent as sessionKey, plus the id of the
        // shop at the tapped position.
        Map<String, String> map = new HashMap<>();
        map.put("sessionKey", LoginDP.getLogin().getSessionId());
        map.put("businessId", getItem(tag).getId());

        final String url = "https://user.shop.example/api/member/addBusinessMember?";
        // On success, the response is parsed as BaseResponse. Code "0" marks the bean as collected
        // and fills the heart on the clicked view. Code "9999" opens the login screen. Any other
        // code shows the server's message, or an empty toast when parsing fails.
        Xutils.post(url, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                BaseResponse parseBean = GsonTools.parseJsonToBean(result, BaseResponse.class);
                if (null != parseBean && "0".equals(parseBean.getCode())) {
                    // Setting isCollect on the bean keeps later rebinds of this row showing the
                    // filled heart.
                    getItem(tag).setIsCollect(1);
                    ((ImageView) v).setImageResource(R.mipmap.collect_p);
                } else if (null != parseBean && "9999".equals(parseBean.getCode())) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ToastUtil.showToast(context, "请重新登录");
                } else
                    ToastUtil.showToast(context, (null == parseBean) ? "" : parseBean.getMsg());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or callback failures show a fixed failure text followed by the exception
                // message.
                ToastUtil.showToast(context, "收藏失败，请重试" + StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    /**
     * 删除收藏店铺
     **/
    private void member_deleteBusinessMember(final int tag, final View v) {
        // Same login gate as the add request: no session means no request is sent.
        if (!LoginDP.isLogin()) {
            if (null != context) {
                context.startActivity(new Intent(context, LoginActivity.class));
                ToastUtil.showToast(context, "请重新登录");
            }
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("sessionKey", LoginDP.getLogin().getSessionId());
        map.put("businessId", getItem(tag).getId());
        final BusinessListBean.BusinessList item = getItem(tag); // the row may move before the answer

        final String url = "https://user.shop.example/api/member/deleteBusinessMember?";
        Xutils.post(url, map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(result);
                BaseResponse parseBean = GsonTools.parseJsonToBean(result, BaseResponse.class);
                // A successful delete on the favorites page removes the captured bean by identity
                // and refreshes the list, so the row disappears. On other pages the row stays and
                // only the heart switches to the empty icon.
                if (null != parseBean && "0".equals(parseBean.getCode())) {
                    item.setIsCollect(0);
                    if (mIsCollect) {
                        getList().remove(item);
                        notifyDataSetChanged();
                    } else
                        ((ImageView) v).setImageResource(R.mipmap.collect_n);
                } else if (null != parseBean && "9999".equals(parseBean.getCode())) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ToastUtil.showToast(context, "请重新登录");
                } else
                    ToastUtil.showToast(context, (null == parseBean) ? "" : parseBean.getMsg());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(context, "取消收藏失败，请重试" + StringUtil.getContent(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position stored in getView, unboxed here. Both clickable views
        // always carry one.
        int tag = (int) v.getTag();
        BusinessListBean.BusinessList bean = getItem(tag);
        switch (v.getId()) {
            // The decision works like this: on the favorites page, always delete; elsewhere,
            // delete when isCollect is 1, otherwise add.
            case R.id.item_businesslist_iv_collect:

				/*	0:取消
                    1:收藏*/
                if (mIsCollect)
                    member_deleteBusinessMember(tag, v);
                else if (1 == bean.getIsCollect())
                    member_deleteBusinessMember(tag, v);
                else
                    member_addBusinessMember(tag, v);

                break;
            case R.id.item_businesslist_tv_phone:
                // Dials the telephone of the shop found by the stored position tag.
                Tools.telephone(context, getItem(tag).getTelephone());
                break;
            default:
                break;
        }
    }
}
