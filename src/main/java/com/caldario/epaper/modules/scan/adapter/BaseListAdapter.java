/*
 * Backs a BaseAdapter with dataList; getCount, getItem and getItemId read it by position, leaving
 * getView to subclasses.
 */
package com.caldario.epaper.modules.scan.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over dataList; subclasses make the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Activity activity;
    protected List<T> dataList;

    /**
     * A null list becomes an empty ArrayList, so getCount returns 0 instead of throwing.
     */
    public BaseListAdapter(List<T> list) {
        this.dataList = list == null ? new ArrayList<T>() : list;
    }

    /**
     * The one-argument constructor leaves activity null, so a subclass that inflates through
     * activity needs this one.
     */
    public BaseListAdapter(Activity activity, List<T> list) {
        this(list);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position, so it changes whenever rows move.
        return position;
    }
}
