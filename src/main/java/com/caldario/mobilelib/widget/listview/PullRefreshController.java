/*
 * Sets the contract between a list and its owner for pull-to-refresh and load-more: the owner
 * enables each gesture, receives the callbacks and ends each one with its stop call.
 */
package com.caldario.mobilelib.widget.listview;

/**
 * 下拉刷新与上拉加载的控制
 */
public interface PullRefreshController {

    /**
     * 下拉刷新与加载更多的回调
     */
    interface PullRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    void setPullRefreshEnable(boolean enable);

    void setPullLoadEnable(boolean enable);

    void setPullRefreshListener(PullRefreshListener listener);

    void stopRefresh();

    void stopLoadMore();
}
