package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position, so a screen can pin its tabs under the top bar.
 */
public class ScrollViewExtend extends ScrollView
{
	public interface ScrollViewListener
	{
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener scrollViewListener;

	public ScrollViewExtend(Context context)
	{
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener)
	{
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null)
		{
			scrollViewListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
