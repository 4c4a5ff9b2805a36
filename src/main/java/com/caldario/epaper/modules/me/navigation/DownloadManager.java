/*
 * Downloads a file from a DownLoadInfo's URL to its save path, extracts the archive into
 * FilePaths.getAnswersDir(), and reports the outcome. startDownload adds the info to pendingTasks
 * and hands the transfer to AsyncDownload inside a background task. The download listener calls
 * unzipFile, which runs a second background task: it reads the archive's first entry name and
 * calls ZipHelper.unzipAsync. On unzip success, and on the one-argument unzip failure, the info's
 * status is set, a DownLoadEvent is posted and the optional RequestCallback is told. Only success
 * removes the info from pendingTasks.
 */
package com.caldario.epaper.modules.me.navigation;

import android.text.TextUtils;
import android.util.Log;

import com.caldario.zip.ZipExtractor;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.volley.AsyncDownload;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.UserSession;
import com.caldario.mobilelib.utils.ZipHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    public static String TAG = DownloadManager.class.getSimpleName();
    /**
     * Lazily created single instance; volatile means a thread that reads it as non-null also sees
     * the fully constructed object.
     */
    private static volatile DownloadManager downloadManager;

    /**
     * Both paths are read from AppConfig once, when the class is first loaded.
     */
    public static final String downloadDir = AppConfig.getDownloadDir();
    public static final String unzipDir = AppConfig.getUnzipDir();


    /**
     * Holds infos that were started and not yet unzipped successfully. It is changed in
     * startDownload on the caller's thread and in the unzip success callback.
     */
    private List<DownLoadInfo> pendingTasks = new ArrayList<>();
    private AsyncDownload asyncDownloader = AsyncDownload.getInstance();

    private DownloadManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static DownloadManager getInstance() {
        if (downloadManager == null) {
            synchronized (DownloadManager.class) {
                if (downloadManager == null) {
                    downloadManager = new DownloadManager();
                }
            }
        }
        return downloadManager;
    }

    /**
     * No callback is given, so the outcome is visible only through the DownLoadEvent posted after
     * unzipping.
     */
    public void enqueue(DownLoadInfo downLoadInfo) {
        startDownload(downLoadInfo, null);
    }


    /**
     * Returns at once, without calling callback, when the URL or save path is null or empty.
     * callback may be null, and every use below checks for that.
     */
    public void startDownload(final DownLoadInfo info, final RequestCallback callback) {
        final String url = info.getUrl();
        final String savePath = info.getSavePath();
        if (TextUtils.isEmpty(savePath) || TextUtils.isEmpty(url))
            return;
        // indexOf compares with equals, so starting an equal info again adds no second entry, but
        // the download below is still queued again.
        if (pendingTasks.indexOf(info) == -1)
            pendingTasks.add(info);

        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Progress is ignored, and both complete and completed lead to unzipFile. error
                // only reports to callback: the info keeps its status and stays in pendingTasks.
                asyncDownloader.addTask(url, null, savePath,
                        new AsyncDownload.OnProgressUpdate() {
                            @Override
                            public void progressUpdate(long l, long l1, Object o) {

                            }

                            @Override
                            public void complete(AsyncDownload.DownloadTask downloadTask) {
                                unzipFile(info, callback);
                            }

                            @Override
                            public void completed(AsyncDownload.DownloadTask downloadTask) {
                                unzipFile(info, callback);
                            }

                            @Override
                            public void error(int i, AsyncDownload.DownloadTask downloadTask) {
                                if (callback != null)
                                    callback.failed("下载错误");
                            }
                        }, savePath);
            }
        }, 10);
    }

    /**
     * Extracts the archive at info's save path into the answers directory on a background task,
     * then records the result on info, on the EventBus and on callback.
     */
    private void unzipFile(final DownLoadInfo info, final RequestCallback callback) {
        // mark as unzipping
        info.setStatus(22);
        new File(info.getSavePath()).getName();
        Log.d("upzip", "##########MyWork startUpZip##########");
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The first entry name is kept so a failed extraction can delete the output
                // written under that name. With no entries, fileName stays empty and the failure
                // path deletes nothing.
                List<String> list = ZipExtractor.getEntryNames(new File(info.getSavePath()));

                String fileName = "";

                if(list.size() > 0) {
                    fileName = list.get(0);
                }


                CWLog.d(TAG,"startUpZip " + fileName);


                // fileName is reassigned above, so the anonymous callback needs this effectively
                // final copy in order to capture it.
                final String finalFileName = fileName;
                ZipHelper.getInstance().unzipAsync(info.getSavePath(), FilePaths.getAnswersDir(),
                        new RequestCallback() {
                            @Override
                            public void failed(int errorCode, Object obj) {
                                if (callback != null)
                                    callback.failed(errorCode, obj);
                            }

                            @Override
                            public void success(Object obj) {
                                // Saves this info's URL through UserSession, with fixed values for
                                // the other arguments, before the status change and the event
                                // below.
                                UserSession.save(1,
                                        1, 0L,
                                        info.getUrl(), "");
                                // mark as unzipped
                                info.setStatus(3);
                                //下载完成//
                                EventBus.getDefault().post(new DownLoadEvent(info, null));
                                pendingTasks.remove(info);
                                CWLog.d(TAG, "解压完成" + info.getSavePath());
                                if (callback != null)
                                    callback.success(obj);
                            }

                            @Override
                            public void failed(Object obj) {
                                // Deletes the answers-directory path named by the first archive
                                // entry, then marks the failure and posts the event.
                                if (!TextUtils.isEmpty(finalFileName))
                                    FileUtils.delete(FilePaths.getAnswersDir()
                                            + File.separator + finalFileName);
                                // mark as failed
                                info.setStatus(5);
                                EventBus.getDefault().post(new DownLoadEvent(info, null));
                                if (callback != null)
                                    callback.failed(obj);
                            }
                        });
            }
        }, 10);
    }

}
