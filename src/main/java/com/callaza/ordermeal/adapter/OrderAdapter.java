/*
 * Renders one row per order. The payment label and icon come from the pay type, and the status and
 * action text come from the list mode passed in at construction. For waiting orders, the action
 * text becomes an underlined cancel link. Tapping it goes through onClick and a confirmation
 * dialog, then posts a cancel request with the session key and order id. A successful cancel sends
 * an empty message to the caller's handler, and a "9999" reply sends the user to the login screen.
 * The adapter never removes the row itself, so refreshing the list rests on whoever owns the
 * handler.
 */
package com.callaza.ordermeal.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.activity.LoginActivity;
import com.callaza.ordermeal.bean.BaseResponse;
import com.callaza.ordermeal.bean.OrderBean;
import com.callaza.ordermeal.config.Constant;
import com.callaza.ordermeal.config.PayType;
import com.callaza.ordermeal.util.GsonTools;
import com.callaza.ordermeal.util.ImageLoaderHelper;
import com.callaza.ordermeal.util.LoginDP;
import com.callaza.ordermeal.util.Tools;
import com.callaza.ordermeal.util.Xutils;
import com.eltero.util.StringUtil;
import com.eltero.util.ToastUtil;
import com.eltero.util.ViewHolder;
import com.eltero.widget.ProgressDialogHelp;
import com.eltero.widget.paging.BaseListViewAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * 我的订单
 */
