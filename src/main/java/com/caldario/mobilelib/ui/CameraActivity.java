/*
 * Full-screen camera that takes a photo through the shared CameraHelper, rotates it upright, saves
 * it in the app photo directory and finishes with its path in the result extra "PAHT_FLAG_PATH".
 * It fills BaseActivity's hooks to look up views, wire clicks and the capture callback, and
 * restore settings, while onResume and onPause start and stop the preview. The flash mode is an
 * int kept in view tags and in the shared setting "FLASHLIGHT_MODE", and a sliding panel offers
 * the two modes other than the current one. The active camera is a Boolean tag on
 * selectCameraView, read by isFrontCamera both when rotating a photo and when switching cameras. A
 * thumbnail of the newest gallery image is loaded on a background thread.
 */
package com.caldario.mobilelib.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.ImageUtils;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.widget.CameraHelper;
import com.caldario.mobilelib.widget.ToucheFocusCameraPreview;

public class CameraActivity extends BaseActivity implements View.OnClickListener {
    private Button cancelButton;
    private ImageView takePhotoView;
    private ImageView cameraSourceView;
    private ToucheFocusCameraPreview cameraPreview;
    private CameraHelper cameraHelper;
    private TextView flashlightButton;
    private View flashlightPanel;
    private TextView flashlightOption1View;
    private TextView flashlightOption2View;
    private TextView cameraTitleView;
    private ImageView selectCameraView;

    private Animation enterAnimation;
    private Animation exitAnimation;

    private int flashMode = -1;
    /**
     * Flash mode codes stored in view tags and in the shared "FLASHLIGHT_MODE" setting; being
     * final ints set from constants, they are compile-time constants, which lets setFlashlightMode
     * use them as switch case labels.
     */
    private final int modeNone = 0;
    private final int modeAuto = 1;
    private final int modeOn = 2;
    private final int modeOff = 3;

    @Override
    protected void preCreate() {

    }

    @Override
    public int setView() {
        return ResourceIds.LayoutRes.camera;
    }

    @Override
    public void findViews() {
        // The helper is a shared instance, so the callback set in initEvent and the flash and
        // camera calls made through getInstance() elsewhere all act on this same object.
        cameraHelper = CameraHelper.getInstance();
        cameraSourceView = (ImageView) findViewById(ResourceIds.IdRes.camera_source);
        takePhotoView = (ImageView) findViewById(ResourceIds.IdRes.camera_take_photo);
        cameraPreview = (ToucheFocusCameraPreview) findViewById(ResourceIds.IdRes.camera_camera);
        cancelButton = (Button) findViewById(ResourceIds.IdRes.camera_cancel);
        flashlightButton = (TextView) findViewById(ResourceIds.IdRes.flashlight);
        flashlightPanel = findViewById(ResourceIds.IdRes.flashlightContainer);
        flashlightOption1View = (TextView) findViewById(ResourceIds.IdRes.flashlightTyp1);
        flashlightOption2View = (TextView) findViewById(ResourceIds.IdRes.flashlightTyp2);
        cameraTitleView = (TextView) findViewById(ResourceIds.IdRes.cameraTitle);
        selectCameraView = (ImageView) findViewById(ResourceIds.IdRes.selectCamera);
    }

