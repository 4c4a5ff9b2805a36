/*
 * Keeps one shared android.hardware.Camera session that a page opens with bindActivity, shows on a
 * SurfaceHolder with startPreview, and closes with stopPreview or releaseCamera. The singleton's
 * fields carry the shared state. camera and previewing track the open device, holder lets
 * bindActivity start preview when the surface was ready first, facing picks the side to open next,
 * and taking blocks overlapping shots. The public methods that touch the session are synchronized
 * on the instance, and the picture callback takes that lock again to clear its flags. Photos reach
 * a settable Callback as decoded bitmaps.
 */
package com.caldario.mobilelib.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.caldario.libs.utils.CWLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 相机的打开、预览、闪光灯与拍照。拍照页与预览控件共用这一个实例。
 * <p>
 * 切换摄像头: releaseCamera() 释放当前摄像头并把下次打开的换成另一面, 再 bindActivity() 打开它。
 * stopPreview() 停止预览并释放相机(离开页面时), 下次 bindActivity() 仍打开同一面。
 */
public class CameraHelper {

    private static final String TAG = "CameraHelper";

    /**
     * Created lazily by getInstance; because that method is synchronized, concurrent first calls
     * get the same object.
     */
    private static CameraHelper instance;

    /**
     * 拍照结果回调
     */
    public static class Callback {
        /**
         * @param bitmap 照片, 拍摄或解码失败时为 null
         */
        public void onPictureTaken(Bitmap bitmap) {
        }

        /**
         * 无法拍照(没有相机或没有权限)
         */
        public void onPictureError() {
        }
    }

    private Camera camera;

    /**
     * Side that bindActivity opens next. releaseCamera flips it, and binding a different page
     * resets it to back.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Last surface passed to startPreview. It is kept even when no camera is open, so a later
     * bindActivity can start preview on it; detachPreview clears it.
     */
    private SurfaceHolder holder;

    /**
     * True only after startPreview succeeded. It is reset when the camera is closed, the surface
     * is detached or a picture is taken, and it guards the stopPreview and autoFocus calls.
     */
    private boolean previewing;

    /**
     * Requested flash mode, applied again each time bindActivity opens a camera.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;

    private Callback callback;

    /**
     * Set while a capture is pending, so repeated taps do not start a second one.
     */
    private boolean taking;

    /**
     * Held weakly so the singleton does not keep a finished page reachable; it is compared by
     * identity to detect a new page.
     */
    private WeakReference<Activity> boundActivity;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    private CameraHelper() {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean hasBackCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
    }

