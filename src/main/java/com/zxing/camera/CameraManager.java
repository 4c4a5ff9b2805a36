package com.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera for the scanner: opens it on a preview surface, hands preview frames to the
 * decode thread, keeps the last frame for answer-card photos and works out the framing rectangle
 * that the viewfinder draws and the decoder reads.
 */
public final class CameraManager {

    /** 1: QR code, 2: answer card, 3: newspaper brand (QR codes of one publisher). */
    public static final int MODE_QR = 1;
    public static final int MODE_ANSWER_CARD = 2;
    public static final int MODE_BRAND = 3;

    /** Heights of the screen's top and bottom bars; the framing rectangle sits between them. */
    public static int topLayoutHeight;
    public static int bottomLayoutHeight;

    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private boolean previewing;
    private int captureMode = MODE_QR;
    private volatile boolean decodeEnabled = true;
    private volatile byte[] lastPreviewFrame;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static synchronized CameraManager getInstance(Application application) {
        if (instance == null) {
            instance = new CameraManager(application);
        }
        return instance;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
    }

    public boolean isDecodeEnabled() {
        return decodeEnabled;
    }

    /** Off: frames are still previewed and kept, but not decoded. */
    public void setDecodeEnabled(boolean enabled) {
        decodeEnabled = enabled;
    }

    /** The newest preview frame (the camera's preview format), or null before the first one. */
    public byte[] getLastPreviewFrame() {
        return lastPreviewFrame;
    }

    public Camera getCamera() {
        return camera;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    /**
     * Opens camera cameraId (0 = the first, normally the back camera) on the surface.
     * previewFormat 0 keeps the camera's default (NV21).
     */
    public synchronized void openDriver(SurfaceHolder holder, int cameraId, int previewFormat) throws IOException {
        if (camera == null) {
            camera = Camera.open(cameraId);
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        if (previewFormat != 0) {
            parameters.setPreviewFormat(previewFormat);
        }
        Camera.Size best = null;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                if (best == null || s.width * s.height > best.width * best.height) {
                    best = s;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // Some cameras refuse a size they list; the default stays.
        }
        camera.setDisplayOrientation(90);
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = size == null ? null : new Point(size.width, size.height);
        startPreview();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
        lastPreviewFrame = null;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
        autoFocusHandler = null;
    }

    /**
     * Keeps every preview frame as the last frame, and sends the next one to handler as message
     * what (arg1 width, arg2 height, obj the bytes).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    lastPreviewFrame = data;
                    Handler h;
                    int msg;
                    synchronized (CameraManager.this) {
                        h = previewHandler;
                        msg = previewMessage;
                        previewHandler = null;
                    }
                    if (h != null && previewSize != null) {
                        h.obtainMessage(msg, previewSize.x, previewSize.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    /** Focuses once and then sends handler message what. */
    public synchronized void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = what;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        Handler h = autoFocusHandler;
                        if (h != null) {
                            h.sendEmptyMessageDelayed(autoFocusMessage, 1500L);
                            autoFocusHandler = null;
                        }
                    }
                });
            } catch (RuntimeException e) {
                autoFocusHandler = null;
            }
        }
    }

    /**
     * The part of the screen to aim at: a centred square (QR) or a tall portrait rectangle (answer
     * card) between the top and bottom bars. For example a 1080 x 1920 screen with no bars gives a
     * 675 px square for QR codes.
     */
    public Rect getFramingRect() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels - topLayoutHeight - bottomLayoutHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int frameW;
        int frameH;
        if (captureMode == MODE_ANSWER_CARD) {
            frameW = width * 9 / 10;
            frameH = Math.min(height * 9 / 10, frameW * 4 / 3);
        } else {
            frameW = frameH = Math.min(width, height) * 5 / 8;
        }
        int left = (width - frameW) / 2;
        int top = topLayoutHeight + (height - frameH) / 2;
        return new Rect(left, top, left + frameW, top + frameH);
    }

    /**
     * The framing rectangle in preview-frame coordinates. The preview is landscape and shown
     * turned by 90 degrees, so screen x maps to frame y.
     */
    public Rect getFramingRectInPreview() {
        Rect rect = getFramingRect();
        if (rect == null || previewSize == null) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        Rect r = new Rect();
        r.left = rect.top * previewSize.x / screenH;
        r.right = rect.bottom * previewSize.x / screenH;
        r.top = (screenW - rect.right) * previewSize.y / screenW;
        r.bottom = (screenW - rect.left) * previewSize.y / screenW;
        r.intersect(0, 0, previewSize.x, previewSize.y);
        return r;
    }

    /** The framing rectangle's part of a preview frame, as ZXing luminance data. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null || rect.isEmpty()) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
