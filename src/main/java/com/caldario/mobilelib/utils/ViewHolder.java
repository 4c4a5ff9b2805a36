/*
 * Caches child views found by id in a SparseArray stored as the item view's tag, so repeated
 * lookups skip findViewById.
 */
package com.caldario.mobilelib.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子控件缓存: 第一次查找后把控件存在 convertView 的 tag 中。
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> holder = null;
        Object tag = view.getTag();
        // Any other tag already on the view is replaced by the cache.
        if (tag instanceof SparseArray) {
            holder = (SparseArray<View>) tag;
        } else {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A missing child is stored as null and looked up again on the next call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
