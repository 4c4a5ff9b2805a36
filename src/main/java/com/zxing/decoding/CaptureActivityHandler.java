/*
 * Drives the scan loop on the main looper. Construction starts the decode thread and the preview.
 * After that, each decode_failed reply from the decode thread leads to a request for another frame
 * for it, and auto_focus messages keep asking for focus while the state is PREVIEW.
 * decode_succeeded pauses the loop in SUCCESS and hands the Result and thumbnail to the callback;
 * restart_preview starts the loop again. quitSynchronously sets DONE, and from then on
 * restartPreviewAndDecode does nothing.
 */
package com.zxing.decoding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldario.epaper.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.callback.CaptureCallback;
import com.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * The scanner's state machine on the screen's thread: keeps the preview and autofocus going,
 * passes frames to the decode thread and hands decoded results to the screen.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * PREVIEW keeps the focus requests repeating; SUCCESS leaves the loop paused after a decode;
     * DONE blocks restartPreviewAndDecode for good.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final Context context;
    private final CaptureCallback callback;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(Context context, Vector<BarcodeFormat> decodeFormats, String characterSet,
                                  CaptureCallback callback) {
        super(Looper.getMainLooper());
        this.context = context;
        this.callback = callback;
        // The context is cast to Activity here, so it must be one; its Application selects the
        // CameraManager instance.
        this.cameraManager = CameraManager.getInstance(((Activity) context).getApplication());
        decodeThread = new DecodeThread(this, cameraManager, decodeFormats, characterSet, callback);
        // The thread is started before any frame request because getHandler, called in
        // restartPreviewAndDecode, waits until run has created the decode handler.
        decodeThread.start();
        // Any state but DONE works here; restartPreviewAndDecode then moves it to PREVIEW.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == R.id.auto_focus) {
            // Focus again and again while previewing.
            if (state == State.PREVIEW) {
                cameraManager.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (what == R.id.decode_succeeded) {
            // Leaving PREVIEW stops the auto_focus repeat, and no frame is requested until
            // restart_preview arrives.
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            // Without a bundle, the callback gets the Result with a null thumbnail.
            Bitmap barcode = bundle == null ? null
                    : (Bitmap) bundle.getParcelable(DecodeHandler.BARCODE_BITMAP);
            callback.handleDecode((Result) message.obj, barcode);
        } else if (what == R.id.decode_failed) {
            // Try the next frame.
            state = State.PREVIEW;
            // DecodeHandler reads an R.id.decode message as frame bytes in obj, width in arg1 and
            // height in arg2.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        } else if (what == R.id.return_scan_result) {
            if (context instanceof Activity) {
                ((Activity) context).setResult(Activity.RESULT_OK, (Intent) message.obj);
                ((Activity) context).finish();
            }
        } else if (what == R.id.launch_product_query) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) message.obj));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
        }
    }

    /** Stops decoding and waits for the decode thread to end. */
    public void quitSynchronously() {
        // DONE is set first so that a restart_preview still in the queue cannot start the preview
        // again.
        state = State.DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms for the decode looper to quit; an interrupt is put back on the
            // thread instead of being lost.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops replies that are already queued, so the callback sees no decode result after
        // quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.restart_preview);
        removeMessages(R.id.auto_focus);
    }

    private void restartPreviewAndDecode() {
        if (state != State.DONE) {
            state = State.PREVIEW;
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
            callback.drawViewfinder();
        }
    }
}
