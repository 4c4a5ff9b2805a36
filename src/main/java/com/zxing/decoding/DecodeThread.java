/*
 * Hosts the decode looper. The constructor builds the ZXing hints: the formats, an optional
 * character set, and a callback that forwards candidate points to the viewfinder. run then creates
 * the DecodeHandler on this thread and opens a latch, so getHandler, called from other threads,
 * can return it. The thread must be started before getHandler is called, because await has no
 * timeout and would otherwise wait indefinitely.
 */
package com.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.zxing.callback.CaptureCallback;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the screen's thread never waits on ZXing.
 */
final class DecodeThread extends Thread {

    private final CaptureActivityHandler captureHandler;
    private final CameraManager cameraManager;
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    /**
     * Counted down once the handler is assigned; awaiting it also makes that assignment visible to
     * the waiting thread.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivityHandler captureHandler, CameraManager cameraManager,
                 Vector<BarcodeFormat> decodeFormats, String characterSet, final CaptureCallback callback) {
        super("scan-decode");
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        // A null or empty list falls back to DecodeFormats.defaults().
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = DecodeFormats.defaults();
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                // Runs on the decode thread while ZXing works; the viewfinder may be absent, hence
                // the null check, and addPossibleResultPoint posts its own redraw.
                if (callback.getViewfinderView() != null) {
                    callback.getViewfinderView().addPossibleResultPoint(point);
                }
            }
        });
    }

    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is built on it, and the latch must be
        // opened before loop(), which blocks until R.id.quit.
        Looper.prepare();
        handler = new DecodeHandler(Looper.myLooper(), captureHandler, cameraManager, hints);
        handlerReady.countDown();
        Looper.loop();
    }
}
