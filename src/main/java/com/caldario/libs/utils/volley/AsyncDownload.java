package com.caldario.libs.utils.volley;

import android.os.Handler;
import android.os.Looper;

import com.caldario.libs.utils.CWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 文件下载队列: 每个任务把 url 下载到 savePath (先写 savePath.tmp, 完成后改名),
 * 进度与结果在主线程回调。同时下载的任务数由 setMaxDownloadCount 决定。
 */
public class AsyncDownload {

    /** error() 的类型: 读写或连接失败 */
    private static final int ERROR_IO = -1;

    private static final String TAG = "AsyncDownload";

    private static final int CONNECT_TIMEOUT_MS = 15000;

    private static final int READ_TIMEOUT_MS = 30000;

    private static final long PROGRESS_INTERVAL_MS = 200;

    private static AsyncDownload instance;

    private static int maxDownloadCount = 3;

    private final ThreadPoolExecutor executor;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    private final AtomicLong nextId = new AtomicLong(1);

    private AsyncDownload() {
        executor = new ThreadPoolExecutor(maxDownloadCount, maxDownloadCount, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public static synchronized AsyncDownload getInstance() {
        if (instance == null) {
            instance = new AsyncDownload();
        }
        return instance;
    }

    /**
     * 设置同时下载的任务数。
     */
    public static synchronized void setMaxDownloadCount(int count) {
        if (count < 1) {
            count = 1;
        }
        maxDownloadCount = count;
        if (instance != null) {
            ThreadPoolExecutor executor = instance.executor;
            if (count > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(count);
                executor.setCorePoolSize(count);
            } else {
                executor.setCorePoolSize(count);
                executor.setMaximumPoolSize(count);
            }
        }
    }

    /**
     * 加入一个下载任务。
     *
     * @param url      下载地址
     * @param headers  额外的请求头, 可为 null
     * @param savePath 保存路径
     * @param listener 进度与结果回调 (主线程), 可为 null
     * @param tag      原样交给 progressUpdate/complete 的对象, 也可用于 cancel
     */
    public DownloadTask addTask(String url, Map<String, String> headers, String savePath,
                                OnProgressUpdate listener, Object tag) {
        DownloadTask task = new DownloadTask(nextId.getAndIncrement(), url, headers, savePath, listener, tag);
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(task);
        return task;
    }

    /**
     * 取消下载地址或 tag 与 key 相同的任务; 已取消的任务不再回调。
     */
    public void cancel(Object key) {
        synchronized (tasks) {
            for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
                if (key != null && (key.equals(task.downloadUrl) || key.equals(task.tag))) {
                    task.cancelled = true;
                    tasks.remove(task);
                    executor.remove(task);
                }
            }
        }
    }

    private void finish(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /**
     * 一个下载任务。
     */
    public class DownloadTask implements Runnable {

        private final long taskId;
        private final String downloadUrl;
        private final Map<String, String> headers;
        private final String savePath;
        private final OnProgressUpdate listener;
        private final Object tag;
        private volatile boolean cancelled;
        private volatile long fileSize;
        private volatile long downloadedSize;

        DownloadTask(long taskId, String downloadUrl, Map<String, String> headers, String savePath,
                     OnProgressUpdate listener, Object tag) {
            this.taskId = taskId;
            this.downloadUrl = downloadUrl;
            this.headers = headers;
            this.savePath = savePath;
            this.listener = listener;
            this.tag = tag;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            File dest = new File(savePath);
            File tmp = new File(savePath + ".tmp");
            HttpURLConnection conn = null;
            try {
                File parent = dest.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    postError(code);
                    return;
                }
                fileSize = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                long lastReport = 0;
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        if (cancelled) {
                            break;
                        }
                        out.write(buffer, 0, len);
                        downloadedSize += len;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            postProgress();
                        }
                    }
                    out.flush();
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    tmp.delete();
                    return;
                }
                if (fileSize <= 0) {
                    fileSize = downloadedSize;
                }
                if (dest.exists()) {
                    dest.delete();
                }
                if (!tmp.renameTo(dest)) {
                    throw new IOException("rename failed: " + tmp + " -> " + dest);
                }
                postProgress();
                postCompleted();
            } catch (IOException e) {
                CWLog.e(TAG, "download failed: " + downloadUrl + " " + e);
                tmp.delete();
                postError(ERROR_IO);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                finish(this);
            }
        }

        private void postProgress() {
            final long total = fileSize;
            final long current = downloadedSize;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && listener != null) {
                        listener.progressUpdate(total, current, tag);
                    }
                }
            });
        }

        private void postCompleted() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && listener != null) {
                        listener.completed(DownloadTask.this);
                    }
                }
            });
        }

        private void postError(final int errorType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && listener != null) {
                        listener.error(errorType, DownloadTask.this);
                    }
                }
            });
        }
    }

    /**
     * 下载回调, 在主线程调用。完成时调用 completed(task); 各方法默认不做任何事。
     */
    public static abstract class OnProgressUpdate {

        /**
         * @param fileSize    文件总长度 (未知时为 -1)
         * @param curPosition 已下载的长度
         * @param obj         addTask 的 tag
         */
        public void progressUpdate(long fileSize, long curPosition, Object obj) {
        }

        /**
         * @param errorType HTTP 状态码, 或 ERROR_IO
         */
        public void error(int errorType, DownloadTask task) {
        }

        public void completed(DownloadTask task) {
        }

        public void complete(DownloadTask task) {
        }

        public void complete(long taskId, Object obj) {
        }
    }
}