    public boolean hasFrontCamera() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    /**
     * Returns the first camera id whose facing matches, or -1 when none does. On a device with
     * only a front camera, findCamera(BACK) is -1.
     */
    private static int findCamera(int wantedFacing) {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wantedFacing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 为页面打开相机(已打开则沿用), 预览画面已就绪时开始预览
     *
     * @throws RuntimeException 相机无法打开(被占用或没有权限)
     */
    public synchronized void bindActivity(Activity activity) {
        // A new page starts with the back camera, as the page assumes until it switches.
        if (boundActivity == null || boundActivity.get() != activity) {
            boundActivity = new WeakReference<Activity>(activity);
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        if (camera == null) {
            // When no camera faces the wanted side, Camera.open() falls back to the default back
            // camera. It returns null if there is none, and that null becomes the exception below.
            int id = findCamera(facing);
            camera = id >= 0 ? Camera.open(id) : Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            // id can be -1 here, and then getDisplayOrientation assumes a sensor angle of 90.
            camera.setDisplayOrientation(getDisplayOrientation(activity, id));
            applyFlashMode();
        }
        // Covers the case where the surface was created before the camera was opened.
        if (holder != null) {
            startPreview(holder);
        }
    }

    /**
     * Combines the screen rotation with the sensor mount angle. Back camera: (orientation -
     * degrees + 360) % 360, so sensor 90 with the screen at 90 gives 0. Front camera: the two
     * angles are added and then negated to undo the mirror, so sensor 270 with rotation 0 gives
     * (360 - 270) % 360 = 90.
     */
    private int getDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        if (activity != null && activity.getWindowManager() != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        int orientation = 90;
        if (cameraId >= 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            orientation = info.orientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return (360 - (orientation + degrees) % 360) % 360;
            }
        }
        return (orientation - degrees + 360) % 360;
    }

    /**
     * 在预览画面上开始预览
     */
    public synchronized void startPreview(SurfaceHolder holder) {
        this.holder = holder;
        if (camera == null || holder == null) {
            return;
        }
        // A running preview is stopped first so the new holder replaces the old one. On failure
        // previewing stays false and the error is only logged.
        try {
            if (previewing) {
                camera.stopPreview();
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            CWLog.e(TAG, "start preview failed: " + e);
            previewing = false;
        }
    }

    /**
     * 停止预览并释放相机, 摄像头朝向保持不变
     */
    public synchronized void stopPreview() {
        closeCamera();
    }

    /**
     * 释放相机, 下次 bindActivity 打开另一面的摄像头
     */
    public synchronized void releaseCamera() {
        closeCamera();
        // Toggles between back and front, so two calls return to the original side.
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * 预览画面已销毁
     */
    public synchronized void detachPreview() {
        // Stops preview but leaves the camera open. Clearing holder keeps bindActivity from using
        // the destroyed surface.
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        previewing = false;
        holder = null;
    }

    /**
     * The flags and the reference are cleared even when release throws, so the next bindActivity
     * opens a fresh camera.
     */
    private void closeCamera() {
        if (camera != null) {
            try {
                if (previewing) {
                    camera.stopPreview();
                }
                camera.release();
            } catch (Exception e) {
                CWLog.e(TAG, "release failed: " + e);
            }
        }
        camera = null;
        previewing = false;
        taking = false;
    }

    /**
     * 闪光灯模式(Camera.Parameters.FLASH_MODE_*), 相机不支持时忽略
     */
    public synchronized void setFlashMode(String mode) {
        flashMode = mode;
        applyFlashMode();
    }

    private void applyFlashMode() {
        // With no open camera the mode is only stored, and it is applied on the next open.
        if (camera == null || flashMode == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> supported = params.getSupportedFlashModes();
            // getSupportedFlashModes returns null on cameras without a flash. Modes that are not
            // listed are skipped silently.
            if (supported != null && supported.contains(flashMode)) {
                params.setFlashMode(flashMode);
                camera.setParameters(params);
            }
        } catch (Exception e) {
            CWLog.e(TAG, "set flash mode failed: " + e);
        }
    }

    /**
     * 对焦, 完成后不做其它动作
     */
    public synchronized void autoFocus() {
        // Focus is requested only while preview runs, and the result is ignored.
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera c) {
                    }
                });
            } catch (Exception e) {
                CWLog.e(TAG, "auto focus failed: " + e);
            }
        }
    }

    /**
     * 拍照, 结果(JPEG 解码成的位图)回调 Callback.onPictureTaken; 相机不可用时回调 onPictureError
     */
    public synchronized void takePicture() {
        // With no open camera the caller gets onPictureError at once.
        if (camera == null) {
            if (callback != null) {
                callback.onPictureError();
            }
            return;
        }
        // A second call while a capture is pending returns without any callback.
        if (taking) {
            return;
        }
        taking = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    // Empty data, a null result from BitmapFactory and running out of memory all
                    // reach the callback as a null bitmap.
                    Bitmap bitmap = null;
                    if (data != null && data.length > 0) {
                        try {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        } catch (OutOfMemoryError e) {
                            bitmap = null;
                        }
                    }
                    // This callback runs outside takePicture's lock, so it takes the lock again.
                    // previewing is cleared because the camera stops its preview after a capture,
                    // and startPreview must be called to resume.
                    synchronized (CameraHelper.this) {
                        taking = false;
                        previewing = false;
                    }
                    // Invoked without holding the lock, so the callback can call back into this
                    // helper.
                    if (callback != null) {
                        callback.onPictureTaken(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            // Releases the guard when takePicture throws, so a retry is possible.
            taking = false;
            CWLog.e(TAG, "take picture failed: " + e);
            if (callback != null) {
                callback.onPictureError();
            }
        }
    }
}
