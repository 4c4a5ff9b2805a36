package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.ui.BrowserActivity;
import com.caldario.mobilelib.ui.CameraActivity;

import java.io.File;
import java.util.List;

/**
 * 页面跳转的基类: 各模块的导航类继承它, 用 buildIntent 生成带来源标记与返回键文字的 Intent。
 * 另有拍照、选图、裁剪、看图、打开网页与安装 APK 等系统跳转。
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";

    /**
     * 生成启动 Activity 的 Intent: INTENT_FLAG_SOURCE 为 true(BaseActivity 只放行带此标记的启动),
     * GO_BACK_ID 为目标页返回键文字的资源 id。
     */
    public static Intent buildIntent(int goBackId, Context context, Class<?> cls) {
        // Starting from a non-Activity context such as an Application or Service needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws. An Activity context keeps the new
        // screen in the caller's task.
        Intent intent = new Intent(context, cls);
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        intent.putExtra("GO_BACK_ID", goBackId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 同 {@link #buildIntent(int, Context, Class)}
     */
    public static Intent createIntent(int goBackId, Context context, Class<?> cls) {
        return buildIntent(goBackId, context, cls);
    }

    /**
     * 用系统程序打开地址(下载链接交给浏览器或下载程序)
     */
    public static void openUri(Context context, Uri uri) {
        // No GO_BACK_ID is added here. The handling app is whatever the system resolves for the
        // URI's scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    /**
     * 在应用内的浏览器打开网页
     */
    public static void openWebPage(Activity activity, int goBackId, String url, String title) {
        Intent intent = buildIntent(goBackId, activity, BrowserActivity.class);
        intent.putExtra("INTENT_STRING_URL", url);
        intent.putExtra("INTENT_STRING_TITLE", title);
        // This starts the Activity directly rather than through start, so an
        // ActivityNotFoundException here reaches the caller.
        activity.startActivity(intent);
    }

    /**
     * 打开应用的拍照页, 结果的 "PAHT_FLAG_PATH" 为照片路径
     */
    public static void takePhotoForResult(Activity activity, int goBackId, int requestCode) {
        activity.startActivityForResult(buildIntent(goBackId, activity, CameraActivity.class), requestCode);
    }

    /**
     * 用系统相机拍照, 照片写入 photoFile
     */
    public static void takePhoto(Activity activity, File photoFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri(activity, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(activity, intent, requestCode);
    }

    /**
     * 从相册选一张图片, 结果的 data 为图片地址
     */
    public static void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        startForResult(activity, intent, requestCode);
    }

    /**
     * 系统裁剪(正方形)
     *
     * @param toUri true: 结果写回 uri 所指的文件; false: 结果以 "data" 位图放在返回的 Intent 中
     */
    public static void cropImage(Activity activity, Uri uri, int requestCode, boolean toUri) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            uri = fileUri(activity, new File(uri.getPath()));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        intent.putExtra("crop", "true");
        // The 1:1 aspect and the fixed 300 by 300 output give the square result.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With toUri, EXTRA_OUTPUT is the same uri that was passed in, so the cropped image
        // overwrites the source address.
        if (toUri) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", false);
        } else {
            intent.putExtra("return-data", true);
        }
        intent.putExtra("outputFormat", "JPEG");
        startForResult(activity, intent, requestCode);
    }

    /**
     * 查看一张图片(本地路径或网址)
     */
    public static void openImage(Activity activity, int goBackId, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = path.startsWith("http://") || path.startsWith("https://") || path.startsWith("content://")
                ? Uri.parse(path)
                : fileUri(activity, new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        intent.putExtra("GO_BACK_ID", goBackId);
        start(activity, intent);
    }

    /**
     * 预览图片组中第 index 张
     */
    public static void previewImages(Activity activity, int goBackId, List<String> paths, int index) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // An index outside 0..size-1 falls back to the first image: with 3 paths, index 5 or -1
        // opens paths.get(0). Only that one image is opened.
        int i = index < 0 || index >= paths.size() ? 0 : index;
        openImage(activity, goBackId, paths.get(i));
    }

    /**
     * 浏览图片组, 从第 index 张开始
     */
    public static void browseImages(Activity activity, int goBackId, List<String> paths, int index) {
        previewImages(activity, goBackId, paths, index);
    }

    /**
     * 交给系统安装程序安装 APK
     */
    public static void installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        // A missing file is only logged, and no Intent is sent.
        if (!apk.exists()) {
            CWLog.e(TAG, "apk not found: " + apkPath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri(context, apk), "application/vnd.android.package-archive");
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    /**
     * 交给其他程序的文件地址: 经应用的 FileProvider(授权名 包名.fileprovider)给出 content:// 地址,
     * 文件不在其共享目录下时用 file:// 地址
     */
    private static Uri fileUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * ActivityNotFoundException is logged and swallowed, so a missing handler app never crashes
     * the caller; other exceptions still propagate.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CWLog.e(TAG, "no activity for " + intent);
        }
    }

    /**
     * Works like start, but asks for a result. When no app handles the Intent, onActivityResult is
     * never called for requestCode.
     */
    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CWLog.e(TAG, "no activity for " + intent);
        }
    }
}
