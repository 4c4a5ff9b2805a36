/*
 * Shows a horizontal pager of service briefs, one ItemServiceBrief page per Service, with a row of
 * dots marking the current page. setServices builds all pages and dots on its first call and
 * installs the adapter and page listener; later calls return at once. The page listener recolours
 * the dots on each selection. When a drag ends idle at the first or last page without settling,
 * the listener jumps to the opposite end. Pages are built up front, and the adapter only adds them
 * to or removes them from the pager.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SlideShowView extends FrameLayout
{
    private ViewPager viewPager;
    private LinearLayout dotContainer;

    private List<View> dotViews;
    private List<View> itemViews;
    private List<Service> services = new ArrayList<Service>();
    /**
     * Set by the first setServices call, so the pages and dots are built once per view.
     */
    private boolean initialized = false;

    public SlideShowView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SlideShowView( Context context )
    {
        this(context, null);
    }

    public SlideShowView( Context context, AttributeSet attrs )
    {
        this(context, attrs, 0);
    }

    private void init( Context context )
    {
        itemViews = new ArrayList<View>();

        dotViews = new ArrayList<View>();

        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        dotContainer = (LinearLayout) findViewById(R.id.linearlayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    public void setServices( List<Service> srvs )
    {

        if ( initialized )
        {
            return;
        }

        initialized = true;
        // A null or empty list keeps the initial empty list, which leaves zero pages and no dots.
        if ( srvs != null && srvs.size() > 0 )
        {
            services = srvs;
        }

        // A single params object, 8dp square with a 5dp left margin, is shared by every dot.
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        margin.setMargins(DensityUtil.dip2px(getContext(), 5.0F), 0, 0, 0);
        margin.height = DensityUtil.dip2px(getContext(), 8.0F);
        margin.width = DensityUtil.dip2px(getContext(), 8.0F);

        for ( int i = 0; i < services.size(); i++ )
        {
            ItemServiceBrief item = new ItemServiceBrief(getContext());
            item.bindService(services.get(i));
            itemViews.add(item);
            View dotView = new View(getContext());
            // The first dot starts dark to match the pager's initial page 0.
            if ( i == 0 )
            {
                dotView.setBackgroundResource(R.drawable.dot_dark_gray);
            }
            else
            {
                dotView.setBackgroundResource(R.drawable.dot_light_gray);
            }
            dotView.setLayoutParams(margin);
            dotViews.add(dotView);
            dotContainer.addView(dotView);
        }

        viewPager.setFocusable(true);
        viewPager.setAdapter(new SlideAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void setImageBackground( int selectItems )
    {
        for ( int i = 0; i < dotViews.size(); i++ )
        {
            if ( i == selectItems )
            {
                dotViews.get(i).setBackgroundResource(R.drawable.dot_dark_gray);
            }
            else
            {
                dotViews.get(i).setBackgroundResource(R.drawable.dot_light_gray);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        boolean scrolling = false;

        @Override
        public void onPageScrollStateChanged( int arg0 )
        {
            // scrolling records whether the last gesture settled: a drag clears it and a settle
            // sets it. A drag that ends idle without a settle jumps to the other end when it ends
            // on the last or first page; with 4 pages, such a drag on page 3 jumps to page 0.
            switch ( arg0 )
            {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    scrolling = false;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // wrap around at either end when the user did not fling
                    if ( viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !scrolling )
                    {
                        viewPager.setCurrentItem(0);
                    }
                    else if ( viewPager.getCurrentItem() == 0 && !scrolling )
                    {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    scrolling = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled( int arg0, float arg1, int arg2 )
        {
        }

        @Override
        public void onPageSelected( int arg0 )
        {

            // Pages run from 0 to services.size() - 1, so the modulo maps each page to its own
            // dot.
            setImageBackground(arg0 % services.size());
        }
    }

    /**
     * Serves the prebuilt itemViews. instantiateItem adds the view at that index and returns it as
     * the page key, isViewFromObject matches by identity, and destroyItem removes that same view,
     * so each Service's view is reused whenever the pager recreates its page.
     */
    private class SlideAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem( View arg0, int arg1, Object arg2 )
        {
            ( (ViewPager) arg0 ).removeView(itemViews.get(arg1));
        }

        @Override
        public void finishUpdate( View arg0 )
        {
        }

        @Override
        public int getCount()
        {
            return itemViews.size();
        }

        @Override
        public Object instantiateItem( View arg0, int arg1 )
        {
            ( (ViewPager) arg0 ).addView(itemViews.get(arg1));
            return itemViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject( View arg0, Object arg1 )
        {
            return arg0 == arg1;
        }

        @Override
        public void restoreState( Parcelable arg0, ClassLoader arg1 )
        {
        }

        /**
         * No pager state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate( View arg0 )
        {
        }
    }
}
