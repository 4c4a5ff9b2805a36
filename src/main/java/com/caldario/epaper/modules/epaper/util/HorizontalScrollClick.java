/*
 * A HorizontalScrollView that, on every scroll change, tells a listener whether the view now sits
 * at its left start, its right end or in between. The end is found by comparing the scroll offset
 * with the first child's width minus the view's own width.
 */
package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports whether it is at its start, its end or in between, so the
 * service chooser can show its edge indicators.
 */
public class HorizontalScrollClick extends HorizontalScrollView
{
	public interface OnScrollEdgeListener
	{
		void onReachStart();

		void onReachEnd();

		void onScrollMiddle();
	}

	private OnScrollEdgeListener listener;

	public HorizontalScrollClick(Context context)
	{
		super(context);
	}

	public HorizontalScrollClick(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScorEve(OnScrollEdgeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every offset change, so the listener can hear the same edge many times in a row.
		notifyEdge(l);
	}

	private void notifyEdge(int scrollX)
	{
		if (listener == null)
		{
			return;
		}
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		// The maximum scroll offset: a 900px child in a 300px view gives 600. A narrower child
		// gives a negative range.
		int range = child == null ? 0 : child.getWidth() - getWidth();
		// Start is tested first, so content that fits (range 0 or less) always reports start,
		// never end.
		if (scrollX <= 0)
		{
			listener.onReachStart();
		}
		else if (scrollX >= range)
		{
			listener.onReachEnd();
		}
		else
		{
			listener.onScrollMiddle();
		}
	}
}