    @Override
    public void initEvent() {
        cameraSourceView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        flashlightOption1View.setOnClickListener(this);
        flashlightOption2View.setOnClickListener(this);
        selectCameraView.setOnClickListener(this);
        // Results of cameraHelper.takePicture() arrive here, and each path re-enables the shutter
        // that onClick disabled before the capture, except onPictureError when the activity is
        // already finishing.
        cameraHelper.setCallback(new CameraHelper.Callback() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {
                super.onPictureTaken(bitmap);
                if (null != bitmap) {
                    Matrix matrix = new Matrix();
                    // The back camera's frame is turned 90 degrees clockwise and the front
                    // camera's 90 degrees counter-clockwise, so width and height swap: a 640x480
                    // capture becomes a 480x640 bitmap.
                    matrix.setRotate(isFrontCamera() ? -90 : 90);
                    Bitmap newMap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The original is recycled once the rotated copy exists, and the rotated copy
                    // once it is written, so only the saved file's path leaves this method.
                    bitmap.recycle();
                    String path = ImageUtils.saveBitmapCamera(newMap,
                            AppConfig.getPhotoDir());
                    newMap.recycle();
                    finishWithPhoto(path);
                } else {
                    // A null bitmap is treated as a missing camera permission; confirming the
                    // dialog finishes with RESULT_OK and a null path rather than a plain finish.
                    CWLog.e("camera", "takepicture failed");
                    AppConfig.showConfirmDialog(CameraActivity.this,
                            ResourceIds.StringRes.tips,
                            ResourceIds.StringRes.no_camera_permission,
                            ResourceIds.StringRes.confirm_finish,
                            new AppConfig.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    finishWithPhoto(null);
                                }
                            });
                }
                takePhotoView.setEnabled(true);
            }

            @Override
            public void onPictureError() {
                // No dialog is shown on a closing window; unlike the null-bitmap case, confirming
                // here finishes without setting any result.
                if (!isFinishing()) {
                    AppConfig.showConfirmDialog(CameraActivity.this,
                            ResourceIds.StringRes.tips,
                            ResourceIds.StringRes.no_camera_permission,
                            ResourceIds.StringRes.confirm_finish,
                            new AppConfig.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });

                    takePhotoView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void init() {
        hideTitleBar();
        loadLastPhotoThumbnail();
        // Restores the last chosen flash mode, defaulting to auto on first use; needAnimation is
        // false because the panel is not open yet.
        setFlashlightMode(CWSys.getSharedInt("FLASHLIGHT_MODE", modeAuto), false);
        // The switch-camera button is hidden on devices with a single camera, so the selectCamera
        // branch of onClick is only reachable when there are at least two.
        if (!CameraHelper.getInstance().hasMultipleCameras()) {
            selectCameraView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * The enter animation is loaded on first use and reused; any running animation is cleared
     * before the panel is made visible and the slide-in starts.
     */
    private void showFlashlightPanel() {
        if (null == enterAnimation) {
            enterAnimation = AnimationUtils.loadAnimation(this,
                    ResourceIds.AnimRes.bottom_enter);
        }

        flashlightPanel.clearAnimation();
        flashlightPanel.setVisibility(View.VISIBLE);
        flashlightPanel.startAnimation(enterAnimation);
    }

    /**
     * The exit animation is loaded once with a listener that hides the panel when it ends; the
     * panel is kept VISIBLE while it slides out because a GONE view would not draw the animation.
     */
    private void hideFlashlightPanel() {
        if (null == exitAnimation) {
            exitAnimation = AnimationUtils.loadAnimation(this,
                    ResourceIds.AnimRes.bottom_exit);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    flashlightPanel.clearAnimation();
                    flashlightPanel.setVisibility(View.GONE);
                }
            });
        }
        flashlightPanel.clearAnimation();
        flashlightPanel.setVisibility(View.VISIBLE);
        flashlightPanel.startAnimation(exitAnimation);
    }

    /**
     * Disables the preview widget first, then stops preview in the helper and in the widget;
     * called from onPause so preview stops whenever the screen leaves the foreground.
     */
    private void stopCamera() {
        cameraPreview.getCameraPreview().setPreviewEnabled(false);
        cameraHelper.stopPreview();
        cameraPreview.stopPreview();

    }

