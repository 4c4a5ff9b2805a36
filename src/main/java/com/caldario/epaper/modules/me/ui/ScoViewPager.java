/*
 * Wraps a ViewPager in a FrameLayout and flips it one page every playDelay milliseconds through a
 * main-thread Handler, jumping from the last page back to the first, while an optional dot hint
 * along the bottom follows the selected page. The player Runnable is posted only by schedule(),
 * which first removes any pending post, so at most one flip is queued at a time. Autoplay pauses
 * while a finger is down or the view is off its window, and resumes on release or reattach. During
 * a touch the nest parent is told not to intercept events.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jude.rollviewpager.hintview.ColorPointHintView;

/**
 * 轮播图：内置 ViewPager，按 setPlayDelay 的间隔自动翻页（最后一页之后回到第一页），
 * 底部圆点提示当前页。嵌在列表头里时，手指拖动期间不让外层列表抢走触摸事件（setNestParent）。
 */
public class ScoViewPager extends FrameLayout {

    private final ViewPager viewPager;
    private ColorPointHintView hintView;
    private ViewGroup nestParent;
    private int playDelay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Example with 3 pages at item 2: next is (2 + 1) % 3 = 0, so setCurrentItem(0,
                // false) jumps back without scrolling across the middle page, while every forward
                // step animates.
                int next = (viewPager.getCurrentItem() + 1) % adapter.getCount();
                viewPager.setCurrentItem(next, next != 0);
            }
            // Reposts itself even when there was nothing to flip; schedule() drops the post if the
            // delay was cleared or the view has left its window.
            schedule();
        }
    };

    public ScoViewPager(Context context) {
        this(context, null);
    }

    public ScoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // A generated id lets the view hierarchy save and restore the inner pager's state, which
        // Android skips for views without an id.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The hint may be set after the adapter or never set at all, so page changes are
                // only forwarded when one exists.
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setNestParent(ViewGroup parent) {
        this.nestParent = parent;
    }

    /**
     * Delay is in milliseconds; zero or a negative value turns autoplay off, because schedule()
     * only posts when it is above zero.
     */
    public void setPlayDelay(int delay) {
        this.playDelay = delay;
        schedule();
    }

    public void setHintView(ColorPointHintView hint) {
        // Replacing a hint removes the old one first, so only one dot row sits over the pager.
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        // 16dp in pixels, e.g. 32 px at density 2.0.
        int height = (int) (16 * getResources().getDisplayMetrics().density);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
        refreshHint();
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        refreshHint();
        schedule();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Rebuilds the dots for the adapter's page count (0 with no adapter) and marks the current
     * item; setHintView and setAdapter both call it, so they work in either order.
     */
    private void refreshHint() {
        if (hintView != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            hintView.initView(adapter == null ? 0 : adapter.getCount());
            hintView.setCurrent(viewPager.getCurrentItem());
        }
    }

    private void schedule() {
        handler.removeCallbacks(player);
        // Before attach the window token is null and nothing is posted; onAttachedToWindow calls
        // schedule() again, so a delay set early still starts playing later.
        if (playDelay > 0 && getWindowToken() != null) {
            handler.postDelayed(player, playDelay);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Each DOWN and MOVE cancels the pending flip so the page does not change under
                // the finger.
                handler.removeCallbacks(player);
                if (nestParent != null) {
                    nestParent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (nestParent != null) {
                    nestParent.requestDisallowInterceptTouchEvent(false);
                }
                // Release or cancel restarts a full delay from this moment.
                schedule();
                break;
            default:
                break;
        }
        // The switch is only bookkeeping; the event still reaches the inner pager as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels before detaching so no flip runs while the view is off the window.
        handler.removeCallbacks(player);
        super.onDetachedFromWindow();
    }
}
