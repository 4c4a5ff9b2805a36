package com.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Turns a captured JPEG frame into an upright bitmap.
 */
public final class ImageDecoder {

    private ImageDecoder() {
    }

    /**
     * Decodes the JPEG bytes and rotates the picture clockwise by degrees. Returns null when the
     * bytes are not a picture.
     */
    public static Bitmap decodeAndRotate(byte[] jpeg, int degrees) {
        if (jpeg == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
