/*
 * Keeps an ordered list of ActivityInfo records plus an optional, explicitly set current activity,
 * all guarded by the singleton's lock. Lookups walk the list from the newest record back, so the
 * most recently added match wins. finishAll and clear work on a copy, so activities are finished
 * without the lock held.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的 Activity 记录(BaseActivity 在 onCreate 加入, onDestroy 移除)。
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<ActivityInfo> infos = new ArrayList<ActivityInfo>();

    private Activity currentActivity;

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {
    }

    public synchronized void add(ActivityInfo info) {
        // contains uses equals, which ActivityInfo does not override, so only the same record
        // object counts as a duplicate. Null is ignored.
        if (info != null && !infos.contains(info)) {
            infos.add(info);
        }
    }

    public synchronized void remove(ActivityInfo info) {
        infos.remove(info);
        // Removing a record also clears currentActivity when it points at that record's activity,
        // so getCurrentActivity falls back to scanning the list.
        if (info != null && info.getActivity() == currentActivity) {
            currentActivity = null;
        }
    }

    /**
     * 查找 Activity 记录
     *
     * @param tag 记录的 tag, null 表示不限
     * @param key Activity 的类名(简单名或全名)
     */
    public synchronized ActivityInfo findInfo(String tag, String key) {
        // Searches newest first, and either argument may be null as a wildcard. For example, the
        // key "LoginActivity" matches an activity whose simple or full class name equals it.
        // findInfo(null, null) returns the newest record with a non-null activity.
        for (int i = infos.size() - 1; i >= 0; i--) {
            ActivityInfo info = infos.get(i);
            Activity act = info.getActivity();
            if (act == null) {
                continue;
            }
            boolean tagMatch = tag == null || tag.equals(info.getTag());
            boolean keyMatch = key == null || key.equals(act.getClass().getSimpleName())
                    || key.equals(act.getClass().getName());
            if (tagMatch && keyMatch) {
                return info;
            }
        }
        return null;
    }

    /**
     * 关闭所有记录中的 Activity
     */
    public void finishAll() {
        List<ActivityInfo> copy;
        synchronized (this) {
            // The copy lets remove calls made while activities finish change infos without
            // disturbing this loop, and no lock is held during finish().
            copy = new ArrayList<ActivityInfo>(infos);
        }
        for (ActivityInfo info : copy) {
            Activity act = info.getActivity();
            // Activities that are already finishing are skipped, so finish() is not requested
            // twice.
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
    }

    /**
     * 关闭所有 Activity 并清空记录
     */
    public void clear() {
        // Records are cleared as soon as finish() has been requested, even though the activities
        // close later.
        finishAll();
        synchronized (this) {
            infos.clear();
            currentActivity = null;
        }
    }

    public synchronized void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * 当前 Activity: 设置过的优先, 否则为最后打开且未关闭的那个
     */
    public synchronized Activity getCurrentActivity() {
        // An explicitly set activity wins even if it is finishing; only the fallback scan skips
        // finishing ones.
        if (currentActivity != null) {
            return currentActivity;
        }
        for (int i = infos.size() - 1; i >= 0; i--) {
            Activity act = infos.get(i).getActivity();
            if (act != null && !act.isFinishing()) {
                return act;
            }
        }
        return null;
    }

    public static class ActivityInfo {

        private final Activity activity;

        private final String tag;

        /**
         * Defaults to true; only a setter is defined here.
         */
        private boolean needLowerAnimation = true;

        public ActivityInfo(Activity activity, String tag) {
            this.activity = activity;
            this.tag = tag;
        }

        public Activity getActivity() {
            return activity;
        }

        public String getTag() {
            return tag;
        }

        public void setNeedLowerAnimation(boolean needLowerAnimation) {
            this.needLowerAnimation = needLowerAnimation;
        }
    }
}
