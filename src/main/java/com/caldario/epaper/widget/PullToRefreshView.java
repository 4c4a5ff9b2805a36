/*
 * Wraps one scrolling child and turns a vertical drag past PULL_DISTANCE into a refresh request.
 * onInterceptTouchEvent watches the child's drags and takes over only when the child cannot scroll
 * further in the drag's direction. onTouchEvent then decides on release whether the header or the
 * footer starts. One refreshing flag serves both ends and blocks new pulls until the owner calls a
 * completion method.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one scrolling view (its child in the layout). Pulling down when the child is at its top asks the
 * header listener to refresh; pulling up when it is at its end asks the footer listener for more, while
 * loading more is enabled. The owner ends either state with on*RefreshComplete (or finish*Refresh).
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * In pixels, since it is compared with raw MotionEvent coordinates.
     */
    private static final int PULL_DISTANCE = 60;

    public interface HeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface FooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public interface OnHeaderRefreshListener extends HeaderRefreshListener {
    }

    public interface OnFooterRefreshListener extends FooterRefreshListener {
    }

    private HeaderRefreshListener headerListener;
    private FooterRefreshListener footerListener;
    private TextView headerView;
    private TextView footerView;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private float downY;

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        headerView = createTip(context, "下拉刷新");
        footerView = createTip(context, "上拉加载更多");
    }

    private TextView createTip(Context context, String text) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setPadding(0, 16, 0, 16);
        tip.setText(text);
        tip.setVisibility(View.GONE);
        return tip;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header goes in front of the inflated child and the footer after it, which leaves
        // that child at index 1 for content(); the layout must declare exactly that one child.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private View content() {
        // Null with fewer than two children, for example in a view built in code, and then pulls
        // are ignored.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || content() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start of each gesture is recorded here, because this method sees ACTION_DOWN
            // before any child does.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // For example, a drag 80 px down while the list is at its top is taken over, but the
            // same drag mid-list goes to the list.
            return (dy > PULL_DISTANCE && !content().canScrollVertically(-1))
                    || (dy < -PULL_DISTANCE && loadMoreEnabled && !content().canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
            float dy = ev.getY() - downY;
            // Only the sign and size of the total drag are rechecked here, not the child's scroll
            // position.
            if (dy > PULL_DISTANCE) {
                headerRefreshing();
            } else if (dy < -PULL_DISTANCE && loadMoreEnabled) {
                footerRefreshing();
            }
        }
        return true;
    }

    public void headerRefreshing() {
        // Set before the listener runs, so a completion called from inside it still clears the
        // flag.
        refreshing = true;
        headerView.setText("正在刷新…");
        headerView.setVisibility(View.VISIBLE);
        if (headerListener != null) {
            headerListener.onHeaderRefresh(this);
        }
    }

    public void footerRefreshing() {
        refreshing = true;
        // The text is reset on each load, so anything set through getFooterTextView lasts only
        // until the next pull up.
        footerView.setText("正在加载…");
        footerView.setVisibility(View.VISIBLE);
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        // Clears the shared flag even if the footer is still loading.
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        footerView.setVisibility(View.GONE);
    }

    public void finishHeaderRefresh() {
        onHeaderRefreshComplete();
    }

    public void finishFooterRefresh() {
        onFooterRefreshComplete();
    }

    public TextView getFooterTextView() {
        return footerView;
    }

    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
        headerListener = listener;
    }

    public void setOnFooterRefreshListener(FooterRefreshListener listener) {
        footerListener = listener;
    }
}