    /**
     * Mirror of stopCamera; bindActivity runs on every resume so the helper is attached to this
     * activity again before the preview restarts.
     */
    private void startCamera() {
        cameraPreview.getCameraPreview().setPreviewEnabled(true);

        cameraHelper.bindActivity(this);
        cameraPreview.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    /**
     * Reads a mode code from a view's tag through its string form; a null tag (getTag().toString()
     * throws) or a non-numeric one falls back to modeAuto. For example an Integer tag 3 gives "3"
     * and thus modeOff.
     */
    private int getFlashlightMode(View view) {
        int flashlightMode = modeAuto;
        try {
            flashlightMode = Integer.parseInt(view.getTag().toString());
        } catch (Exception e) {
        }
        return flashlightMode;
    }

    /**
     * <p>
     * 设置闪光灯模式
     * 
     * @param flashMode
     * @param needAnimation
     */
    private void setFlashlightMode(int flashMode, boolean needAnimation) {
        // Codes with no case, such as modeNone or an unexpected saved value, change neither the
        // label nor the camera but are still stored in the tag and the shared setting below.
        switch (flashMode) {
            case modeAuto:
                flashlightButton.setText(ResourceIds.StringRes.flashlight_auto);
                CameraHelper.getInstance().setFlashMode(Parameters.FLASH_MODE_AUTO);
                break;

            case modeOn:
                flashlightButton.setText(ResourceIds.StringRes.flashlight_open);
                CameraHelper.getInstance().setFlashMode(Parameters.FLASH_MODE_ON);
                break;

            case modeOff:
                flashlightButton.setText(ResourceIds.StringRes.flashlight_close);
                CameraHelper.getInstance().setFlashMode(Parameters.FLASH_MODE_OFF);
                break;

            default:
                break;
        }

        // getFlashlightMode reads this tag when the panel opens, so it has to be set on every mode
        // change, including the one made from init.
        flashlightButton.setTag(flashMode);
        CWSys.setSharedInt("FLASHLIGHT_MODE", flashMode);
        if (needAnimation) {
            // Only a pick from the panel passes true, closing it; the title is shown again because
            // opening the panel hid it.
            hideFlashlightPanel();
        }
        cameraTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * <p>
     * 当前摄像头是否为前置摄像头
     * 
     * @return
     */
    private boolean isFrontCamera() {
        // The tag is a Boolean set by the camera switch in onClick; with no tag yet the back
        // camera is assumed, so the first switch goes to the front camera.
        return (null != selectCameraView.getTag()) ? Boolean.parseBoolean(selectCameraView
                .getTag().toString()) : false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResourceIds.IdRes.camera_source) {

        } else if (id == ResourceIds.IdRes.camera_take_photo) {
            // The shutter stays disabled until one of the capture callbacks re-enables it, so
            // repeated taps cannot start a second capture while one is pending.
            takePhotoView.setEnabled(false);
            cameraHelper.takePicture();
        } else if (id == ResourceIds.IdRes.camera_cancel) {
            finish();
        } else if (id == ResourceIds.IdRes.selectCamera) {
            boolean isFrontCamera = isFrontCamera();
            // The current camera is released before the other is bound, and the tag is flipped
            // only after bindActivity returns without throwing; any exception from the check or
            // the bind shows the permission dialog whose confirm closes the screen.
            CameraHelper.getInstance().releaseCamera();

            if (isFrontCamera) {
                try {
                    if (CameraHelper.getInstance().hasBackCamera()) {
                        CameraHelper.getInstance().bindActivity(this);
                        selectCameraView.setTag(false);
                    }
                } catch (Exception e) {
                    AppConfig.showConfirmDialog(this, ResourceIds.StringRes.tips,
                            ResourceIds.StringRes.no_camera_permission,
                            ResourceIds.StringRes.confirm_finish, new AppConfig.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                }

            } else {
                try {
                    if (CameraHelper.getInstance().hasFrontCamera()) {
                        CameraHelper.getInstance().bindActivity(this);
                        selectCameraView.setTag(true);
                    }
                } catch (Exception e) {
                    AppConfig.showConfirmDialog(this, ResourceIds.StringRes.tips,
                            ResourceIds.StringRes.no_camera_permission,
                            ResourceIds.StringRes.confirm_finish, new AppConfig.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                }

            }
        } else if (id == ResourceIds.IdRes.flashlight) {
            // The same button toggles the panel: when it is open it is closed and the title is
            // restored, otherwise the title is hidden and the panel is filled and shown.
            if (flashlightPanel.getVisibility() == View.VISIBLE) {
                hideFlashlightPanel();
                cameraTitleView.setVisibility(View.VISIBLE);
            } else {
                cameraTitleView.setVisibility(View.GONE);
                // The two option rows always show the two modes other than the current one, e.g.
                // current auto offers on in row 1 and off in row 2; any value other than auto or
                // off is handled as on.
                int flashMode = getFlashlightMode(flashlightButton);
                if (flashMode == modeAuto) {
                    flashlightOption1View.setText(ResourceIds.StringRes.flashlight_open);
                    flashlightOption1View.setTag(modeOn);
                    flashlightOption2View.setText(ResourceIds.StringRes.flashlight_close);
                    flashlightOption2View.setTag(modeOff);
                } else if (flashMode == modeOff) {
                    flashlightOption1View.setText(ResourceIds.StringRes.flashlight_auto);
                    flashlightOption1View.setTag(modeAuto);
                    flashlightOption2View.setText(ResourceIds.StringRes.flashlight_open);
                    flashlightOption2View.setTag(modeOn);
                } else {
                    flashlightOption1View.setText(ResourceIds.StringRes.flashlight_auto);
                    flashlightOption1View.setTag(modeAuto);
                    flashlightOption2View.setText(ResourceIds.StringRes.flashlight_close);
                    flashlightOption2View.setTag(modeOff);
                }
                showFlashlightPanel();
            }
        } else if (id == ResourceIds.IdRes.flashlightTyp1) {
            // Each option's tag holds the mode code written when the panel was opened.
            setFlashlightMode(getFlashlightMode(flashlightOption1View), true);
        } else if (id == ResourceIds.IdRes.flashlightTyp2) {
            setFlashlightMode(getFlashlightMode(flashlightOption2View), true);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Handles a picked image returned for request code 0; its content URI is resolved to a
            // file path through the MediaStore DATA column, falling back to the URI's own path
            // when no row comes back, and any failure such as null data is only printed.
            if (requestCode == 0 && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                String imgPath = null;
                Cursor cursor = getContentResolver().query(uri, new String[] {
                        Images.ImageColumns.DATA
                }, null, null, null);
                if (null != cursor && cursor.moveToNext()) {
                    imgPath = cursor.getString(0);
                    cursor.close();
                } else {
                    if (null != cursor) {
                        cursor.close();
                    }
                    imgPath = uri.getPath();
                }
                finishWithPhoto(imgPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 关闭并返回照片地址
     * 
     * @param path
     */
    private void finishWithPhoto(String path) {
        // P1PActivity reads this same "PAHT_FLAG_PATH" key in its onActivityResult; the path may
        // be null after a failed capture.
        Intent data = new Intent();
        data.putExtra("PAHT_FLAG_PATH", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * <p>
     * 载入相册中最近一张照片的缩略图
     * 
     */
    private void loadLastPhotoThumbnail() {
        if (cameraSourceView.getDrawable() == null) {// 如果背景图为空，则启用线程读取最近的图片
            // The gallery query runs through executeDBThread (second argument 5), and the bitmap
            // is handed back with runOnUiThread because the ImageView may only be changed on the
            // UI thread.
            executeDBThread(new Runnable() {

                @Override
                public void run() {
                    // Queries all external images newest first by datetaken and decodes only the
                    // first row's file.
                    Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                            null, null, null, "datetaken desc");
                    if (cursor != null) {
                        cursor.moveToFirst();
                        if (cursor.getCount() > 0) {
                            final String path = cursor.getString(cursor
                                    .getColumnIndex(Images.Media.DATA));
                            cursor.close();
                            // The decode size is the view's width, or 50 when the view has not
                            // been laid out yet and still reports 0.
                            final Bitmap thumbnail = ImageUtils.getImage(path,
                                    cameraSourceView.getWidth() == 0 ? 50 : cameraSourceView
                                            .getWidth());
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cameraSourceView.setImageBitmap(thumbnail);
                                }
                            });
                        } else {
                            cursor.close();
                        }
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            }, 5);
        }
    }
}
