/*
 * Derives every app directory from CWSys.getCaldarioRoot() plus appDirName and creates each one on
 * demand whenever its getter runs. It also wraps a few CWSys shared-preference calls, the
 * installed version code and a one-button dialog. Several getters are aliases for the same path,
 * so files written through either name land in one directory.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.File;

/**
 * 应用的目录布局与共享配置。
 * <pre>
 * getBaseDir()       = 存储根目录/appDirName
 *   data             = getDataDir() = getRootDir()   (H5 包、答案等)
 *   storage          = getStorageRootDir() = getUnzipDir()  (解压后的章节资源)
 *   download         = getDownloadDir()
 *   photo            = getPhotoDir()
 *   images           = getImageCacheDir()  (图片缓存)
 *   temp, cache, log
 * </pre>
 */
public class AppConfig {

    /**
     * 应用目录名
     */
    public static String appDirName = "epaper";

    /**
     * 创建应用用到的全部目录
     */
    public static void init() {
        // Calls each directory getter so the directories exist up front. The log directory is not
        // in this list; getLogPath creates it on first use.
        getDataDir();
        getStorageRootDir();
        getDownloadDir();
        getPhotoDir();
        getImageCacheDir();
        getTempDir();
        getCacheDir();
    }

    private static String ensureDir(String path) {
        File file = new File(path);
        // mkdirs also creates missing parents. Its result is not checked, so the path is returned
        // even when creation fails, for example on unwritable storage.
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public static String getBaseDir() {
        // Recomputed on every call, so changing appDirName moves all later paths, and a deleted
        // directory is recreated on the next access.
        return ensureDir(CWSys.getCaldarioRoot() + File.separator + appDirName);
    }

    public static String getLogPath() {
        return ensureDir(getBaseDir() + File.separator + "log");
    }

    public static String getDataDir() {
        return ensureDir(getBaseDir() + File.separator + "data");
    }

    /**
     * H5 离线包的根目录, 与 {@link #getDataDir()} 相同
     */
    public static String getRootDir() {
        return getDataDir();
    }

    public static String getStorageRootDir() {
        return ensureDir(getBaseDir() + File.separator + "storage");
    }

    /**
     * 章节包的解压目录, 与 {@link #getStorageRootDir()} 相同
     */
    public static String getUnzipDir() {
        return getStorageRootDir();
    }

    public static String getDownloadDir() {
        return ensureDir(getBaseDir() + File.separator + "download");
    }

    public static String getPhotoDir() {
        return ensureDir(getBaseDir() + File.separator + "photo");
    }

    /**
     * 图片缓存目录, 即 getBaseDir()/images
     */
    public static String getImageCacheDir() {
        return ensureDir(getBaseDir() + File.separator + "images");
    }

    public static String getTempDir() {
        return ensureDir(getBaseDir() + File.separator + "temp");
    }

    public static String getCacheDir() {
        return ensureDir(getBaseDir() + File.separator + "cache");
    }

    /**
     * 可清除的缓存所在目录
     */
    public static String getCachePath() {
        return getCacheDir();
    }

    /**
     * 已安装的版本号, 取不到时为 0
     */
    public static int getVersionCode(Context context) {
        try {
            // Reads PackageInfo with no flags; 0 comes back when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void setSharedBoolean(String key, boolean value) {
        CWSys.setSharedBoolean(key, value);
    }

    public static void setSharedString(String key, String value) {
        CWSys.setSharedString(key, value);
    }

    public static String getSharedString(String key) {
        // A missing key gives null.
        return CWSys.getSharedString(key, null);
    }

    /**
     * 显示只有一个按钮的确认对话框, 不可取消; 点击按钮后回调 onConfirm。
     */
    public static void showConfirmDialog(Activity activity, int title, int message, int button,
            final ConfirmListener listener) {
        // No dialog is shown for a null or finishing activity, and the listener is then never
        // called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialogBuilder dialog = new AlertDialogBuilder(activity, false, false);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // A null listener is allowed; the click then does nothing here.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        dialog.show();
    }

    /**
     * Callback for showConfirmDialog, run when its single button is clicked.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
