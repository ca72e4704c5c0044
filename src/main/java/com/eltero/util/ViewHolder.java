/*
 * Finds each child view of a list row once with findViewById and returns the cached view after
 * that, keeping the cache in the row's tag.
 */
package com.eltero.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    /**
     * Child views are cached in a SparseArray kept in convertView's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be unused or this SparseArray, or the cast throws ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        // A null result is cached too, so a missing id is looked up again on every call.
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
