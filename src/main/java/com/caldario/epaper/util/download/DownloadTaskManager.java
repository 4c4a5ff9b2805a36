/*
 * Singleton that runs chapter resource downloads, pauses, resumes or cancels them, and unzips
 * finished files into the unzip folder. Tasks live in taskList, which is loaded from
 * DownLoadDbHelper when the instance is built and resumed according to each task's status.
 * startDownload creates a FileDownloader task tagged with the task's DownLoadInfo and records it
 * in runningTasks. The shared downloadListener then moves the status through pending, progress,
 * error, pause or completion and hands completed files to unzipDownload. Every change is saved
 * through saveTask and announced as a DownLoadEvent on the EventBus.
 */
package com.caldario.epaper.util.download;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.UserSession;
import com.caldario.mobilelib.utils.ZipHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

/**
 * 下载任务管理类，支持新建，暂停，恢复下载
 */
public class DownloadTaskManager {
    private static DownloadTaskManager instance;
    /**
     * Folder paths read from AppConfig once, when the class is initialised.
     */
    public static final String downloadRootDir = AppConfig.getDownloadDir();
    public static final String unzipDir = AppConfig.getUnzipDir();


    /**
     * Tasks not yet finished. A task leaves the list only after a successful unzip or through
     * stopTask. findTask relies on DownLoadInfo.equals, so callers' copies are mapped onto the
     * instances held here.
     */
    private List<DownLoadInfo> taskList;
    /**
     * Live downloader tasks keyed by the chapter id parsed as an int, so every chapter id must be
     * a decimal integer. An entry is removed when its download completes or pauses.
     */
    private SparseArray<BaseDownloadTask> runningTasks = new SparseArray<>();

    /**
     * Building the instance loads and resumes saved tasks, so the first getInstance call can
     * already start downloads. The field initialisers for runningTasks and downloadListener run
     * before this body, so they are ready when it runs.
     */
    private DownloadTaskManager() {
        loadTasks();
    }

//=====================================创建单例模式===========================
    public static DownloadTaskManager getInstance() {
        // Lazy creation. The null check is repeated inside the synchronized createInstance, so two
        // racing callers still build only one instance.
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
    }
   //=====================================创建单例模式===========================

    /**
     * 退出登录时释放: 下一个用户使用时按其数据库重新加载任务
     */
    public static synchronized void release() {
        // Only drops the reference. Downloads already running keep their listener and tags, and
        // the next getInstance reloads tasks from the database.
        instance = null;
    }



