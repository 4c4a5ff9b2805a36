/*
 * Static helpers for local files, with no state of their own. They copy bundled assets to disk,
 * create the share icons and the newVideo pages, format byte counts, delete directory trees and
 * shrink photos into JPEG files. The share-icon getters and prepareNewVideo rely on
 * copyAssetToFile and on FilePaths folders, which FilePaths creates on demand. saveCompressedImage
 * chains decodeSampledBitmap (which uses calculateInSampleSize), readExifRotation and
 * rotateBitmap, then writes the result.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.mobilelib.utils.ZipHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileHelper {
    /**
     * Does no file lookup: it returns whatever AnswerManager.loadQRCodeUrls gives for this book
     * and chapter.
     */
    public static String findLocalResourcePath(String bookId, String chapterId) {
        String qrcodeUrl = AnswerManager.getInstance().loadQRCodeUrls(bookId, chapterId);
        return qrcodeUrl;
    }

    /**
     * Keeps the last path segment with its leading slash and appends it to the download root, e.g.
     * a url ending in "/a/b.zip" gives downloadRootDir + "/b.zip". A path with no "/" makes
     * substring(-1) throw, as does a null path; both are caught and give "".
     */
    public static String getDownloadPath(String path) {
        String savePaths = "";
        try {
            savePaths = DownloadTaskManager.downloadRootDir
                    + path.substring(path.lastIndexOf("/"));
        } catch (Exception e) {
        }
        return savePaths;
    }

    /**
     * Same as {@link #getDownloadPath(String)}.
     */
    public static String getSavePath(String url) {
        return getDownloadPath(url);
    }

    /**
     * The share picture of a word result; same as {@link #getWordShareIconPath(Context)}.
     */
    public static String getShareImagePath(Context context) {
        return getWordShareIconPath(context);
    }

    /**
     * Makes sure the newVideo pages are unpacked; same as {@link #prepareNewVideo()}.
     */
    public static void checkFile() {
        prepareNewVideo();
    }

    /**
     * Picks the unit by range and prints two decimals. For example 512 gives "512B", 1536 gives
     * 1536/1024 = 1.5, shown as "1.50KB", and 3 * 1024^2 gives "3.00MB". Negative sizes fall into
     * the first branch, e.g. -5 gives "-5B"; sizes of 1024^5 and above match no branch and give
     * "".
     */
    public static String formatFileSize(long size) {
        String result = "";
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            result = String.valueOf(size) + "B";
        } else if (size >= 1024 && size < Math.pow(1024, 2)) {
            result = df.format((float) size / 1024) + "KB";
        } else if (size >= Math.pow(1024, 2) && size < Math.pow(1024, 3)) {
            result = df.format(size / Math.pow(1024, 2)) + "MB";
        } else if (size >= Math.pow(1024, 3) && size < Math.pow(1024, 4)) {
            result = df.format(size / Math.pow(1024, 3)) + "GB";
        } else if (size >= Math.pow(1024, 4) && size < Math.pow(1024, 5)) {
            result = df.format(size / Math.pow(1024, 4)) + "TB";
        }
        return result;
    }

    //从assets里复制文件到指定文件
    public static boolean copyAssetToFile(Context context, String fileName, File f) {
        // Returns true only when the whole asset was read, written and flushed. Any failure, such
        // as a missing asset name or an unwritable target, is printed and gives false. Bytes
        // already written stay in f, because this method never deletes it.
        boolean isCopySuccess = false;
        InputStream inputStream = null;
        FileOutputStream out = null;
        try {
            //打开指定asset目录下的文件，本地资源文件就用inputStream读取就行了
            inputStream = context.getResources().getAssets().open(fileName);
            out = new FileOutputStream(f);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only the count actually read is written, so the
            // last short chunk is not padded with stale buffer bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            isCopySuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isCopySuccess;
    }

    /**
     * Copies the bundled icon into the share icon folder on the first call only; later calls find
     * the file and return the path at once. If the copy fails, it returns null. If createNewFile
     * throws, the exception is printed and the path is still returned.
     */
    public static String getLswShareIconPath(Context context) {
        String path = FilePaths.getShareIconDir()
                + File.separator
                + "lsw_share_icon.png";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
                if (!copyAssetToFile(context, "lsw_share_icon.png", file)) {
                    // The empty file created above must go; otherwise exists() would be true on
                    // the next call and the copy would never be retried.
                    file.delete();
                    path = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Same lazy copy as getLswShareIconPath, for word_share_icon.png; getShareImagePath returns
     * this path too.
     */
    public static String getWordShareIconPath(Context context) {
        String path = FilePaths.getShareIconDir()
                + File.separator
                + "word_share_icon.png";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
                if (!copyAssetToFile(context, "word_share_icon.png", file)) {
                    file.delete();
                    path = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    //把newVideo.zip从assets复制出来并解压
    public static void prepareNewVideo() {
        String path = FilePaths.getDataDir() + File.separator + "newVideo.zip";
        File fil = new File(path);
        /**
         * 避免重复复制
         */
        File f = new File(FilePaths.getDataDir() + File.separator + "newVideo"
                + File.separator + "newVideo.html");
        // newVideo/newVideo.html serves as a marker. While it exists, nothing is copied or
        // unzipped; otherwise the zip is copied into the data folder and extracted there.
        if (!f.exists()) {
            copyAssetToFile(EApplication.getInstance(), "newVideo.zip", fil);
            ZipHelper.getInstance().unzip(path, FilePaths.getDataDir());
        }
    }

    //递归删除文件夹内的所有文件
    public static boolean deleteRecursive(File fileOrDirectory) {
        // Works depth first, deleting children before their folder, because File.delete cannot
        // remove a folder that is not empty. It stops at the first child that fails and returns
        // false, leaving the rest in place. A plain file goes straight to delete(), which returns
        // false when the path does not exist.
        boolean result = true;
        if (fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
        result = fileOrDirectory.delete();
        return result;
    }

    /**
     * Same lazy copy-or-null pattern, for onlineanswer_share_icon.png.
     */
    public static String getOnlineAnswerShareIconPath(Context context) {
        String path = FilePaths.getShareIconDir()
                + File.separator
                + "onlineanswer_share_icon.png";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
                if (!copyAssetToFile(context, "onlineanswer_share_icon.png",
                        file)) {
                    file.delete();
                    path = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Same lazy copy-or-null pattern, for rank_share_icon.png.
     */
    public static String getRankShareIconPath(Context context) {
        String path = FilePaths.getShareIconDir()
                + File.separator
                + "rank_share_icon.png";
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
                if (!copyAssetToFile(context,
                        "rank_share_icon.png", file)) {
                    file.delete();
                    path = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    //压缩给定路径的图片
    public static String saveCompressedImage(String srcPath, String fileName, int quality) throws FileNotFoundException {
        Bitmap bitmap = decodeSampledBitmap(srcPath);
        if (bitmap == null) {
            throw new FileNotFoundException(srcPath);
        }
        // Bitmap.compress writes no EXIF data, so the orientation has to be baked into the pixels
        // here, or the saved JPEG would show sideways.
        int degree = readExifRotation(srcPath);
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }
        File outputFile = new File(fileName);
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outputFile.getPath();
    }

    public static Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the second
        // pass decodes for real, reduced to roughly fit 700x1000. The result is null if the file
        // cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, 700, 1000);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int inSampleSize = 1;

        int height = options.outHeight;
        int width = options.outWidth;

        // The smaller of the two rounded ratios is kept, so the image is not shrunk below the
        // bounds on both sides. For example, 3000x4000 gives round(4.29) = 4 and round(4.0) = 4,
        // so 4 (750x1000); 1400x1100 gives min(2, 1) = 1, so no reduction. The decoder rounds
        // non-powers of two down, so 3 acts as 2. When bounds were not read, outWidth and
        // outHeight are -1 and this gives 1.
        if (height > maxHeight || width > maxWidth) {
            int heightRatio = Math.round((float) height / (float) maxHeight);
            int widthRatio = Math.round((float) width / (float) maxWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees, with a missing tag read as normal.
     * Mirrored or transposed orientations and unreadable files all give 0.
     */
    public static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns a new filtered bitmap rotated through a Matrix, with width and height swapped for 90
     * or 270, and leaves the input bitmap as it is. A null input is returned unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Bitmap rotateBitmap = bitmap;
        if (rotateBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            rotateBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);
        }

        return rotateBitmap;
    }
}
