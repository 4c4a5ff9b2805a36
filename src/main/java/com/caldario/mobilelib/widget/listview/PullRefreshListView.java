/*
 * Extends ListView with a pull-down header that triggers a refresh and a footer, tapped or
 * scrolled to, that triggers loading more; both report to one PullRefreshListener. onTouchEvent
 * grows the header while the finger pulls down at the top, and a release past the threshold sets
 * refreshing and calls onRefresh. The refreshing and loading flags block repeat calls until the
 * owner calls stopRefresh or stopLoadMore, and no load starts while a refresh runs. The list is
 * its own scroll listener and forwards scroll events to a listener set from outside.
 */
package com.caldario.mobilelib.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的列表。
 * 在顶部下拉超过阈值后松手 -> onRefresh, 直到 stopRefresh; 滚到底部或点击底栏 -> onLoadMore, 直到 stopLoadMore。
 */
public class PullRefreshListView extends ListView implements PullRefreshController, AbsListView.OnScrollListener {

    /**
     * The header grows by half the finger travel, so with density 2 the 120 px threshold needs 240
     * px of pull.
     */
    private static final float DRAG_RATE = 0.5f;

    private TextView headerView;

    private TextView footerView;

    private PullRefreshListener listener;

    private boolean refreshEnable;

    private boolean loadEnable;

    private boolean refreshing;

    private boolean loading;

    /**
     * -1 means no drag is being tracked. A move with no recorded down seeds it from that move, so
     * that first step adds nothing.
     */
    private float lastY = -1;

    private int headerHeight;

    private int threshold;

    private OnScrollListener outerScrollListener;

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // 60 dp serves as the release distance for a refresh and as the header height while
        // refreshing. The footer's minimum height is three quarters of it, 45 dp.
        threshold = (int) (60 * density);
        headerView = newBar(context);
        headerView.setHeight(0);
        headerView.setMinHeight(0);
        addHeaderView(headerView, null, false);
        footerView = newBar(context);
        footerView.setMinHeight(threshold * 3 / 4);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.setVisibility(GONE);
        addFooterView(footerView, null, false);
        // This goes through super, because the overridden setOnScrollListener below stores the
        // caller's listener separately instead of replacing this one.
        super.setOnScrollListener(this);
        initRefreshView();
    }

    private TextView newBar(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /**
     * 复位头部与底栏的文字和状态
     */
    public void initRefreshView() {
        refreshing = false;
        loading = false;
        setHeaderHeight(0);
        headerView.setText("下拉刷新");
        footerView.setText("加载更多");
    }

    @Override
    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            loading = false;
        }
    }

    @Override
    public void setPullRefreshListener(PullRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
        }
        headerView.setText("下拉刷新");
        setHeaderHeight(0);
    }

    @Override
    public void stopLoadMore() {
        loading = false;
        footerView.setText("加载更多");
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        headerView.setHeight(headerHeight);
        headerView.setVisibility(headerHeight > 0 ? VISIBLE : GONE);
        headerView.requestLayout();
    }

    private void startRefresh() {
        // A release past the threshold while a refresh is running, or with no listener set, only
        // folds the header away.
        if (refreshing || listener == null) {
            setHeaderHeight(0);
            return;
        }
        refreshing = true;
        headerView.setText("正在刷新…");
        setHeaderHeight(threshold);
        listener.onRefresh();
    }

    private void startLoadMore() {
        // The footer tap and the end-of-list scroll both come here, and these guards allow one
        // load at a time and none during a refresh.
        if (!loadEnable || loading || refreshing || listener == null) {
            return;
        }
        loading = true;
        footerView.setText("正在加载…");
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // During a refresh, or with pulling disabled, the list scrolls normally and the header
        // keeps its current height.
        if (!refreshEnable || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // This applies only at the top of the list, and only when the header is already
                // open or the finger moves down. Pushing up on an open header shrinks it, and the
                // event is consumed so the list does not scroll until the header is closed.
                if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
                    setHeaderHeight(headerHeight + (int) (dy * DRAG_RATE));
                    headerView.setText(headerHeight >= threshold ? "松开刷新" : "下拉刷新");
                    if (headerHeight > 0) {
                        return true;
                    }
                }
                break;
            // Up, cancel and every other action end the drag. With a 120 px threshold, a 130 px
            // header starts a refresh and consumes the event, while a 100 px header closes.
            default:
                lastY = -1;
                if (headerHeight >= threshold) {
                    startRefresh();
                    return true;
                } else if (headerHeight > 0) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter here includes the header and footer rows, so the last index is the footer,
        // and loading starts when scrolling settles with that row on screen.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
            startLoadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
