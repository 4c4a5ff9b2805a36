package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter extends PagerAdapter
{

	private final SparseArray<View> mViews = new SparseArray<View>();

	public abstract View createView(ViewGroup container, int position);

	@Override
	public boolean isViewFromObject(View view, Object object)
	{

		return view == object;
	}

	/**
	 * Left empty so pages stay attached; instantiateItem relies on that to reuse them by
	 * position.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{

	}

	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// pages stay attached, so the view created for this position is reused
		View view = mViews.get(position);
		if (view == null || view.getParent() != container)
		{
			view = createView(container, position);
			mViews.put(position, view);
			container.addView(view);
		}
		configureItem(view, position);
		return view;
	}
	
	/**
	 * Runs on every instantiate, reused or new.
	 */
	public void configureItem(View view, int position){
		
	}
}
