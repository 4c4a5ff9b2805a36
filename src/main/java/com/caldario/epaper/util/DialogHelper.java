/*
 * Builds the app's user messages as toasts and AlertDialogBuilder dialogs. Request errors are
 * mapped to fixed messages. Storage checks compare a download's parsed size plus a 20 MB reserve
 * with the free space under CWSys.getCaldarioRoot(). Confirmation dialogs either start a download
 * through DownloadTaskManager or save work to SerializableCache and finish the activity. Several
 * public methods are aliases of one implementation, and parseSize feeds both the storage check and
 * the size text in dialogs.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.RecordPermissionDialog;
import com.caldario.epaper.widget.TeacherCommentDialog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 常用提示: 请求错误、存储空间不足、非 WiFi 下载确认、退出作业等
 */
public class DialogHelper {

    /**
     * 下载时需保留的空余空间
     */
    private static final long RESERVED_BYTES = 20L * 1024 * 1024;

    // ------------------------------------------------------------------ 请求错误

    /**
     * 按错误类型提示请求失败(VolleyError 或服务器返回的消息)
     */
    public static void handleRequestError(Context context, Object error) {
        if (context == null) {
            return;
        }
        String msg;
        // This check comes first, so any failure while the device is offline, even a timeout,
        // shows the no-network message.
        if (error instanceof NoConnectionError || !NetworkUtils.isOnline()) {
            msg = "网络不可用，请连接网络后重试";
        } else if (error instanceof TimeoutError) {
            msg = "网络连接超时，请稍后重试";
        } else if (error instanceof AuthFailureError) {
            msg = "登录已失效，请重新登录";
        } else if (error instanceof ServerError) {
            msg = "服务器错误，请稍后重试";
        } else if (error instanceof VolleyError || error == null || TextUtils.isEmpty(error.toString())) {
            msg = "请求失败，请稍后重试";
        } else {
            msg = error.toString();
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 错误提示框
     */
    public static void showErrorDialog(Context context, Object error) {
        String msg = error == null || TextUtils.isEmpty(error.toString()) ? "请求失败，请稍后重试" : error.toString();
        // A VolleyError always gets the network message, replacing its own text.
        if (error instanceof VolleyError) {
            msg = "网络异常，请稍后重试";
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * 屏幕上方的提示
     *
     * @param duration 小于 0 为短时间
     */
    public static void showTopToast(Context context, String text, int duration) {
        // Any duration above zero selects LENGTH_LONG, while zero and negative values give
        // LENGTH_SHORT. The toast sits 120 px below the top edge.
        Toast toast = Toast.makeText(context, text, duration > 0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }

    /**
     * 在页面上方显示老师评语
     */
    public static void showTopNotice(Context context, String comment) {
        new TeacherCommentDialog(context, comment).show();
    }

    /**
     * 录音或评测引擎出错时, 提示检查录音权限
     */
    public static void showLoadingDialog(Context context) {
        // Nothing is shown for an activity that is already finishing, since its window is going
        // away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new RecordPermissionDialog(context).show();
    }

    // ------------------------------------------------------------------ 存储空间

    /**
     * 存储空间是否不足以下载 info(包大小加上保留空间)
     */
    public static boolean isStorageLow(DownLoadInfo info) {
        // The bytes needed are the parsed size plus 20 MB: "12.5M" needs 13107200 + 20971520 =
        // 34078720 free bytes. A null info or an unparsable size counts as 0, so only the reserve
        // is required.
        return getFreeBytes() < parseSize(info == null ? null : info.getSize()) + RESERVED_BYTES;
    }

    /**
     * 同 {@link #isStorageLow(DownLoadInfo)}
     */
    public static boolean isStorageLowForSize(DownLoadInfo info) {
        return isStorageLow(info);
    }

    /**
     * 同 {@link #isStorageLow(DownLoadInfo)}
     */
    public static boolean isStorageNotEnough(DownLoadInfo info) {
        return isStorageLow(info);
    }

    /**
     * 同 {@link #isStorageLow(DownLoadInfo)}
     */
    public static boolean shouldWarnSize(DownLoadInfo info) {
        return isStorageLow(info);
    }

    /**
     * 存储空间已满
     */
    public static void showSdFullDialog(Context context) {
        showMessage(context, "存储空间不足，请清理后再下载");
    }

    /**
     * 存储空间不足以下载 size 大小的包
     */
    public static void showSdFullMessageDialog(Context context, String size) {
        showMessage(context, "存储空间不足，下载需要" + formatSize(size) + "空间，请清理后再下载");
    }

    /**
     * 同 {@link #showSdFullMessageDialog(Context, String)}
     */
    public static void showStorageNotEnoughDialog(Context context, String size) {
        showSdFullMessageDialog(context, size);
    }

    /**
     * 同 {@link #showSdFullMessageDialog(Context, String)}
     */
    public static void showSizeWarning(Context context, String size) {
        showSdFullMessageDialog(context, size);
    }

    // ------------------------------------------------------------------ 下载确认

    /**
     * 非 WiFi 网络时确认后再下载
     */
    public static void showContinueDownloadDialog(Context context, final DownLoadInfo info) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle("提示");
        // A null info drops the size from the message, but it is still passed to startTask when
        // the user confirms.
        builder.setMessage("当前为非WiFi网络，下载将消耗流量" + (info == null ? "" : "(" + formatSize(info.getSize()) + ")")
                + "，是否继续下载？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadTaskManager.getInstance().startTask(info);
            }
        });
        builder.show();
    }

    /**
     * 同 {@link #showContinueDownloadDialog(Context, DownLoadInfo)}
     */
    public static void showNonWifiDialog(Context context, DownLoadInfo info) {
        showContinueDownloadDialog(context, info);
    }

    // ------------------------------------------------------------------ 退出

    /**
     * 确认后关闭页面
     */
    public static void showConfirmBackDialog(final Activity activity) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle("提示");
        builder.setMessage("确定要退出吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.show();
    }

    /**
     * 退出作业: 保存当前答案(answerKey)和待上传的照片(photoKey)后关闭页面
     *
     * @param isSubmitting 是否正在提交
     */
    public static void showExitWorkDialog(final Activity activity, final String answerJson, final String answerKey,
            boolean isSubmitting, final String photoKey, final List<?> photos) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle("提示");
        // isSubmitting only changes the wording; confirming saves and finishes the same way in
        // both cases.
        builder.setMessage(isSubmitting ? "作业正在提交，确定要退出吗？" : "退出后将保存当前作答记录，确定要退出吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The answer is stored only with a non-empty key and non-null JSON. The photo
                // entry is written whenever photoKey is non-empty: null stands for a null or empty
                // list, and otherwise a new ArrayList of the photos is stored.
                if (!TextUtils.isEmpty(answerKey) && answerJson != null) {
                    SerializableCache.getInstance().saveSerializable(answerKey, answerJson);
                }
                if (!TextUtils.isEmpty(photoKey)) {
                    SerializableCache.getInstance().saveSerializable(photoKey,
                            photos == null || photos.isEmpty() ? null : new java.util.ArrayList<Object>(photos));
                }
                activity.finish();
            }
        });
        builder.show();
    }

    // ------------------------------------------------------------------

    private static void showMessage(Context context, String msg) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    private static long getFreeBytes() {
        String root = CWSys.getCaldarioRoot();
        File dir = root == null ? null : new File(root);
        // Walks up to the nearest existing ancestor because the app root may not exist yet;
        // getUsableSpace then reports on that directory's volume.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // With no root or no existing ancestor, free space counts as unlimited, so isStorageLow
        // returns false.
        return dir == null ? Long.MAX_VALUE : dir.getUsableSpace();
    }

    /**
     * 包大小: 字节数, 或带单位的 "12.5M" / "300KB" / "1G"
     */
    static long parseSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return 0;
        }
        String s = size.trim().toUpperCase(Locale.US);
        long unit = 1;
        // A trailing "B" is dropped first so that "KB", "MB" and "GB" reduce to one-letter units:
        // "300KB" becomes "300K", the unit is 1024 and the value is 307200. A bare "1024" or
        // "1024B" stays in bytes.
        if (s.endsWith("B")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.endsWith("K")) {
            unit = 1024;
        } else if (s.endsWith("M")) {
            unit = 1024 * 1024;
        } else if (s.endsWith("G")) {
            unit = 1024L * 1024 * 1024;
        }
        if (unit > 1) {
            s = s.substring(0, s.length() - 1).trim();
        }
        try {
            // The fraction is kept until the final truncation: "12.5M" gives 12.5 × 1048576 =
            // 13107200. If what is left after removing the unit is not a number, as with "abc" or
            // "B", the result is 0.
            return (long) (Double.parseDouble(s) * unit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String formatSize(String size) {
        long bytes = parseSize(size);
        // A size that parses to 0 or less is shown as given, or as empty when the text is null.
        // Otherwise it is shown in MB with one decimal, so "300KB" appears as "0.3MB".
        if (bytes <= 0) {
            return TextUtils.isEmpty(size) ? "" : size;
        }
        return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
    }
}
