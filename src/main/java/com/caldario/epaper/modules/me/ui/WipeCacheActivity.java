/*
 * Shows the size of the offline package cache and of downloaded videos, and lets the user wipe
 * either one after confirming. init starts refreshCacheSizes, which measures both on a background
 * task and posts each label to the UI thread. onClick stores the pressed button in pendingWipeId
 * and opens a confirm dialog; its positive button reads that id to pick wipePackageCache or
 * wipeVideoCache. Backing out always returns RESULT_OK, which SettingActivity uses with request
 * code 1011 to recompute its total.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.utils.ImageUtils2;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.lecloud.sdk.download.control.DownloadCenter;
import com.lecloud.sdk.download.info.LeDownloadInfo;

import java.io.File;
import java.util.List;

/**
 * 描述：清理缓存
 */
public class WipeCacheActivity extends BaseActivity implements View.OnClickListener {

    private TextView offlineFilesSizeText;
    private TextView videoFileSizeText;
    private float cacheSizeMb;
    /**
     * The directory path that wipePackageCache deletes; cacheFile wraps the same path for
     * measuring its size.
     */
    private String cachePath = FilePaths.getCachePath();
    private File cacheFile = new File(cachePath);
    /**
     * Sum of download file lengths, turned into MB inside refreshCacheSizes; kept as a field so
     * the posted UI runnable can read it.
     */
    private float downloadSizeMb = 0.0f;

    @Override
    protected int setView() {
        return R.layout.activity_wipe_cache;
    }

    @Override
    protected void findViews() {
        offlineFilesSizeText = (TextView) findViewById(R.id.tx_offline_files_size);
        videoFileSizeText = (TextView) findViewById(R.id.tx_video_file_size);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_wipe_package_cache).setOnClickListener(this);
        findViewById(R.id.btn_wipe_video_cache).setOnClickListener(this);
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText("");
        refreshCacheSizes();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK so the settings screen re-measures its cache total.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Clears the download database records before deleting the cache directory, then resets the
     * label and broadcasts ACTION_PACKAGE_DELETE on the UI thread.
     */
    private void wipePackageCache() {
        showMiddleProgressBar(getTitleText());
        BackgroundTaskRunner.getInstance().executeSerial(new Runnable() {

            @Override
            public void run() {
                DownLoadDbHelper.clearAll();
                FileUtils.delete(cachePath);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        offlineFilesSizeText.setText("");
                        hideMiddleProgressBar();
                        sendBroadcast(new Intent("ACTION_PACKAGE_DELETE"));
                    }
                });
            }
        }, 10);
    }

    /**
     * Re-fetches the download list after each cancel, so the loop ends once the download center
     * reports an empty or null list.
     */
    private void wipeVideoCache() {
        showMiddleProgressBar(getTitleText());
        BackgroundTaskRunner.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                DownloadCenter downloadCenter = DownloadCenter.getInstances(getApplicationContext());
                List<LeDownloadInfo> downloadInfoList = downloadCenter.getDownloadInfoList();
                while (null != downloadInfoList && downloadInfoList.size() > 0) {
                    downloadCenter.cancelDownload(downloadInfoList.get(0), true);
                    downloadInfoList = downloadCenter.getDownloadInfoList();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideMiddleProgressBar();
                        videoFileSizeText.setText("");
                    }
                });
            }
        }, 10);
    }


    /**
     * The offline size is posted as soon as it is known, as a raw float such as "2.0", before the
     * video list is summed. The video size is formatted with "%.2fM".
     */
    private void refreshCacheSizes() {
        BackgroundTaskRunner.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                //得到离线文件大小
                cacheSizeMb = ImageUtils2.getFolderSize(cacheFile) / 1024 / 1024;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        offlineFilesSizeText.setText(cacheSizeMb + "");
                    }
                });
                //得到视频文件大小
                DownloadCenter downloadCenter = DownloadCenter.getInstances(getApplicationContext());
                List<LeDownloadInfo> downloadInfoList = downloadCenter.getDownloadInfoList();
                for (int i = 0; i < downloadInfoList.size(); i++) {
                    downloadSizeMb += downloadInfoList.get(i).getFileLength();
                }
                if (downloadSizeMb > 0) {
                    downloadSizeMb = downloadSizeMb / 1024 / 1024;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String number = String.format("%.2fM", downloadSizeMb);
                        videoFileSizeText.setText(number + "");
                    }
                });
            }
        }, 10);
    }

    /**
     * -1 means no wipe is pending; it is set before the dialog opens because the positive button
     * reads it later.
     */
    private int pendingWipeId = -1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wipe_package_cache) {
            pendingWipeId = R.id.btn_wipe_package_cache;
            showConfirmDialog(getString(R.string.str_confirm_wipe_package_file));
        } else if (id == R.id.btn_wipe_video_cache) {
            pendingWipeId = R.id.btn_wipe_video_cache;
            showConfirmDialog(getString(R.string.str_confirm_wipe_video_file));
        }
    }

    /**
     * The dialog can be cancelled; cancel only dismisses it, and confirm dispatches on
     * pendingWipeId.
     */
    private void showConfirmDialog(String msg) {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this, false,
                false);
        dialog.setMessage(msg);
        dialog.setCancelable(true);
        dialog.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                if (pendingWipeId == R.id.btn_wipe_package_cache) {
                    wipePackageCache();
                } else if (pendingWipeId == R.id.btn_wipe_video_cache) {
                    pendingWipeId = R.id.btn_wipe_video_cache;
                    wipeVideoCache();
                }
            }
        }, true).show();
    }
}
