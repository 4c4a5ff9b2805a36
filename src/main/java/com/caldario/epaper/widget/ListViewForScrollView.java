package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list shown whole inside a ScrollView: as tall as all its rows.
 */
public class ListViewForScrollView extends NoScrollListView {

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