    /**
     * 任务列表中没有该任务时加入列表；未指定保存路径时按下载地址生成，然后开始下载
     */
    public void startTask(DownLoadInfo info) {
        try {
            // A caller's copy is swapped for the listed instance, so status changes reach the
            // object that is attached to the running download's tag.
            DownLoadInfo downLoadInfo = findTask(info);
            if (downLoadInfo != null) {
                info = downLoadInfo;
            }
            if (info != null) {
                if (!TextUtils.isEmpty(info.getUrl())) {
                    CWLog.d("dlclick", "-------------点击9---下载地址-onEventMainThread" + info.getSavePath());
                    // For example, a task created with only a URL gets a save path derived by
                    // FileHelper from that URL before the download starts.
                    if (TextUtils.isEmpty(info.getSavePath())) {
                        info.setSavePath(FileHelper.getDownloadPath(info.getUrl()));
                    }
                    // Re-adding an already listed task is a no-op, so a failed task started again
                    // through resumeUnfinishedTasks is not duplicated.
                    if (!taskList.contains(info)) {
                        taskList.add(info);
                    }
                    startDownload(info);
                    saveTask(info);
                    EventBus.getDefault().post(new DownLoadEvent(info, null));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }





    /**
     *  解压资源
     */
    private void unzipDownload(DownLoadInfo info) {
        // Marks the task with status 22 before unpacking, so a task interrupted here is unzipped
        // again by resumeUnfinishedTasks after a restart. On success the task gets status 3 and
        // leaves the list; on failure it gets status 5 and stays listed.
        CWLog.i("taskflow", "STATU_UPZIPING");
        DownLoadInfo downLoadInfo = findTask(info);
        if (downLoadInfo != null) {
            info = downLoadInfo;
        }
        if (info != null) {
            Log.d("dlclick", "-------------点击18---解压了");
            info.setStatus(22);
            saveTask(info);
            EventBus.getDefault().post(new DownLoadEvent(info, null));

            // The async callbacks need an effectively final reference to the resolved task.
            final DownLoadInfo current = info;
            Log.d("upzip", "##########DownLoad startUpZip##########");
            ZipHelper.getInstance().unzipAsync(info.getSavePath(),
                    AppConfig.getUnzipDir(), new RequestCallback() {

                        @Override
                        public void success(Object data) {
                            Log.d("upzip", "##########DownLoad success##########");
                            UserSession.report(2, 1, 0, current.getUrl(), "");
                            // The key is set before the status 3 record is saved, so
                            // getFinishedTask(key) can find the stored record.
                            assignKey(current);

                            current.setStatus(3);
                            // A finished task leaves the in-memory list but stays in the database,
                            // where getFinishedTask looks it up.
                            taskList.remove(current);
                            saveTask(current);

                            Log.d("dlclick", "-------------点击19---成功了" + current.getStatus());
                            EventBus.getDefault().post(new DownLoadEvent(current, null));
                        }

                        @Override
                        public void failed(Object data) {
                            Log.d("upzip", "##########DownLoad failed##########");
                            // Partly unpacked files are removed. The task keeps status 5 in the
                            // list, so resumeUnfinishedTasks downloads it again through startTask.
                            FileUtils.delete(FilePaths.getCatalogueDir(current.getBookId(),
                                    current.getChapterId()));

                            current.setStatus(5);
                            saveTask(current);

                            Log.d("dlclick", "-------------点击20---下载失败了" + current.getStatus());
                            EventBus.getDefault().post(new DownLoadEvent(current, null));
                        }

                        @Override
                        public void failed(int errorCode, Object data) {

                        }

                    });
        }
    }

    /**
     * The key is the local resource path that FileHelper returns for the task's book and chapter.
     */
    private void assignKey(DownLoadInfo info) {
        CWLog.i("taskflow", "completed");
        String key = FileHelper.findLocalResourcePath(info.getBookId(),
                info.getChapterId());
        info.setKey(key);
    }

    /**
     * 暂停下载
     */
    public void pauseTask(DownLoadInfo downLoadInfo) {
        // A task not yet listed is added, so resumeUnfinishedTasks can pick it up after a restart
        // with status 4.
        DownLoadInfo info = findTask(downLoadInfo);
        if (info == null) {
            taskList.add(downLoadInfo);
        } else {
            downLoadInfo = info;
        }
        downLoadInfo.setStatus(4);
        saveTask(downLoadInfo);
        Log.i("dlcallback", "----------------------pauseTask-----------ChapterId: ----------" + downLoadInfo.getChapterId() );
        // The event is posted here only when a live task exists. The listener's paused callback
        // posts again once the downloader has really paused.
        BaseDownloadTask baseDownloadTask = runningTasks.get(Integer.parseInt(downLoadInfo.getChapterId()));
        if (baseDownloadTask != null) {
            FileDownloader.getImpl().pause(baseDownloadTask.getId());
            EventBus.getDefault().post(new DownLoadEvent(downLoadInfo, null));
        }
    }

    /**
     * 恢复下载
     */
    public void resumeTask(DownLoadInfo downLoadInfo) {
        CWLog.i("taskflow", "resumeTask");
        Log.d("dlclick", "-----------暂停状态--------");
        DownLoadInfo info = findTask(downLoadInfo);
        if (info == null) {
            taskList.add(downLoadInfo);
        } else {
            downLoadInfo = info;
        }
        // Status 2 is also in the set that stopAllTasks stops. A new downloader task is created
        // and replaces any entry for the same chapter in runningTasks.
        downLoadInfo.setStatus(2);
        Log.d("dlclick", "-----------暂停状态改变状态--------" + downLoadInfo.getStatus());
        saveTask(downLoadInfo);
        startDownload(downLoadInfo);
        EventBus.getDefault().post(new DownLoadEvent(downLoadInfo, null));
    }

    /**
     * 取消下载
     */
    public void stopTask(DownLoadInfo info) {

        CWLog.i("taskflow", "stopTask");
        DownLoadInfo downLoadInfo = findTask(info);
        if (downLoadInfo != null) {
            info = downLoadInfo;
        }
        // Pausing the downloader leads to the listener's paused callback. Because status 0 is set
        // here first, that callback keeps 0 instead of overwriting it with 4.
        BaseDownloadTask baseDownloadTask = runningTasks.get(Integer.parseInt(info.getChapterId()));
        if (baseDownloadTask != null || taskList.contains(info)) {
            if (baseDownloadTask != null) {
                FileDownloader.getImpl().pause(baseDownloadTask.getId());
            }
            if (taskList.contains(info)) {
                taskList.remove(info);
            }
            Log.d("dlclick", "-------------点击21---下载状态变成0");
            info.setStatus(0);
            saveTask(info);
            EventBus.getDefault().post(new DownLoadEvent(info, null));
        }
    }

    /**
     * 停止所有等待中或下载中的任务
     */
    public void stopAllTasks() {
        // Runs from the end because stopTask removes entries from taskList, and counting upward
        // would skip the element that follows each removed one. Only status 1, set on pending, and
        // status 2, set on progress or resume, are stopped.
        for (int i = taskList.size() - 1; i >= 0; i--) {
            DownLoadInfo info = taskList.get(i);
            if (info.getStatus() == 1 || info.getStatus() == 2) {
                Log.d("dlclick", "-------------点击24---stopTaskList");
                stopTask(info);
            }
        }
    }

    /**
     * 判断是否已添加某任务
     */
    public DownLoadInfo findTask(DownLoadInfo info) {
        // Returns the listed instance equal to info rather than info itself, or null when nothing
        // matches.
        int index = taskList.indexOf(info);
        if (index != -1) {
            return taskList.get(index);
        }
        return null;
    }

    /**
     * 同 {@link #findTask(DownLoadInfo)}
     */
    public DownLoadInfo findDownloadInfo(DownLoadInfo info) {
        return findTask(info);
    }

    /**
     * 某书某章节已加入（等待或下载中）的任务，没有为 null
     */
    public DownLoadInfo getDownloadingInfo(String bookId, String chapterId) {
        // A probe carrying only the book and chapter ids. It matches only if DownLoadInfo.equals
        // compares no more than those fields.
        DownLoadInfo probe = new DownLoadInfo();
        probe.setBookId(bookId);
        probe.setChapterId(chapterId);
        return findTask(probe);
    }

    /**
     * 同 {@link #startTask(DownLoadInfo)}
     */
    public void addTask(DownLoadInfo info) {
        startTask(info);
    }

    /**
     * 按状态恢复未完成的任务：继续下载、重新下载或重新解压
     */
    public void resumeUnfinishedTasks() {
        // Statuses 0, 1, 2 and 4 continue the download, 5 starts it again, and 22 repeats the
        // unzip. Any other status, including 3, is left alone.
        for (DownLoadInfo info : taskList) {
            switch (info.getStatus()) {
                case 0:
                case 4:
                case 1:
                case 2:
                    resumeTask(info);
                    break;
                case 5:
                    startTask(info);
                    break;
                case 22:
                    unzipDownload(info);
                    break;
            }
        }
    }

    /**
     * 从数据库加载任务
     */
    private void loadTasks() {
        // Called from the constructor, so the resume runs before getInstance returns the new
        // instance.
        taskList = DownLoadDbHelper.loadAll();
        if (taskList.size() > 0) {
            resumeUnfinishedTasks();
        }
    }

    private void saveTask(final DownLoadInfo info) {
        // The write runs about 10 ms later on the background runner and saves the object as it is
        // then. Any changes made during the delay are therefore stored as well.
        BackgroundTaskRunner.getInstance().postDelayed(new Runnable() {
            public void run() {
                DownLoadDbHelper.save(info);
            }
        }, 10);
    }

    public DownLoadInfo getFinishedTask(String key) {
        DownLoadInfo downLoadInfo = DownLoadDbHelper.queryByKey(key);
        // A status 3 record counts as finished only while its catalogue folder still exists. If
        // the files were deleted, null is returned as though it had never been downloaded.
        if (downLoadInfo != null && downLoadInfo.getStatus() == 3
                && (new File(FilePaths.getCatalogueDir(downLoadInfo.getBookId(), downLoadInfo.getChapterId())).exists())
                ) {
            return downLoadInfo;
        } else {
            return null;
        }
    }

    public DownLoadInfo getFinishedTask(String bookId, String chapterId) {
        DownLoadInfo downLoadInfo = DownLoadDbHelper.queryByIds(bookId, chapterId);
        if (downLoadInfo != null && downLoadInfo.getStatus() == 3
                && (new File(FilePaths.getCatalogueDir(bookId,
                chapterId)).exists())
                ) {
            return downLoadInfo;
        } else {
            return null;
        }
    }

    public String getSavePath(String bookId, String chapterId) {
        DownLoadInfo downLoadInfo = DownLoadDbHelper.queryByIds(bookId, chapterId);
        if (downLoadInfo == null) {
            // An unknown book and chapter give an empty string rather than null.
            return "";
        } else {
            return downLoadInfo.getSavePath();
        }
    }

    /*
     * 删除资源包
     */
    public void deletePackages(List<DownLoadInfo> packageList) {
        Log.d("dlclick", "-------------点击23---deletePackages");
        if (packageList == null || packageList.size() == 0) {
            return;
        }
        for (DownLoadInfo downLoadInfo : packageList) {
            // Each package is stopped and its folder deleted inside its own try, so one failure
            // does not halt the rest. The database record is kept, with status 0 from stopTask.
            try {
                stopTask(downLoadInfo);
                FileUtils.delete(FilePaths.getCatalogueDir(downLoadInfo.getBookId(),
                        downLoadInfo.getChapterId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when storage is too low after a download. It deletes the catalogue folder and sets
     * status 5 so the task is downloaded again on the next resume.
     */
    public void markFailed(DownLoadInfo info) {
        FileUtils.delete(FilePaths.getCatalogueDir(info.getBookId(),
                info.getChapterId()));
        info.setStatus(5);
        saveTask(info);
        EventBus.getDefault().post(new DownLoadEvent(info, null));
    }

    /**
     * Listener shared by every download. Each callback reads the DownLoadInfo from the task's tag,
     * which is the instance held in taskList.
     */
    FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask baseDownloadTask,
                                int soFarBytes, int totalBytes) {
            Log.i("dlcallback", "---pending: ");
            DownLoadInfo info = (DownLoadInfo) baseDownloadTask.getTag();
            // Status 1 is one of the two statuses that stopAllTasks stops.
            info.setStatus(1);
            saveTask(info);
            EventBus.getDefault().post(new DownLoadEvent(info, null));
        }

        @Override
        protected void connected(BaseDownloadTask baseDownloadTask, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            Log.i("dlcallback", "-connected--total: " + totalBytes);
            DownLoadInfo info = (DownLoadInfo) baseDownloadTask.getTag();
            if (info != null) {
                // The total size from the server is stored as the task's length once the
                // connection is made.
                info.setLength(totalBytes);
                saveTask(info);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.i("dlcallback", "---error: ");
            String errorCode = task != null ? "errorCode" + task + "##############" + task.getStatus() : " ";
            ErrorReporter.getInstance().report(103, errorCode, "[下载失败]");
            DownLoadInfo info = (DownLoadInfo) task.getTag();
            // The partial file is removed, so a later startTask begins from an empty file.
            File file = new File(info.getSavePath());
            if (file.exists()) {
                file.delete();
            }
            info.setStatus(5);
            saveTask(info);
            EventBus.getDefault().post(new DownLoadEvent(info, null));
        }

        @Override
        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            if (soFarBytes != 0) {
                DownLoadInfo info = (DownLoadInfo) baseDownloadTask.getTag();
                // The float division avoids integer truncation: 512 of 2048 bytes gives 25. A zero
                // count is skipped. Progress is only posted as an event and not saved to the
                // database.
                info.setProgress((int) (((float) soFarBytes / totalBytes) * 100));
                info.setStatus(2);
                EventBus.getDefault().post(new DownLoadEvent(info, null));

            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Log.i("dlcallback", "---completed: ");
            DownLoadInfo info = (DownLoadInfo) task.getTag();
            // If storage is low for this download, the unzip is skipped and the task is marked
            // failed.
            if (DialogHelper.isStorageLowForSize(info)) {
                markFailed(info);
            } else {
                unzipDownload(info);
            }
            String errorCode = task != null ? "errorCode" + task + "##############" + task.getStatus() : " ";
            // The live entry is dropped here whichever branch ran, and it is keyed the same way as
            // in startDownload.
            runningTasks.remove(Integer.parseInt(info.getChapterId()));
            ErrorReporter.getInstance().report(103, errorCode, "[下载成功]");
        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {

        }

        @Override
        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            Log.i("dlcallback", "---paused: ");
            DownLoadInfo info = (DownLoadInfo) baseDownloadTask.getTag();
            // Status 0 set by stopTask is kept; any other status becomes 4, so
            // resumeUnfinishedTasks continues the task after a restart.
            if (info.getStatus() != 0) {
                info.setStatus(4);
                saveTask(info);
            }
            runningTasks.remove(Integer.parseInt(info.getChapterId()));
            EventBus.getDefault().post(new DownLoadEvent(info, null));
        }
    };

    private void startDownload(DownLoadInfo info) {
        FileDownloader queueTarget = FileDownloader.getImpl();
        queueTarget.setMaxNetworkThreadCount(1);
        BaseDownloadTask basetask = queueTarget.create(info.getUrl())
                .setPath(info.getSavePath())
                .setCallbackProgressTimes(15).setTag(info)
                .setListener(downloadListener);
        // A later start for the same chapter id replaces this entry, so pauseTask and stopTask act
        // on the newest task.
        runningTasks.put(Integer.parseInt(info.getChapterId()), basetask);
        basetask.start();
    }


}
