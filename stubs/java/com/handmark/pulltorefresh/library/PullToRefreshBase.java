// Stand-in for the PullToRefresh library's base view: only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes exist here; the real library also offers PULL_FROM_START, BOTH and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView, boolean noMoreData);
    }

    private T mRefreshableView;
    private Mode mMode = Mode.DISABLED;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private int mCurPage;
    private int mPageSize;
    private int mTotalNum;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setmCurPage(int curPage) {
        mCurPage = curPage;
    }

    public void setmPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setmTotalNum(int totalNum) {
        mTotalNum = totalNum;
    }

    // 上拉松手：请求下一页，已是最后一页时 noMoreData 为 true
    public void onPullUpRelease() {
        if (mMode != Mode.PULL_FROM_END || mRefreshing || mOnRefreshListener == null) {
            return;
        }
        boolean noMoreData = mCurPage * mPageSize >= mTotalNum;
        mRefreshing = !noMoreData;
        mOnRefreshListener.onRefresh(this, noMoreData);
    }

    /**
     * Only clears the busy flag; the real view also hides its loading header or footer.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
    }
}
