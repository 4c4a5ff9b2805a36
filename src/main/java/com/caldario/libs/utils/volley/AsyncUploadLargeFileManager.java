/*
 * Keeps one process-wide list of upload listeners and passes each finished upload to them on the
 * main thread. Callers get the single instance with getInstance and register listeners. Whoever
 * finishes an upload calls notifyCompleted with its extra object and key. The list is guarded by
 * its own lock, and each notification works from a snapshot, so listeners added or removed after
 * the call do not change that delivery.
 */
package com.caldario.libs.utils.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 大文件上传的结果分发: 上传完成时通知已注册的监听器 (主线程)。
 */
public class AsyncUploadLargeFileManager {

    private static AsyncUploadLargeFileManager instance;

    /**
     * Guarded by synchronizing on the list itself. Null and duplicate listeners are refused at
     * registration, so each listener is called at most once per notification.
     */
    private final List<UploadFileListener> listeners = new ArrayList<UploadFileListener>();

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread calls
     * notifyCompleted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily; the method-level lock stops two threads from each creating an instance.
     */
    public static synchronized AsyncUploadLargeFileManager getInstance() {
        if (instance == null) {
            instance = new AsyncUploadLargeFileManager();
        }
        return instance;
    }

    public void registerListener(UploadFileListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterListener(UploadFileListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 一个上传完成: 在主线程通知所有监听器。
     *
     * @param ext 上传时附带的对象
     * @param key 上传的文件标识
     */
    public void notifyCompleted(final Object ext, final String key) {
        // The copy is taken under the lock and the posted Runnable iterates only that copy. A
        // listener unregistered after this call still receives this notification.
        final List<UploadFileListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<UploadFileListener>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadFileListener listener : copy) {
                    listener.updateCompleted(ext, key);
                }
            }
        });
    }

    public interface UploadFileListener {
        void updateCompleted(Object ext, String key);
    }
}
