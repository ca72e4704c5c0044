/*
 * Binds each recharge record to a recycled list row. The row shows the amount with two decimals
 * and a yuan suffix, the creation time, and a payment label chosen by pay type. Rows are reused
 * through convertView, and child views are looked up through ViewHolder.
 */
package com.callaza.ordermeal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.bean.RechargeListBean;
import com.callaza.ordermeal.config.PayType;
import com.callaza.ordermeal.util.Tools;
import com.eltero.util.StringUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.List;

/**
 * @Description:账户充值记录列表adapter
 */

public class RechargeListAdapter extends BaseListViewAdapter<RechargeListBean.RechargeList> {

    private boolean isManage;


    public RechargeListAdapter(Context context, List<RechargeListBean.RechargeList> arrays, boolean isManage) {
        super(context, arrays);
        this.isManage = isManage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row layout is inflated only when the list offers no recycled view. Otherwise the old
        // row is refilled, so every field below must be set on each call or it keeps the previous
        // record's text.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_recharge_list, null);
        }
        TextView tvSum = ViewHolder.get(convertView, R.id.item_recharge_list_tv_sum);
        TextView tvTime = ViewHolder.get(convertView, R.id.item_recharge_list_tv_time);
        TextView tvPaytype = ViewHolder.get(convertView, R.id.item_recharge_list_tv_paytype);
        final RechargeListBean.RechargeList bean = getItem(position);
        tvSum.setText(Tools.get2decimal(bean.getPayMoney()) + "元");
        tvTime.setText(StringUtil.getContent(bean.getCreateTimeStr()));
        // The label starts empty so that a pay type outside ZFB, WX and PG (for example JF, which
        // is 0, or YUE, which is 4) clears the label left over from a recycled row.
        String payType = "";
        switch (bean.getPayType()) {
            case PayType.ZFB:
                payType = "支付宝支付";
                break;
            case PayType.WX:
                payType = "微信支付";
                break;
            case PayType.PG:
                payType = "苹果支付";
                break;
        }
        tvPaytype.setText(payType);
        return convertView;
    }
}