public class OrderAdapter extends BaseListViewAdapter<OrderBean.Order> implements View.OnClickListener{
	/**
	 * List mode chosen by the caller; getView handles 0, 1, 2 and 4 and leaves the status and
	 * action views hidden for any other value.
	 */
	private int mStatus;
	/**
	 * Receives an empty message after a successful cancel; update() calls it directly, so it must
	 * be non-null whenever a cancel can succeed.
	 */
	private Handler mHandler;
	public OrderAdapter(Context context, List<OrderBean.Order> arrays,Handler handler,int status) {
		super(context, arrays);
		mHandler=handler;
		mStatus=status;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		//1、加载布局
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order, null);
		}
		//2、缓存当前布局的控件
	   TextView tv_zoon_name = ViewHolder.get(convertView, R.id.item_order_tv_zoon_name);
	   TextView tv_business_name = ViewHolder.get(convertView, R.id.item_order_tv_business_name);
	   ImageView iv_pic = ViewHolder.get(convertView, R.id.item_order_iv_pic);
	   TextView tv_paytype = ViewHolder.get(convertView, R.id.item_order_tv_paytype);
	   TextView tv_no = ViewHolder.get(convertView, R.id.item_order_tv_no);
	   TextView tv_price = ViewHolder.get(convertView, R.id.item_order_tv_price);
	   TextView tv_time= ViewHolder.get(convertView, R.id.item_order_tv_time);
	   TextView tv_orderno = ViewHolder.get(convertView, R.id.item_order_tv_orderno);
	   TextView tv_status = ViewHolder.get(convertView, R.id.item_order_tv_status);
	   TextView tv_cancel = ViewHolder.get(convertView, R.id.item_order_tv_cancel);
		//3、UI加载
		OrderBean.Order bean = getItem(position);
		ImageLoaderHelper.displayImageAndSetFail(iv_pic,Constant.PIC_MATERIAL_URL+bean.getImageName(), R.mipmap.default_material);
		tv_zoon_name.setText(StringUtil.getContent(bean.getZoneName()));
		tv_business_name.setText(StringUtil.getContent(bean.getBusinessName()));

		// Defaults used when the pay type matches no case: an empty label with the balance icon.
		String paytype="";
		int paytypeid= R.mipmap.pay_yue;
		switch (bean.getPayType()){
			case PayType.JF:
				paytype="积分支付";
				paytypeid= R.mipmap.pay_integral;
				break;
			case PayType.ZFB:
				paytype="支付宝";
				paytypeid= R.mipmap.pay_zfb;
				break;
			case PayType.WX:
				paytype="微信支付";
				paytypeid= R.mipmap.pay_wx;
				break;
			case PayType.PG:
				paytype="苹果支付";
				paytypeid= R.mipmap.pay_yue;
				break;
			case PayType.YUE:
				paytype="余额支付";
				paytypeid= R.mipmap.pay_yue;
				break;
		}
		tv_paytype.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(paytypeid), null, null, null);
		tv_paytype.setText(paytype);
		// The pickup number row is hidden when the number is empty, and mode 0 hides it again
		// below regardless.
		if(StringUtil.isEmpty(bean.getGetNo())){
			tv_no.setVisibility(View.GONE);
		}else{
			tv_no.setVisibility(View.VISIBLE);
			tv_no.setText("取单号："+StringUtil.getContent(bean.getGetNo()));
		}
		tv_price.setText("￥" + Tools.get2decimal(bean.getOrderPrice()));
		tv_time.setText("消费日期："+StringUtil.getContent(bean.getCreateTimeStr()));
		tv_orderno.setText("订单编号："+StringUtil.getContent(bean.getOrderNo()));

	   // Both views are reset first because rows are recycled. Each mode then shows only what it
	   // needs, so a row reused from another position never keeps a stale status or link.
	   tv_cancel.setVisibility(View.GONE);
	   tv_status.setVisibility(View.GONE);
		switch (mStatus){
			case 0:
				tv_no.setVisibility(View.GONE);
				tv_status.setVisibility(View.GONE);
				// Order type 1 is treated as a transfer elsewhere in this method, so its prompt
				// reads as continuing a transfer instead of a payment.
				tv_cancel.setText( 1 == bean.getOrderType() ? "点击继续转账" : "点击继续付款");
				// Clears any arrow icon a recycled row may still carry from mode 2 or 4.
				tv_cancel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tv_cancel.setVisibility(View.VISIBLE);
				break;
			case 1:
				tv_status.setVisibility(View.VISIBLE);
				if (1 == bean.getOrderType()){ //转帐
					// Unpaid transfers show no status at all in this mode.
					if(1 == bean.getIsPay()){
						tv_status.setText("已转账");
					}else {
						tv_status.setVisibility(View.GONE);
					}
				}else {
					/**0-等待接单，1-已接单，2-延迟订单，3-已取单**/
					switch (bean.getIsGet()){
						case 0:
							tv_status.setText("等待接单");
							// Only this case builds the cancel link and stores the row position as
							// its tag; onClick reads that tag to find the order.
							tv_cancel.setText(Html.fromHtml("<u>点击取消订单</u>"));
							tv_cancel.setVisibility(View.VISIBLE);
							tv_cancel.setTag(position);
							tv_cancel.setOnClickListener(this);
							break;
						case 1:
							tv_status.setText("已接单");
							break;
						case 2:
							tv_status.setText("延迟订单");
							break;
						case 3:
							tv_status.setText("已取单");
							break;
					}
				}
				break;
			// Modes 2 and 4 share one layout: an empty action view that holds only a right arrow,
			// plus a paid-transfer status when it applies.
			case 2:
			case 4:
				if (1 == bean.getOrderType()){
					if(1 == bean.getIsPay()){
						tv_status.setVisibility(View.VISIBLE);
						tv_status.setText("已转账");
					}
				}else {
					tv_status.setVisibility(View.GONE);
				}
				tv_cancel.setText("");
				tv_cancel.setVisibility(View.VISIBLE);
				tv_cancel.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.mipmap.right_arrow),null);
				break;
		}
		return convertView;
	}

    /**更新数据**/
    private void update(){
        // The message carries no what or payload, so its arrival is the only signal.
        Message msg=mHandler.obtainMessage();
        mHandler.sendMessage(msg);
    }


	private void showCancelDialog(final int tag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否确认取消订单？");
		// The negative button carries the confirm label and runs the cancel; the positive button
		// only closes the dialog.
		builder.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						order_cancel(tag);
					}

				});

		builder.setPositiveButton("取消",null);
		builder.create().show();
	}
	/**订单取消**/
	private void order_cancel(final int tag){
		// The login is checked before any network call, so an expired session opens the login
		// screen instead of sending a request without a session key.
		if (!LoginDP.isLogin()) {
			if (context != null) {
				context.startActivity(new Intent(context,LoginActivity.class));
                ToastUtil.showToast(context, "请重新登录");
            }
            return;
        }
		Map<String, String> map = new HashMap<>();
		map.put("sessionKey", LoginDP.getLogin().getSessionId());
		// The tag is the list position saved in getView, and the order id is read only now, so the
		// list must not change between the tap and the confirm.
		map.put("orderId", getItem(tag).getId());
		// The progress dialog is closed in both onSuccess and onError, not in onFinished, which is
		// left empty.
		ProgressDialogHelp.showProgressDialog(context, false,"");
		Xutils.post("https://user.shop.example/api/order/cancel?", map, new Callback.CommonCallback<String>() {
			
            @Override  
            public void onSuccess(String result) {
				ProgressDialogHelp.dismissProgressDialog();
                LogUtil.d(result);  
                BaseResponse baseBean= GsonTools.parseJsonToBean(result,BaseResponse.class);
				// Code "0" means success. Any other code shows the server message, and a null
				// parse result shows an empty toast.
				if(null!=baseBean&&"0".equals(baseBean.getCode())){
					ToastUtil.showToast(context, "删除成功");
                    update();
				}else if(null!=baseBean&&"9999".equals(baseBean.getCode())){
					context.startActivity(new Intent(context,LoginActivity.class));
					ToastUtil.showToast(context, "请重新登录");
				}else{
					ToastUtil.showToast(context, null==baseBean?"":baseBean.getMsg());
				}
			}  
              
            @Override  
            public void onError(Throwable ex, boolean isOnCallback) {
				ProgressDialogHelp.dismissProgressDialog();
				ToastUtil.showToast(context, "删除失败，请重试"+StringUtil.getContent(ex.getMessage()));
            }  
              
            @Override  
            public void onCancelled(Callback.CancelledException cex) {  
                  
            }  
              
            @Override  
            public void onFinished() {  
                  
            }  
        });  
	}
	@Override
	public void onClick(View view) {
        // The tag is set only for waiting orders. A recycled view can keep an old listener and
        // tag, so the text check below is what keeps it from opening the dialog.
        int tag = (int) view.getTag();
        switch (view.getId()) {
			case R.id.item_order_tv_cancel:
				TextView tv= (TextView) view;
				String buttonText = tv.getText().toString();
				// Html.fromHtml keeps the underline as a span, so toString gives the plain text
				// and this comparison matches.
				if("点击取消订单".equals(buttonText)){
					//0待接单
					showCancelDialog(tag);
				}
				break;
		}

	}

}
