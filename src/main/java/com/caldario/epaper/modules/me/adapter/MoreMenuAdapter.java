/*
 * Shows each MoreItemBean as one menu row of icon and title, read straight from the bean's public
 * iconResId and title fields. A row is inflated only when the list has none to recycle; otherwise
 * the recycled row's icon and text are overwritten. A null list gives zero rows.
 */
package com.caldario.epaper.modules.me.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.MoreItemBean;

import java.util.List;

/**
 * 作业"更多"弹出菜单的行：图标和文字（排行榜、查看详情、再次跟读）。
 */
public class MoreMenuAdapter extends BaseAdapter {

    private final List<MoreItemBean> items;

    /**
     * Stores the caller's list itself, so changes to it appear only after notifyDataSetChanged.
     */
    public MoreMenuAdapter(List<MoreItemBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the row's layout params without adding
            // it to the parent.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_menu, parent, false);
        }
        MoreItemBean item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.item_more_menu_icon)).setImageResource(item.iconResId);
        ((TextView) convertView.findViewById(R.id.item_more_menu_title)).setText(item.title);
        return convertView;
    }
}
