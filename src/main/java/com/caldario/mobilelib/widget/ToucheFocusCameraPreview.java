/*
 * Shows a camera preview that fills a frame layout, and calls CameraHelper's autoFocus each time a
 * touch on it is lifted. The inner surface view passes its holder to CameraHelper.startPreview
 * only when the page has enabled preview and the surface exists. The owner therefore calls
 * setPreviewEnabled(true) before startPreview or before the surface appears, and whichever of
 * startPreview or a surface callback comes last starts the preview. Stopping, or losing the
 * surface, calls CameraHelper.detachPreview.
 */
package com.caldario.mobilelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 相机预览控件: 内含预览画面, 点击画面对焦。
 */
public class ToucheFocusCameraPreview extends FrameLayout {

    private CameraPreview cameraPreview;

    public ToucheFocusCameraPreview(Context context) {
        super(context);
        init(context);
    }

    public ToucheFocusCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToucheFocusCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        cameraPreview = new CameraPreview(context);
        addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    /**
     * 画面已就绪时开始预览, 否则在画面创建后开始
     */
    public void startPreview() {
        cameraPreview.start();
    }

    public void stopPreview() {
        cameraPreview.stop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            CameraHelper.getInstance().autoFocus();
        }
        // Returning true for every event, including the down, keeps the rest of the gesture coming
        // to this view, so the lift reaches the check above.
        return true;
    }

    /**
     * 预览画面
     */
    public static class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        /**
         * False until setPreviewEnabled(true), and setting it does not start the preview by
         * itself.
         */
        private boolean previewEnabled;

        private boolean surfaceReady;

        public CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * 是否允许预览(页面在前台时)
         */
        public void setPreviewEnabled(boolean enabled) {
            this.previewEnabled = enabled;
        }

        void start() {
            if (previewEnabled && surfaceReady) {
                CameraHelper.getInstance().startPreview(getHolder());
            }
        }

        void stop() {
            CameraHelper.getInstance().detachPreview();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            start();
        }

        /**
         * The surface calls this again after each size or format change, so start can run more
         * than once for one surface.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceReady = true;
            start();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            CameraHelper.getInstance().detachPreview();
        }
    }
}
