/*
 * Checks a server for a newer app version, shows a normal or a forced update dialog, and downloads
 * the new APK with progress shown in a dialog or, after the user moves it to the background, in a
 * status-bar notification. checkUpdate queues an XML request through AppContextInitializer. Its
 * success callback parses ApkUpdateInfo and compares the version codes with the installed one to
 * choose the forced dialog, the normal dialog or no dialog. In silent mode a five-second timer
 * cancels a request that has not been answered yet. The static responded flag, guarded by the
 * shared lock, tells the timeout, error and success paths which of them answered first. The static
 * forceUpgrade flag is read later by UpdateDownloader and by the dialog buttons.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.AsyncDownload;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.bean.ApkUpdateInfo;
import com.caldario.mobilelib.parser.ApkUpdateXmlHandler;
import com.caldario.mobilelib.ui.InstallActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdater {
    private HttpRequest request;
    private Context context;
    private String url;
    private UpdateCallback callback;
    private AlertDialogBuilder dialog;
    private Timer timer;
    /**
     * True when a last-prompt time is stored and the whole days since it are at most frequency. It
     * only suppresses the normal dialog when the check is silent.
     */
    private boolean recentlyChecked;
    /**
     * Days taken from the last server response. It starts at 0 for each instance, so before the
     * first response only a prompt made less than one full day ago counts as recent.
     */
    private int frequency = 0;
    /**
     * Static and shared by every instance; it guards the static responded flag.
     */
    private static Object lock = new Object();

    /**
     * Runs through the wrapper task that checkUpdate schedules. It acts only while a request is
     * outstanding and unanswered: it cancels requests tagged with this updater, reports -1 and
     * dismiss, then marks the check as answered.
     */
    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            if (ApkUpdater.this.request != null && !responded) {
                // Uses the same tag that checkUpdate passes to addRequest, so only this updater's
                // request is cancelled.
                AppContextInitializer.getInstance().cancelRequests(ApkUpdater.this);
                ApkUpdater.this.request = null;

                if (callback != null) {
                    callback.onDismiss();
                    callback.onStateChanged(-1);
                }
                
                synchronized (lock) {
                    // Once responded is set, a late error() returns at once, and a late success()
                    // returns unless the server demands a forced upgrade.
                    responded = true;
                }
                CWLog.d("debug", "update cancel");
            }
            // The timer runs this one task only; stopping it ends its thread.
            timer.cancel();
        }
    };
    
    /**
     * These three flags are static, so every ApkUpdater and every UpdateDownloader sees the values
     * written by the most recent check.
     */
    private static boolean forceUpgrade;
    private static boolean responded;
    private static boolean silentMode;

    /**
     * 检查更新
     * 
     * @param url
     *            检查更新的地址
     */
    public ApkUpdater(Context context, String url, UpdateCallback callback) {

        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    /**
     * 检查更新
     */
    public void checkUpdate(boolean silentMode) {
        // Resetting here lets the first answer of the new check win. Because the flag is static,
        // it also reopens any check that is still running in another instance.
        synchronized (lock) {
            responded = false;
        }
        ApkUpdater.silentMode = silentMode;

        if (silentMode) {
            // A fresh Timer is created for each check because a cancelled java.util.Timer cannot
            // schedule again. The single timeoutTask instance is wrapped in a new TimerTask
            // because a TimerTask cannot be scheduled twice.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeoutTask.run();
                }
            }, 5000);
        }
        // The time the normal update dialog was last shown, written below just before
        // showUpdateDialog. The default -1 means it has never been shown.
        final long lastUpdatedTime = CWSys.getSharedLong("APK_UPDATE_EXPIRE_CONFIG", -1);
        int updateExpireDays = 0;

        if (lastUpdatedTime > 0) {
            long day = 86400 * 1000L;
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastUpdatedTime;
            // Integer division truncates: a prompt made 3.5 days ago gives 3, and with a frequency
            // of 7 the check counts as recent.
            updateExpireDays = (int) (diff / day);
        }
        // The anonymous callback needs this final copy. The success path recomputes
        // recentlyChecked with the server's frequency.
        final int expireDays = updateExpireDays;
        recentlyChecked = ((lastUpdatedTime > 0) && (updateExpireDays <= frequency)) ? true : false;

        // This Volley-level listener cancels the timer and reports -1 and dismiss; it neither
        // reads nor sets responded.
        request = new HttpRequest(url, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (timer != null) timer.cancel();
                CWLog.i("erron", "))))");
                if (callback != null) {
                    callback.onStateChanged(-1);
                    callback.onDismiss();
                }
                
            }
        }, new BaseRequest.ResponseCallback() {

            @Override
            public void error(int errorType, String content) {
                // Only the first answer proceeds. A timeout or earlier response that already set
                // the flag makes this error a no-op.
                synchronized (lock) {
                    if (responded) {
                        return;
                    }
                    responded = true;
                }
                if (timer != null) timer.cancel();
                
                CWLog.e("debug", "update app error" + "    errorType:"+errorType);
                if (callback != null) {
                    callback.onStateChanged(-1);
                    callback.onDismiss();
                }
            }

            @Override
            public void success(BaseRequest.XmlHandler handler) {
                // Answered: the timeout must not later mark a newer check (another screen's) as answered.
                if (timer != null) timer.cancel();
                // onComplete runs before parsing and before the responded check, so it fires even
                // when the timeout has already answered.
                if (callback != null) callback.onComplete();
                ApkUpdateInfo updateInfo = ((ApkUpdateXmlHandler) handler).getUpdateInfo();

                int versionCode = AppConfig.getVersionCode(context);
                // Forced when the installed version is below the server's minimum. For example, a
                // minimum of 120 against an installed 110 forces the upgrade.
                boolean forceUpgrade = updateInfo.getMinVersionCode() > versionCode ? true : false;

                frequency = updateInfo.getFrequency();
                recentlyChecked = (lastUpdatedTime > 0) && (expireDays <= frequency);
                CWLog.d("debug", "isForceUpgrade:" + forceUpgrade+ "     isUpgraded:" + responded);
                synchronized (lock) {
                    // A response that arrives after another answer is dropped unless it forces an
                    // upgrade; a forced upgrade still shows its dialog.
                    if (responded && !forceUpgrade) {
                        return;
                    }
                    responded = true;
                }

                // Published to the static field so that UpdateDownloader and the dialog's negative
                // button can act on it.
                ApkUpdater.forceUpgrade = forceUpgrade;
                if (forceUpgrade) {
                    showForceUpdateDialog(updateInfo, callback);
                } else if (updateInfo.getVersionCode() > versionCode
                        && !(recentlyChecked && silentMode)) {
                    // Recording the prompt time restarts the frequency window that later silent
                    // checks measure against.
                    CWSys.setSharedLong("APK_UPDATE_EXPIRE_CONFIG", System.currentTimeMillis());
                    showUpdateDialog(updateInfo);
                } else {
                    if (callback != null) {
                        callback.onStateChanged(1);
                        callback.onDismiss();
                    }
                }
            }

        });
        if (ApkUpdater.silentMode) {
            // In silent mode each Volley attempt times out after 5000 ms, with the default retry
            // count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        request.setResponseDataType(4);
        // success() casts the handler back to ApkUpdateXmlHandler, so the request must be parsed
        // with this handler.
        request.setXmlHandler(new ApkUpdateXmlHandler());
        AppContextInitializer.getInstance().addRequest(request, this);
    }

    /**
     * Builds a non-cancelable dialog listing the update notes. Its positive button starts
     * UpdateDownloader. Its negative button either closes the activity when forceUpgrade is set,
     * which is the case after the forced dialog's OK, or reports 3 and dismiss.
     */
    private void showUpdateDialog(final ApkUpdateInfo updateInfo) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(context, false, false);

        View updateContentView = LayoutInflater.from(context).inflate(
                ResourceIds.LayoutRes.libs_apk_update_info, null);
        dialog.setTextColor(0xff000000);

        TextView updateInfosView = (TextView) updateContentView.findViewById(
                ResourceIds.IdRes.updateInfos);
        String[] infos = updateInfo.getUpdateInfos();
        String info = "";
        for (String tmp : infos) {
            // Each note ends with a newline, so {"a","b"} gives "a\nb\n".
            info += tmp + "\n";
        }
        dialog.setTitle(context.getString(ResourceIds.StringRes.update_info,
                updateInfo.getVersionName()));
        dialog.setIcon(ResourceIds.DrawableRes.ic_update);
        updateInfosView.setText(info);
        dialog.setContentView(updateContentView);
        dialog.setCancelable(false);

        dialog.setPositiveButton(ResourceIds.StringRes.update_immediately,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        UpdateDownloader downloader = new UpdateDownloader(
                                context, updateInfo.getVersionName(),
                                updateInfo.getFileName(),
                                updateInfo.getDownloadUrl(), callback);
                        downloader.startDownload();
                    }
                }).setNegativeButton(ResourceIds.StringRes.update_temporary,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpgrade) {
                            finishActivityIfAllowed();
                        } else {
                            if (callback != null) {
                                callback.onDismiss();
                                callback.onStateChanged(3);
                            }
                        }
                    }
                });
        // The dialog is not shown on an activity that is already finishing, so it is never
        // attached to a window that is going away.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    
    /**
     * Closes the activity only when there is no callback or its shouldFinish returns false; a
     * callback returning true keeps the activity open.
     */
    private void finishActivityIfAllowed() {
        /** 根据回调, 来决定是否关闭页面(应用) **/
        final boolean finish = callback != null ? callback.shouldFinish()
                : false;
        if (context instanceof Activity && !finish) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The forced dialog is kept in the dialog field. OK leads to the normal update dialog, where
     * forceUpgrade makes the second button close the activity. Cancel closes the activity under
     * the same shouldFinish rule and reports 2, then dismiss.
     */
    private void showForceUpdateDialog(final ApkUpdateInfo updateInfo, final UpdateCallback callback) {
        dialog = new AlertDialogBuilder(context, false, false);
        dialog.setTitle(ResourceIds.StringRes.version_too_low_alert);
        dialog.setCancelable(false);
        dialog.setTextColor(0xff000000);
        dialog.setMessage(ResourceIds.StringRes.version_too_low_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        showUpdateDialog(updateInfo);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        final boolean finish = callback != null ? callback.shouldFinish() : false;
                        if (context instanceof Activity && !finish) {
                            Activity activity = (Activity) context;
                            if (!activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                        
                        if (callback != null) {
                            callback.onStateChanged(2);
                            callback.onDismiss();
                        }
                    }
                });
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
    }

    /**
     * Downloads the APK into downloadDir through AsyncDownload. Progress is shown in a dialog
     * until the user chooses background, and in notification 90465501 after that. On completion it
     * either installs directly or posts a notification that opens InstallActivity.
     */
    public static class UpdateDownloader {
        /**
         * The download icon cycles through these frames; frameIndex moves one step per progress
         * update and wraps at frameCount.
         */
        private final int[] animFrames = { ResourceIds.DrawableRes.stat_sys_download_anim1,
                ResourceIds.DrawableRes.stat_sys_download_anim2,
                ResourceIds.DrawableRes.stat_sys_download_anim3,
                ResourceIds.DrawableRes.stat_sys_download_anim4,
                ResourceIds.DrawableRes.stat_sys_download_anim5 };
        private final int frameCount = animFrames.length;
        private int frameIndex = 0;

        /**
         * Two decimals, so 1234 of 5000 bytes shows as "24.68%".
         */
        private DecimalFormat percentFormat = new DecimalFormat("0.00");

        /**
         * Set by the background button. Once set, progress goes to the notification, and
         * completion posts a notification instead of installing.
         */
        private boolean inBackground;

        private final Context context;

        private final String versionName;

        private final String fileName;

        private final String downloadUrl;

        private final NotificationManager notifyManager;
        
        /**
         * Static copy of the manager from the most recently built downloader, returned by
         * getNotificationManager.
         */
        private static NotificationManager notificationManager = null;

        private final Resources resources;

        private final Notification notification;
        
        private UpdateCallback callback;


        /**
         * Computed once when the class loads, from the Caldario root that CWSys returns.
         */
        public final static String downloadDir = CWSys.getCaldarioRoot()
                + "/download/";

        public static NotificationManager getNotificationManager() {
            return notificationManager;
        }

        /**
         * Keeps only the last path segment, so "../x/app.apk" becomes "app.apk" and the file lands
         * directly in downloadDir. A null name stays null.
         */
        private static String baseName(String name) {
            return name == null ? null : new File(name).getName();
        }
        
        public UpdateDownloader(Context context, String versionName, String fileName,
                String downloadUrl,UpdateCallback callback) {
            this.context = context;
            this.versionName = versionName;
            this.fileName = baseName(fileName);
            this.downloadUrl = downloadUrl;
            this.callback = callback;
            
            File downloadDirFile = new File(downloadDir);
            if (!downloadDirFile.exists()) {
                downloadDirFile.mkdirs();
            }
            notifyManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            
            notificationManager = notifyManager; 
            resources = context.getResources();
            String appName = resources.getString(ResourceIds.StringRes.app_name);
            // The notification starts on the first animation frame. The RemoteViews below becomes
            // its custom layout, which updateNotification later rewrites.
            notification = new Notification(animFrames[0], resources.getString(
                    ResourceIds.StringRes.downing_update, appName), System.currentTimeMillis());
            RemoteViews contentView = new RemoteViews(context.getPackageName(), 
                    ResourceIds.LayoutRes.libs_download_notice_view);

            contentView.setTextViewText(ResourceIds.IdRes.app_version_info, 
                    appName + "    " + resources.getString(
                            ResourceIds.StringRes.version_code,
                            versionName));

            notification.contentView = contentView;
        }

        public void startDownload() {
            final AsyncDownload downloader = AsyncDownload.getInstance();
            // Sets AsyncDownload's concurrent download limit to 5 before this task is queued.
            AsyncDownload.setMaxDownloadCount(5);

            final AlertDialogBuilder dialog = new AlertDialogBuilder(context);

            View downloadDialogContent = LayoutInflater.from(context)
                    .inflate(ResourceIds.LayoutRes.libs_update_download, null);

            final ProgressBar bar = (ProgressBar) downloadDialogContent
                    .findViewById(ResourceIds.IdRes.downloadProgress);
            final TextView percentText = (TextView) downloadDialogContent
                    .findViewById(ResourceIds.IdRes.downloadPercent);
            final TextView sizeText = (TextView) downloadDialogContent
                    .findViewById(ResourceIds.IdRes.downloadAppSize);
            dialog.setContentView(downloadDialogContent);
            dialog.setIcon(ResourceIds.DrawableRes.ic_update);
            frameIndex++;

            dialog.setTitle(ResourceIds.StringRes.downloading);
            dialog.setCancelable(false);

            // Forced upgrades get no buttons, so the non-cancelable dialog stays until the
            // download finishes or fails.
            if (!forceUpgrade) {
                dialog.setPositiveButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancels by URL, the key passed as addTask's last argument.
                                downloader.cancel(downloadUrl);
                                if (callback != null) {
                                    callback.onDismiss();
                                    callback.onStateChanged(3);
                                }
                            }
                        });

                dialog.setNegativeButton(ResourceIds.StringRes.update_background,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                inBackground = true;
                                if (callback != null) {
                                    callback.onDismiss();
                                    callback.onStateChanged(2);
                                }
                            }
                        });
            }

            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                }
            } else {
                dialog.show();
            }

            File destFile = new File(downloadDir + fileName);
            // Deletes any earlier file with the same name, so the download starts from an empty
            // destination.
            destFile.delete();
            downloader.addTask(downloadUrl, null, destFile.getAbsolutePath(),
                    new AsyncDownload.OnProgressUpdate() {

                        @Override
                        public void progressUpdate(long fileSize,
                                long curPosition, Object obj) {
                            if (inBackground) {
                                updateNotification((int)curPosition,(int)fileSize);
                            } else {
                                frameIndex++;
                                if (frameIndex >= frameCount) {
                                    frameIndex = 0;
                                }
                                bar.setMax((int) fileSize);
                                if (fileSize == 0) {
                                    // fileSize becomes 1 only after setMax, so the bar's maximum
                                    // stays 0 while the percent division avoids a zero divisor: 0
                                    // of 0 shows "0.00%".
                                    fileSize = 1;
                                }
                                bar.setProgress((int) curPosition);
                                percentText.setText(percentFormat
                                        .format((float) curPosition
                                                * 100.0F
                                                / (float) fileSize)
                                        + "%");
                                // Whole kilobytes by integer division: 1536000 bytes shows
                                // "1500KB".
                                sizeText.setText((fileSize / 1024) + "KB");
                            }
                        }
                        
                        @Override
                        public void error(int errorType, AsyncDownload.DownloadTask task) {
                            onDownloadError(errorType,task,dialog );
                        }

                        @Override
                        public void completed(AsyncDownload.DownloadTask dt) {
                            // Both completion callbacks do the same work: they finish or notify,
                            // then report 4.
                            onDownloadComplete(dialog);
                            if (callback != null) {
                                callback.onDismiss();
                                callback.onStateChanged(4);
                            }
                        }

                        @Override
                        public void complete(long taskId, Object obj) {
                            onDownloadComplete(dialog);
                            if (callback != null) {
                                callback.onDismiss();
                                callback.onStateChanged(4);
                            }
                        }
                    }, downloadUrl);
        }

        /**
         * Reports (-1, -2). The dialog is closed only in the foreground for a non-forced download,
         * so a forced download leaves it open. In the background the notification switches to its
         * failure state. A forced upgrade then closes the activity, subject to shouldFinish.
         */
        private void onDownloadError(int errorType, AsyncDownload.DownloadTask task, AlertDialogBuilder dialog) {
            CWLog.e("debug", "download update apk error    errorType:" + errorType+ "     download url:"+task.getDownloadUrl());
            if (callback != null) {
                callback.onDismiss();
                callback.onStateChanged(-1, -2);
            }

            if (!inBackground) {
                if (!forceUpgrade) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
            if (inBackground) {
                updateNotification(-1, -1);
            }
            if (forceUpgrade) {
                finishActivity(true);
            }
        }
        
        /**
         * The activity finishes only when finish is true, the activity is not already finishing,
         * and there is no callback or shouldFinish returns false.
         */
        private void finishActivity(boolean finish) {
            final boolean isFinnished = callback != null ? callback.shouldFinish()
                    : false;
            if (context instanceof Activity && !isFinnished) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && finish) {
                    activity.finish();
                }
            }
        }

        /**
         * In the foreground, closes the dialog, starts the install, then either dismisses or, for
         * a forced upgrade, closes the activity. In the background it posts a notification whose
         * intent opens InstallActivity.
         */
        void onDownloadComplete(AlertDialogBuilder dialog) {
            if (!inBackground) {
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }

                installApk();
                if (!forceUpgrade) {
                    if (callback != null) callback.onDismiss();
                } else {
                    finishActivity(true);
                }
            } else {
                Intent intent = new Intent(context, InstallActivity.class);
                // The extra's key is the downloadDir string itself, and its value is the full APK
                // path.
                intent.putExtra(downloadDir, downloadDir + fileName);

                notification.flags = Notification.FLAG_SHOW_LIGHTS;
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder builder = new Notification.Builder(context);
                builder.setSmallIcon(ResourceIds.DrawableRes.ic_update);
                builder.setContentTitle(context
                        .getString(ResourceIds.StringRes.app_name));
                builder.setContentText(
                        context.getString(ResourceIds.StringRes.update_download_complete));
                builder.setContentIntent(pendingIntent);

                Notification nn = builder.build();
                // Uses the same id as the progress notification, so the completion notice replaces
                // it.
                notifyManager.notify(90465501, nn);
            }
        }

        void updateNotification(int curPosition, int fileSize) {
            RemoteViews contentView = notification.contentView;
            // (-1, -1) is the failure signal sent by onDownloadError. The progress views are
            // hidden, a fixed failure message is shown, and the notification becomes auto-cancel
            // before it is posted again below.
            if (fileSize == -1 && curPosition == -1) {
                notifyManager.cancel(90465501);
                contentView.setViewVisibility(
                        ResourceIds.IdRes.download_progress, View.GONE);
                contentView.setViewVisibility(
                        ResourceIds.IdRes.download_app_size, View.GONE);
                contentView.setTextViewText(
                        ResourceIds.IdRes.download_percent, "下载失败");
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // Build.VERSION.SDK is the API level as a string. Only on API 13 or lower is a
                // content intent opening InstallActivity attached.
                if (Integer.parseInt(Build.VERSION.SDK) <= 13) {
                    Intent completingIntent = new Intent(context,
                            InstallActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            context, 0, completingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification.contentIntent = contentIntent;
                }
            } else {
                if (curPosition > fileSize) {
                    // Clamped so the percent never passes 100: 1100 of 1000 shows "100.00%".
                    curPosition = fileSize;
                }
                contentView.setImageViewResource(
                        ResourceIds.IdRes.download_indicate, animFrames[frameIndex]);
                contentView.setTextViewText(
                        ResourceIds.IdRes.download_percent,
                        percentFormat.format((float) curPosition * 100.0F
                                / (float) fileSize)
                                + "%");
                contentView.setProgressBar(
                        ResourceIds.IdRes.download_progress,
                        fileSize, curPosition, false);
                notification.icon = animFrames[frameIndex];
                notification.tickerText = context
                        .getString(ResourceIds.StringRes.app_name);
                contentView.setTextViewText(
                        ResourceIds.IdRes.download_app_size,
                        (fileSize / 1024) + "KB");
                // An ongoing notification cannot be swiped away while the download runs.
                notification.flags = Notification.FLAG_SHOW_LIGHTS
                        | Notification.FLAG_ONGOING_EVENT;
                if (Integer.parseInt(Build.VERSION.SDK) <= 13) {
                    Intent completingIntent = new Intent(context,
                            InstallActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            context, 0, completingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification.contentIntent = contentIntent;
                }

                // Advances the icon frame once per update; with 5 frames it goes back to 0 after
                // index 4.
                frameIndex++;
                if (frameIndex >= frameCount) {
                    frameIndex = 0;
                }
            }

            notifyManager.notify(90465501, notification);
        }


        private void installApk() {
            ImageHelper.installApk(context, downloadDir + fileName);
        }
    }


    /**
     * Every method is an empty default, so callers override only what they need. onStateChanged
     * receives -1, 1, 2, 3 or 4 from the paths above, and -1, -2 on a download error. A
     * shouldFinish that returns true keeps the activity open wherever this class would close it.
     */
    public abstract static class UpdateCallback {
        public void onStateChanged(Object... obj) {
        }

        public void onDismiss() {
        }

        public boolean shouldFinish() {
            return false;
        }
        
        public void onComplete(){
            
        }

    }
}
