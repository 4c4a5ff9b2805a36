/*
 * Screen-less activity that reads an APK path from its launching intent. If a path is present, it
 * cancels the notification with a fixed id and hands the path to ImageHelper.installApk. It
 * finishes in every case.
 */
package com.caldario.mobilelib.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.caldario.mobilelib.utils.ApkUpdater;
import com.caldario.mobilelib.utils.ImageHelper;

/**
 * 后台下载完成的通知点开后到这里: 取出 APK 路径(附加数据的键为下载目录), 交给系统安装, 然后关闭。
 */
public class InstallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra's key is the value of ApkUpdater.UpdateDownloader.downloadDir. A missing
        // intent or an empty path skips straight to finish.
        String apkPath = getIntent() == null ? null
                : getIntent().getStringExtra(ApkUpdater.UpdateDownloader.downloadDir);
        if (!TextUtils.isEmpty(apkPath)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // Cancelling an id that is not showing has no effect.
                manager.cancel(90465501);
            }
            ImageHelper.installApk(this, apkPath);
        }
        finish();
    }
}
