/*
 * Sends local files one at a time on one background thread. Each public upload method derives an
 * object name, enqueue hands the job to the executor, and doUpload streams the file with a PUT and
 * reads the JSON reply. Progress, success and failure are posted to the main thread and delivered
 * to every registered listener. Cancellation is tracked by local path in a shared set that enqueue
 * clears and the copy loop consumes.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldario.epaper.application.EApplication;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.StringUtils;
import com.caldario.libs.utils.volley.HttpHelper;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.UpgradeUrls;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件上传(录音、照片、作答包、头像): 把本地文件按对象名用 HTTP PUT 传到服务器 HOST/oss/&lt;对象名&gt;,
 * 成功后文件的地址即 HOST/oss/&lt;对象名&gt;。上传在后台依次进行, 结果在主线程通知监听者,
 * 监听者以上传时给的 key 区分各个文件。
 */
public class OssUploader {

    private static final String TAG = "OssUploader";

    /** 失败: 本地文件不存在 */
    public static final int ERROR_NO_FILE = -104;

    /** 失败: 网络或服务器错误 */
    public static final int ERROR_NETWORK = -2;

    /** 失败: 已取消 */
    public static final int ERROR_CANCELED = -3;

    private static final int BUFFER_SIZE = 16 * 1024;

    private static OssUploader instance;

    private static Context context;

    /**
     * Copy-on-write, so adding or removing a listener during a callback does not disturb the loop
     * that is delivering it.
     */
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<UploadListener>();

    /**
     * Holds local paths, not listener keys. A path stays here until the copy loop of its upload
     * sees it or the same path is enqueued again.
     */
    private final Set<String> canceled = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /**
     * One worker runs uploads strictly in enqueue order, so a large file delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上传监听。两组方法: 上传器调用 notifyX, 其默认实现转给 onX, 覆写任一组即可。
     */
    public static abstract class UploadListener {

        public void onProgress(Object key, long current, long total) {
        }

        public void onSuccess(Object key, String url) {
        }

        public void onFailure(Object key, int errorCode) {
        }

        public void notifyProgress(Object key, long current, long total) {
            onProgress(key, current, total);
        }

        public void notifySuccess(Object key, String url) {
            onSuccess(key, url);
        }

        public void notifyFailure(Object key, int errorCode) {
            onFailure(key, errorCode);
        }
    }

    public static synchronized OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    private OssUploader() {
    }

    // ------------------------------------------------------------------ 监听

