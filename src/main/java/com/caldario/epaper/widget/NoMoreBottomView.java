/*
 * LinearLayout whose only content is the item_no_more_bottom layout, inflated as its own children
 * when the view is constructed.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.caldario.epaper.R;

public class NoMoreBottomView extends LinearLayout{

	public NoMoreBottomView(Context context) {
		super(context);
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.item_no_more_bottom, this);
	}
	 
}
