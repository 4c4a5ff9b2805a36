/*
 * Answers the capture handler with exactly one message for each R.id.decode it receives. It sends
 * decode_failed when the frame is null, when decoding is switched off, when the mode is answer
 * card, or when ZXing finds nothing. Otherwise it sends decode_succeeded carrying the Result and a
 * thumbnail. R.id.quit stops this looper, which ends the decode thread's run method.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldario.epaper.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Runs on the decode thread: reads the framing rectangle of a preview frame with ZXing and tells
 * the capture handler decode_succeeded (obj the Result, data "barcode_bitmap") or decode_failed.
 */
final class DecodeHandler extends Handler {

    /**
     * Bundle key that CaptureActivityHandler also uses to read the thumbnail back.
     */
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivityHandler captureHandler;
    private final CameraManager cameraManager;
    /**
     * One reader serves every frame; the hints passed to the constructor are set on it once.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, CaptureActivityHandler captureHandler, CameraManager cameraManager,
                  Map<DecodeHintType, Object> hints) {
        super(looper);
        this.captureHandler = captureHandler;
        this.cameraManager = cameraManager;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            // Ends Looper.loop in DecodeThread.run, so the thread finishes; quitSynchronously
            // waits on that with join.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        // Answer cards are photographed, not decoded; a switched-off decoder passes frames on.
        if (data == null || !cameraManager.isDecodeEnabled()
                || cameraManager.getCaptureMode() == CameraManager.MODE_ANSWER_CARD) {
            // This reply is what makes the capture handler request the next frame, so frames that
            // are skipped still keep the loop alive.
            Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
            return;
        }
        Result rawResult = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
        try {
            rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // Nothing readable in this frame.
        } finally {
            // Runs after both success and failure, clearing the reader's state before the next
            // frame.
            reader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(captureHandler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail comes from the same luminance source that was decoded, sized by that
            // source's own thumbnail width and height.
            int[] pixels = source.renderThumbnail();
            Bitmap bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            bundle.putParcelable(BARCODE_BITMAP, bitmap);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(captureHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