    public void addListener(UploadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 同 {@link #addListener(UploadListener)}
     */
    public void addUploadListener(UploadListener listener) {
        addListener(listener);
    }

    /**
     * 同 {@link #removeListener(UploadListener)}
     */
    public void removeUploadListener(UploadListener listener) {
        removeListener(listener);
    }

    // ------------------------------------------------------------------ 上传

    /**
     * 上传一个文件(头像、作答包等)
     *
     * @param localPath 本地文件
     * @param key       回调时交还给监听者
     */
    public void upload(String localPath, Object key) {
        enqueue(localPath, buildObjectKey("file", localPath), key);
    }

    /**
     * 同 {@link #upload(String, Object)}
     */
    public void uploadResumable(String localPath, Object key) {
        upload(localPath, key);
    }

    /**
     * 上传跟读录音, 对象名为 work/followread/用户id/文件名: 跟读作答中的录音地址按同样的规则拼出
     * (SpeechController.baseUrl)
     */
    public void uploadFollowRead(String localPath, Object key) {
        String name = localPath == null ? "" : new File(localPath).getName();
        // Unlike buildObjectKey, the file name is used unchanged and there is no hash segment, so
        // equal file names from one user map to the same object.
        enqueue(localPath, "work/followread/" + currentUserId() + "/" + name, key);
    }

    /**
     * 上传在线作答的照片, 上传后的地址为 {@link #buildOnlineAnswerKey(String)}
     */
    public void uploadOnlineAnswerPic(String localPath, Object key) {
        enqueue(localPath, buildObjectKey("onlineanswer", localPath), key);
    }

    /**
     * 在线作答照片上传后的地址
     */
    public String buildOnlineAnswerKey(String localPath) {
        // Recomputes the object name uploadOnlineAnswerPic uses for the same path and current
        // user, so the address is known before the upload finishes. It does not check that the
        // upload happened.
        return getObjectUrl(buildObjectKey("onlineanswer", localPath));
    }

    /**
     * 取消还未完成的上传
     */
    public void cancelUpload(String localPath) {
        if (localPath != null) {
            // Takes effect only at the next chunk of an upload of this path. A cancel made before
            // the path is enqueued is cleared by enqueue.
            canceled.add(localPath);
        }
    }

    /**
     * 对象的地址
     */
    public static String getObjectUrl(String objectKey) {
        return UpgradeUrls.HOST + "/oss/" + objectKey;
    }

    /**
     * 对象名: 类别/用户id/本地路径的MD5/文件名。地址的最后一段即本地文件名: 作答包 &lt;答案id&gt;.zip
     * 的地址去掉扩展名就是答案目录名 (WorkDetailActivity、StudyRecordActivity 按此找本地答案)
     */
    static String buildObjectKey(String category, String localPath) {
        String path = localPath == null ? "" : localPath;
        // Characters other than letters, digits, dot, underscore and hyphen become "_", so "a
        // b(1).jpg" becomes "a_b_1_.jpg".
        String name = new File(path).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        // Hashing the full path keeps files with the same name from different directories apart. A
        // null path hashes the empty string and leaves an empty last segment.
        return category + "/" + currentUserId() + "/" + StringUtils.md5(path).substring(0, 16) + "/" + name;
    }

    private static long currentUserId() {
        try {
            UserInfoBase user = EApplication.getInstance().getUserInfo();
            // With no logged-in user, or after a runtime failure, the id is 0, so the object names
            // contain "/0/".
            return user == null ? 0 : user.getUserId();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void enqueue(final String localPath, final String objectKey, final Object key) {
        if (localPath != null) {
            // Clears a cancel left over from an earlier attempt, so a re-upload of the same path
            // is not stopped at once.
            canceled.remove(localPath);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doUpload(localPath, objectKey, key);
            }
        });
    }

    private void doUpload(String localPath, String objectKey, Object key) {
        File file = localPath == null ? null : new File(localPath);
        // A missing path or a directory fails with ERROR_NO_FILE before any connection is opened.
        if (file == null || !file.isFile()) {
            CWLog.w(TAG, "no file to upload: " + localPath);
            postFailure(key, ERROR_NO_FILE);
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // The query text from HttpHelper.getVerifyStr for the current HttpRequest verify info
            // is appended to the object address.
            String url = getObjectUrl(objectKey) + HttpHelper.getVerifyStr(HttpRequest.getVerifyInfo());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            long total = file.length();
            // The length is fixed before streaming, so writing more or fewer bytes than this, as
            // when the file changes mid-upload, makes the stream throw and ERROR_NETWORK is
            // reported.
            conn.setFixedLengthStreamingMode(total);
            in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            long done = 0;
            int n;
            // Progress is posted after each chunk: a 40960-byte file read in full 16 KB chunks
            // reports 16384, 32768 and 40960 of 40960. An empty file never enters the loop, so it
            // is sent with no body and a pending cancel for it is not consumed.
            while ((n = in.read(buf)) > 0) {
                // Checked before each chunk is written, so a canceled upload stops without sending
                // that chunk. Closing the incomplete stream may fail, and that failure is ignored.
                if (canceled.remove(localPath)) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    postFailure(key, ERROR_CANCELED);
                    return;
                }
                out.write(buf, 0, n);
                done += n;
                postProgress(key, done, total);
            }
            out.close();
            int status = conn.getResponseCode();
            // For error statuses the error stream is read; it may be null, and then the body is
            // "".
            String body = readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            String remoteUrl = null;
            // Only status 200 with both ret and errcode equal to 0 counts as success. Any other
            // status, including other 2xx codes, or a body that is not JSON ends in ERROR_NETWORK.
            if (status == 200) {
                JSONObject json = new JSONObject(body);
                if (json.optInt("ret", -1) == 0 && json.optInt("errcode", -1) == 0) {
                    // The server's "data" address is preferred, with HOST/oss/<object name> used
                    // when that field is absent.
                    remoteUrl = json.optString("data", getObjectUrl(objectKey));
                }
            }
            if (remoteUrl == null) {
                CWLog.w(TAG, "upload failed " + status + ": " + body);
                postFailure(key, ERROR_NETWORK);
            } else {
                postSuccess(key, remoteUrl);
            }
        } catch (Exception e) {
            CWLog.e(TAG, "upload failed: " + localPath + " " + e);
            postFailure(key, ERROR_NETWORK);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void postProgress(final Object key, final long current, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper. Every listener receives every event and has to compare
                // the key itself.
                for (UploadListener l : listeners) {
                    l.notifyProgress(key, current, total);
                }
            }
        });
    }

    private void postSuccess(final Object key, final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener l : listeners) {
                    l.notifySuccess(key, url);
                }
            }
        });
    }

    private void postFailure(final Object key, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (UploadListener l : listeners) {
                    l.notifyFailure(key, errorCode);
                }
            }
        });
    }
}
