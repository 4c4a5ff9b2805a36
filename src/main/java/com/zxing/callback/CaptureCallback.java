package com.zxing.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.zxing.view.ViewfinderView;

/**
 * The screen that shows the camera preview: the decode loop draws on its viewfinder, posts to its
 * handler and hands it each decoded result.
 */
public interface CaptureCallback {
    ViewfinderView getViewfinderView();

    Handler getHandler();

    void drawViewfinder();

    void handleDecode(Result result, Bitmap barcode);
}
