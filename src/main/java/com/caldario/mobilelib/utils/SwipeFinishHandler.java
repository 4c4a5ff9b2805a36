/*
 * Turns a rightward horizontal drag into closing the Activity. handleTouch takes each MotionEvent
 * and decides on DOWN whether a gesture may start. It commits on MOVE once the drag is clearly
 * horizontal and shifts the root view with scrollTo while the finger moves. On release it either
 * finishes the Activity or scrolls the view back. setRootView must be called first, because
 * handleTouch ignores every event while the root view is null.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.caldario.mobilelib.widget.RootViewGroup;

/**
 * 右滑关闭: 手指从左侧(可触摸宽度内)向右拖动时根视图跟随移动, 超过屏幕宽度三分之一松手即关闭 Activity,
 * 否则回到原位。
 */
public class SwipeFinishHandler {

    /**
     * 滑动过程的回调
     */
    public interface AnimationCallback {
        /**
         * 滑动超过阈值, 即将关闭
         */
        void activityAnimationFinish();

        /**
         * 关闭动作已完成
         */
        void activityAnimationComplete();

        /**
         * 未达阈值, 回到原位
         */
        void activityAnimationReBack();
    }

    /**
     * 判断当前触摸能否开始右滑
     */
    public interface MoveChecker {
        boolean canMove(MotionEvent ev);
    }

    private final Activity activity;

    private final AnimationCallback callback;

    private RootViewGroup rootView;

    private MoveChecker moveChecker;

    /**
     * 起始触点距左边的最大距离, 0 表示不限
     */
    private int touchAbleWidth;

    /**
     * The system's minimum movement in pixels before a drag counts, scaled for the device.
     */
    private final int touchSlop;

    private float downX;

    private float downY;

    /**
     * True while the current gesture may still become a swipe; cleared once it turns vertical or
     * ends.
     */
    private boolean tracking;

    /**
     * True once the swipe is committed and the view follows the finger.
     */
    private boolean moving;

    public SwipeFinishHandler(Activity activity, AnimationCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public void setRootView(RootViewGroup rootView) {
        this.rootView = rootView;
    }

    public void setMoveChecker(MoveChecker moveChecker) {
        this.moveChecker = moveChecker;
    }

    public void setTouchAbleWidth(int touchAbleWidth) {
        this.touchAbleWidth = touchAbleWidth;
    }

    /**
     * 处理触摸事件
     *
     * @return true 表示事件已被右滑消费
     */
    public boolean handleTouch(MotionEvent ev) {
        if (rootView == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                moving = false;
                // With touchAbleWidth 50, a press at x 30 is tracked and one at x 80 is not; 0
                // allows any start. Returning false leaves the DOWN event for child views.
                tracking = (touchAbleWidth <= 0 || downX <= touchAbleWidth)
                        && (moveChecker == null || moveChecker.canMove(ev));
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!moving) {
                    // With a slop of 16, dx 30 and dy 10 commits, since 30 > 20. dx 30 and dy 20
                    // fails the 2:1 ratio, and because |dy| 20 > 16 the gesture is dropped as
                    // vertical. Smaller moves keep waiting.
                    if (dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                        moving = true;
                    } else if (Math.abs(dy) > touchSlop) {
                        tracking = false;
                        return false;
                    } else {
                        return false;
                    }
                }
                // A negative scroll shifts the content right by dx. A leftward drag is clamped to
                // 0, so the view never moves left.
                rootView.scrollTo(-(int) Math.max(0, dx), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moving) {
                    tracking = false;
                    return false;
                }
                moving = false;
                tracking = false;
                float moved = ev.getRawX() - downX;
                // With a root width of 1080 the threshold is 360 px. CANCEL always snaps back,
                // whatever the distance. Callbacks see activityAnimationFinish before
                // Activity.finish and activityAnimationComplete right after it.
                if (ev.getAction() == MotionEvent.ACTION_UP && moved > rootView.getWidth() / 3f) {
                    if (callback != null) {
                        callback.activityAnimationFinish();
                    }
                    activity.finish();
                    if (callback != null) {
                        callback.activityAnimationComplete();
                    }
                } else {
                    rootView.scrollTo(0, 0);
                    if (callback != null) {
                        callback.activityAnimationReBack();
                    }
                }
                return true;
            default:
                return false;
        }
    }
}
