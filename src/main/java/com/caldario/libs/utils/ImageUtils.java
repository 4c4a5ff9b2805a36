package com.caldario.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具: 保存位图, 按宽度缩小解码。
 */
public class ImageUtils {

    /**
     * 把位图以 PNG 保存到 path (覆盖)。
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        writeBitmap(bitmap, new File(path), Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * 把拍到的照片以 JPEG 保存到目录 dir 下 (文件名为时间戳), 返回文件路径; 失败返回 null。
     */
    public static String saveBitmapCamera(Bitmap bitmap, String dir) {
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, 90);
            return file.getAbsolutePath();
        } catch (IOException e) {
            CWLog.e("ImageUtils", "saveBitmapCamera failed: " + e);
            return null;
        }
    }

    private static void writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality)
            throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("compress failed: " + file);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 解码图片, 按 2 的幂缩小到宽度不小于 width 的最小尺寸; 失败返回 null。
     */
    public static Bitmap getImage(String path, int width) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && options.outWidth > 0) {
            while (options.outWidth / (sample * 2) >= width) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            CWLog.e("ImageUtils", "getImage out of memory: " + path);
            return null;
        }
    }
}
