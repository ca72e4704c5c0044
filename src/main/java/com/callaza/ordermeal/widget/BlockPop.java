/*
 * A full-width popup that lists orders under a caption counting the uncollected ones. Every
 * constructor stores the context and then calls init(). init() inflates pop_block and binds an
 * OrderAdapter over the stored list and handler. It also routes item clicks to the caller's
 * listener and closes the popup afterwards.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callaza.ordermeal.R;
import com.callaza.ordermeal.adapter.OrderAdapter;
import com.callaza.ordermeal.bean.OrderBean;

import java.util.List;

public class BlockPop extends PopupWindow {

    private Context mContext;
    private List<OrderBean.Order> mOrderList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private Handler mHandler;


    /**
     * This constructor and the next three leave the list, listener and handler null, so init()
     * shows a count of 0 and gives the adapter nulls.
     */
    public BlockPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.init();
    }

    public BlockPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.init();
    }

    public BlockPop(Context context) {
        super(context);
        mContext = context;
        this.init();

    }

    public BlockPop(View contentView, int width, int height) {
        super(contentView, width, height);
        mContext = contentView.getContext();
        this.init();
    }

    /**
     * Fields are assigned before init() because init reads the list, listener and handler (told when an
     * order is cancelled).
     */
    public BlockPop(Context context, List<OrderBean.Order> orderList, AdapterView.OnItemClickListener onItemClickListener,
                    Handler handler) {
        super(context);
        mContext = context;
        mOrderList = orderList;
        mOnItemClickListener = onItemClickListener;
        mHandler = handler;
        init();
    }

    private void init() {

        // The layout is inflated without a parent because the popup, not a view hierarchy, hosts
        // it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_block, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_block_listview);

        TextView textView = (TextView) view.findViewById(R.id.pop_block_tv_order);
        // A null list counts as 0 here instead of throwing. For example, three orders give
        // "共有3个未取订单".
        textView.setText("共有" + (mOrderList == null ? 0 : mOrderList.size()) + "个未取订单");

        // The final argument 1 is passed to OrderAdapter unchanged.
        listView.setAdapter(new OrderAdapter(mContext, mOrderList, mHandler, 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is forwarded first, so the caller still sees the popup's list before
                // dismiss() closes it.
                mOnItemClickListener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });


        // The popup spans the full width, and its height follows the list's content.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setAnimationStyle(R.style.PopupAnimation_up);
        setFocusable(true);
        // A background drawable, here a transparent one, is what lets outside touches dismiss the
        // popup on older Android versions.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));

    }
}
