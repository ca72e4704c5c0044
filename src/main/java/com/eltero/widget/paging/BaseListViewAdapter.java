/*
 * Keeps the rows in its own ArrayList. The constructor and addDatas fill it, and clearDatas
 * empties it. getCount and getItem read the list directly. Subclasses supply only getView.
 */
package com.eltero.widget.paging;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its own copy of the rows; subclasses only implement getView.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    protected Context context;
    private final ArrayList<T> list = new ArrayList<T>();

    public BaseListViewAdapter(Context context, List<T> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the ids shift when rows are inserted or removed.
        return position;
    }

    /**
     * The live backing list: changes to it show after notifyDataSetChanged().
     */
    public ArrayList<T> getList() {
        return list;
    }

    public void clearDatas() {
        // The view stays stale until notifyDataSetChanged is called.
        list.clear();
    }

    /**
     * Appends copies of the references, so the argument list is never aliased. Null is ignored.
     */
    public void addDatas(List<T> datas) {
        if (datas != null) {
            list.addAll(datas);
        }
    }
}
