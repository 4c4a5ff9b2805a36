/*
 * Tests the camera screen through Robolectric. A Camera shadow returns a real JPEG, so the saved
 * file's size and pixel positions show how the screen turns the picture. Each test opens the
 * screen the way a caller does, through ImageHelper.takePhotoForResult from a plain host activity.
 * It then clicks the shutter and reads the saved path from the result intent. Before every test
 * two cameras are registered, id 0 facing back and id 1 facing front, both with orientation 90.
 * The second test relies on the flash choice lasting from one screen to the next while the camera
 * choice goes back to id 0.
 */
package com.caldario.mobilelib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.TextView;

import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.utils.ImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.PhotoCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera hands back an empty JPEG; this one hands back a 640x480 picture, red in its top-left corner. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Flash mode read from the camera parameters at the moment of the shot. It is static so a
         * test can read it after the screen is destroyed, and it keeps the last shot's value until
         * the next takePicture.
         */
        static String flashUsed;

        /**
         * Builds a white 640x480 bitmap with a red block in the top-left corner and compresses it
         * at quality 95. It passes the bytes to the jpeg callback on the calling thread; the
         * shutter and raw callbacks are not called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            flashUsed = getParameters().getFlashMode();
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
            // The red block covers x and y from 0 to 59, so after any quarter turn it sits in
            // exactly one corner of the frame.
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 60; y++) {
                    picture.setPixel(x, y, Color.RED);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            // Because this call is synchronous, takePhoto can check isFinishing and the result
            // right after the click.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void twoCameras() {
        // Ids 0 and 1 give the camera switch a second camera to move to. Orientation 90 is what
        // makes the 640x480 shot come back 480 wide and 640 high.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Asks ImageHelper to start the camera from a fresh host with request code 1. It then builds
     * CameraActivity from the captured intent, so the screen sees the same extras a real caller's
     * launch carries.
     */
    private ActivityController<CameraActivity> open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageHelper.takePhotoForResult(host, -1, 1);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
    }

    /**
     * Clicks the shutter and checks the whole hand-back. The screen must finish with RESULT_OK,
     * and the path in the "PAHT_FLAG_PATH" extra must sit directly inside AppConfig.getPhotoDir().
     * The decoded file must be 480x640, a quarter turn of the 640x480 shot.
     */
    private static Bitmap takePhoto(CameraActivity camera) {
        camera.findViewById(ResourceIds.IdRes.camera_take_photo).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("PAHT_FLAG_PATH");
        assertEquals(new File(AppConfig.getPhotoDir()), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        return saved;
    }

    /**
     * A loose test, because JPEG shifts colours a little. White fails on green below 80, so only
     * the red block passes.
     */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 80;
    }

    @Test
    public void takenPhotoIsTurnedUprightSavedAndItsPathReturned() {
        ActivityController<CameraActivity> c = open();
        Bitmap saved = takePhoto(c.get());
        // The back camera turns it a quarter clockwise: the red corner goes to the top right.
        assertTrue(red(saved.getPixel(450, 20)));
        assertTrue(!red(saved.getPixel(20, 20)));
        // Runs the screen's teardown lifecycle so no activity is left open for the next test.
        c.pause().stop().destroy();
    }

    @Test
    public void chosenFlashModeIsRememberedAndTheFrontCameraTurnsTheOtherWay() {
        ActivityController<CameraActivity> first = open();
        // Opens the flash menu; flashlightTyp1 is the option whose text the next screen's
        // flashlight button shows.
        first.get().findViewById(ResourceIds.IdRes.flashlight).performClick();
        TextView on = (TextView) first.get().findViewById(ResourceIds.IdRes.flashlightTyp1);
        assertEquals("打开", on.getText().toString());
        on.performClick();
        // The first screen is destroyed, so the next one can only know the choice from something
        // that outlives the activity.
        first.pause().stop().destroy();

        ActivityController<CameraActivity> again = open();
        assertEquals("打开", ((TextView) again.get().findViewById(ResourceIds.IdRes.flashlight)).getText().toString());
        again.get().findViewById(ResourceIds.IdRes.selectCamera).performClick();
        Bitmap saved = takePhoto(again.get());
        // The chosen option reached the camera as Camera.Parameters.FLASH_MODE_ON when the picture
        // was taken.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, PhotoCamera.flashUsed);
        // The selectCamera click moved the screen to id 1, the front camera registered in
        // twoCameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera turns it a quarter anticlockwise: the red corner goes to the bottom left.
        assertTrue(red(saved.getPixel(20, 620)));
        again.pause().stop().destroy();
        // The next camera screen starts on the back camera again.
        open().pause().stop().destroy();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
