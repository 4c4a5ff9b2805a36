/*
 * Static bitmap and folder helpers. saveMergedBitmap draws a half-transparent watermark over a
 * copy of an image and passes the result to saveBitmap. saveBitmap writes a JPEG into the app's
 * image cache directory, named after the last segment of the given path. getFolderSize adds up
 * file lengths recursively.
 */
package com.caldario.mobilelib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

public abstract class ImageUtils2 {

    /**
     * Returns the text from the last '/' onward, slash included, so "/a/b/c.jpg" gives "/c.jpg"
     * and can be appended straight to a directory. A path without a slash gives an empty suffix,
     * and a null path gives null through the caught exception.
     */
    public static String getPathSuffix(String imagePath) {
        String suffix = null;
        try {
            int index = imagePath.lastIndexOf("/");

            if (index == -1) {
                suffix = "";
            } else {
                suffix = imagePath.substring(index);
            }
        } catch (NullPointerException e) {
        }

        return suffix;
    }

    /** 画图片 **/
    public static void saveMergedBitmap(Bitmap bmpSrc, Bitmap bmpWatermark, String src) {

        if (bmpSrc != null) {
            Bitmap bmp = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
                    bmpSrc.getConfig());
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            // An alpha of 150 out of 255 makes only the watermark partly transparent. The source
            // is drawn opaque with an identity matrix.
            int alpha = 150;
            paint.setAlpha(alpha);
            Matrix matrix = new Matrix();
            canvas.drawBitmap(bmpSrc, matrix, null);
            if (bmpWatermark != null) {
                // The watermark is drawn at the top-left corner at its own size.
                canvas.drawBitmap(bmpWatermark,  0 , 0,
                        paint);
            }

            saveBitmap(bmp, src);
        }

    }

    /** bitmap 保存到文件 **/
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // The file name comes from the last segment of path, and the content is JPEG whatever
            // the extension says.
            File imageFile = new File(AppConfig.getImageCacheDir() + getPathSuffix(path));

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);

                // define the compress format of the image.

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    // 取得文件夹大小
    public static long getFolderSize(File file) {

        // Adds the lengths of all files below file. If listFiles returns null, for a plain file or
        // an unreadable folder, the exception is caught and the sum gathered so far is returned,
        // which is 0 at the top level.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
