/*
 * Lazily created singleton that holds an application-wide Context and one Volley RequestQueue.
 * init must be called before getInstance, which otherwise throws IllegalStateException. Requests
 * go through addRequest and can be tagged so that cancelRequests cancels them as a group.
 */
package com.caldario.mobilelib.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashSet;
import java.util.Set;

/**
 * 持有应用 Context 与全局的 Volley 请求队列。
 */
public class AppContextInitializer {

    private static AppContextInitializer instance;

    private final Context context;

    private final RequestQueue requestQueue;

    /**
     * 需要输出请求日志的标签
     */
    private final Set<String> logTags = new HashSet<String>();

    private AppContextInitializer(Context context) {
        // The application context is preferred so the long-lived singleton and its queue do not
        // keep an Activity alive. The given context is used only if it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.requestQueue = Volley.newRequestQueue(this.context);
    }

    /**
     * 初始化, 由 Application 在启动时调用; 重复调用沿用已有的队列。
     */
    public static synchronized void init(Context context) {
        // Later calls are ignored, along with their context, so the first caller fixes the queue.
        if (instance == null) {
            instance = new AppContextInitializer(context);
        }
    }

    public static synchronized AppContextInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppContextInitializer.init(context) has not been called");
        }
        return instance;
    }

    /**
     * 加入请求队列
     */
    public <T> Request<T> addRequest(Request<T> request) {
        return requestQueue.add(request);
    }

    /**
     * 加入请求队列, 并设置可用于取消的 tag
     */
    public <T> Request<T> addRequest(Request<T> request, Object tag) {
        // A null tag leaves whatever tag the request already had.
        if (tag != null) {
            request.setTag(tag);
        }
        return requestQueue.add(request);
    }

    /**
     * 取消 tag 相同的全部请求
     */
    public void cancelRequests(Object tag) {
        // Null is ignored here rather than passed on to cancelAll.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void removeLogTag(String tag) {
        // HashSet is not thread-safe, so access goes through the set's own lock.
        synchronized (logTags) {
            logTags.remove(tag);
        }
    }
}
