/*
 * Page container that keeps adapter pages instantiated only within offscreenPageLimit positions of
 * the current one, and shows only the current page's view by hiding the other children.
 * setAdapter, setOffscreenPageLimit and setCurrentItem all rebuild the page set through populate,
 * which creates and destroys pages through the PagerAdapter calls. There is no swiping: pages
 * change only through setCurrentItem, which also notifies onPageSelected.
 */
package com.callaza.ordermeal.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 懒加载的 ViewPager：只创建当前页及 offscreenPageLimit 以内的页面（可为 0），其余页面在选中时才创建
 */
public class LazyViewPager extends FrameLayout {

    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    /**
     * Adapter objects keyed by position; an entry exists exactly for the pages that are currently
     * instantiated.
     */
    private final SparseArray<Object> mItems = new SparseArray<>();
    private OnPageChangeListener mOnPageChangeListener;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mCurItem = 0;
        populate();
    }

    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = limit;
        populate();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // Selecting the page that is already shown does nothing and fires no callback.
        if (mAdapter == null || item == mCurItem) {
            return;
        }
        mCurItem = item;
        populate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
    }

    private void populate() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.startUpdate(this);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Example: current page 3 with limit 1 keeps pages 2 to 4; with limit 0 only page 3 is
            // kept.
            boolean keep = Math.abs(i - mCurItem) <= mOffscreenPageLimit;
            Object item = mItems.get(i);
            if (keep && item == null) {
                mItems.put(i, mAdapter.instantiateItem(this, i));
            } else if (!keep && item != null) {
                mAdapter.destroyItem(this, i, item);
                mItems.remove(i);
            }
        }
        mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
        mAdapter.finishUpdate(this);
        // Relies on instantiateItem adding its views as children of this layout; each child stays
        // visible only if it belongs to the current page's object.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(mAdapter.isViewFromObject(child, mItems.get(mCurItem)) ? VISIBLE : GONE);
        }
    }

    /**
     * This class only ever calls onPageSelected.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
