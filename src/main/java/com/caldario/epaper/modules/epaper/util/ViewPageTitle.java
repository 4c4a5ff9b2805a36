/*
 * Callers set titles, pager and optional listener, then call setupTitles; the setters alone change
 * nothing on screen. setupTitles rebuilds the tabs, moves its page listener from the pager it last
 * registered with to the current one, and checks the pager's current page. A tab click and a pager
 * page selection both end in check, which stores pageCheck and recolours every tab.
 */
package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of page tabs bound to a ViewPager: tapping a tab turns to its page, turning a page checks
 * its tab (green text and underline). Several rows may drive the same pager.
 */
public class ViewPageTitle extends LinearLayout
{
	public interface PageChangeListener
	{
		void onPageTitleScrolled(int position);
	}

	private static final int CHECKED_COLOR = 0xFF19B200;
	private static final int NORMAL_COLOR = 0xFF666666;

	private List<String> titles = new ArrayList<String>();
	private List<TextView> tabs = new ArrayList<TextView>();
	private ViewPager mViewPager;
	private PageChangeListener pageChangeListener;
	private ViewPager.OnPageChangeListener pageListener;
	/**
	 * The pager that currently holds pageListener, kept so a later setupTitles can unregister it
	 * instead of stacking a second listener.
	 */
	private ViewPager listenedPager;
	private int pageCheck;

	public ViewPageTitle(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ViewPageTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTitles(List<String> titles)
	{
		// A null list becomes an empty one, so setupTitles then builds no tabs instead of failing.
		this.titles = titles == null ? new ArrayList<String>() : titles;
	}

	public void setmViewPager(ViewPager viewPager)
	{
		this.mViewPager = viewPager;
	}

	public void setViewPageChanag(PageChangeListener listener)
	{
		this.pageChangeListener = listener;
	}

	/**
	 * The index of the checked tab.
	 */
	public int getPageCheck()
	{
		return pageCheck;
	}

	/**
	 * Builds one tab per title and follows the pager's page changes.
	 */
	public void setupTitles()
	{
		removeAllViews();
		tabs.clear();
		for (int i = 0; i < titles.size(); i++)
		{
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			tab.setPadding(0, pad, 0, pad);
			// Width 0 with weight 1 splits the row equally among the tabs, e.g. three tabs get a
			// third each.
			tab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mViewPager != null)
					{
						mViewPager.setCurrentItem(position);
					}
					// Checks directly as well, so the tab lights even when no pager is set. With a
					// pager, onPageSelected may check the same index again, which changes nothing.
					check(position);
				}
			});
			addView(tab);
			tabs.add(tab);
		}
		// Unregisters before registering, so repeated setupTitles calls leave at most one listener
		// on any pager.
		if (listenedPager != null)
		{
			listenedPager.removeOnPageChangeListener(pageListener);
			listenedPager = null;
		}
		if (mViewPager != null)
		{
			pageListener = new ViewPager.SimpleOnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					check(position);
					if (pageChangeListener != null)
					{
						pageChangeListener.onPageTitleScrolled(position);
					}
				}
			};
			mViewPager.addOnPageChangeListener(pageListener);
			listenedPager = mViewPager;
			// Starts from the pager's page. Without a pager, the previous pageCheck stays, which
			// is 0 on the first call.
			pageCheck = mViewPager.getCurrentItem();
		}
		// If pageCheck lies outside the tab range, every tab is drawn unchecked.
		check(pageCheck);
	}

	private void check(int position)
	{
		pageCheck = position;
		for (int i = 0; i < tabs.size(); i++)
		{
			TextView tab = tabs.get(i);
			boolean checked = i == position;
			tab.setTextColor(checked ? CHECKED_COLOR : NORMAL_COLOR);
			tab.setBackgroundColor(checked ? Color.parseColor("#E8F7E5") : Color.TRANSPARENT);
		}
	}
}
