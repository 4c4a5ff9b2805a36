/*
 * Tests the photo-drawing screen end to end with a subclass of P1PActivity. The screen asks for a
 * photo from CameraActivity, reusing the Camera shadow from CameraActivityTest. The test returns
 * that result by hand and waits until the photo shows in the CWVideoPallete. It then draws a
 * stroke across it and reads back the file the screen names in its saved instance state. Last, it
 * checks that the title bar's back asks for a new photo and that the back key finishes the screen.
 */
package com.caldario.mobilelib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.libs.media.CWVideoPallete;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.utils.ImageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.PhotoCamera.class)
public class P1PActivityTest {

    /** The screen as a caller of the library writes it (README). */
    public static class DrawOnPhotoActivity extends P1PActivity {
        /**
         * This canMove override, which returns false for every event, is the only change the
         * subclass makes to P1PActivity.
         */
        @Override
        public boolean canMove(MotionEvent ev) {
            return false;
        }
    }

    /** The camera screen that P1PActivity starts half a second after it opens (or after back). */
    private static Intent cameraStarted(Activity screen) {
        // Moving the main looper's clock forward 500 ms runs the delayed start. With less time
        // nothing has been started, and reading requestCode from the null result throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 80;
    }

    private static void touch(CWVideoPallete pallete, int action, float x, float y) {
        // Builds an event with down time, event time and meta state all 0 and sends it straight to
        // the pallete, not through the activity.
        pallete.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cameraPhotoIsDrawnOnSavedWithTheStrokeAndTakenAgainOnBack() {
        // Only camera id 0 is registered. Its facing keeps the default back value, and orientation
        // 90 makes the saved shot upright at 480x640.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host starts the intent that ImageHelper.buildIntent builds. The test captures it so
        // the drawing screen gets the same extras.
        host.startActivity(ImageHelper.buildIntent(R.string.go_back, host, DrawOnPhotoActivity.class));
        ActivityController<DrawOnPhotoActivity> c =
                Robolectric.buildActivity(DrawOnPhotoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        DrawOnPhotoActivity screen = c.get();

        Intent request = cameraStarted(screen);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        camera.findViewById(ResourceIds.IdRes.camera_take_photo).performClick();
        // Passes the camera's result code and intent back to the drawing screen under the original
        // request.
        shadowOf(screen).receiveResult(request, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The upright 480x640 photo is fitted into the pallete, centred; its red corner is at the top right.
        final CWVideoPallete pallete = (CWVideoPallete) screen.findViewById(ResourceIds.IdRes.p1p_pallete);
        int w = pallete.getWidth();
        int h = pallete.getHeight();
        // Fit-inside scale. For example, a 480x800 pallete gives min(1.0, 1.25) = 1.0, leaving
        // (800 - 640) / 2 = 80 pixels above the photo. The red corner is then at (450, 110).
        float scale = Math.min(w / 480f, h / 640f);
        final int cornerX = (int) ((w - 480 * scale) / 2 + 450 * scale);
        final int cornerY = (int) ((h - 640 * scale) / 2 + 30 * scale);
        // Polls until the photo has been drawn. A check made at once could read the pallete before
        // the photo reaches it.
        TestBackend.waitFor(() -> red(pallete.getBitmap().getPixel(cornerX, cornerY)));
        // The centre of the photo is white, so a red centre in the saved file can only come from
        // the stroke.
        assertFalse(red(pallete.getBitmap().getPixel(w / 2, h / 2)));

        // A horizontal stroke along the middle, from a quarter to three quarters of the width. The
        // centre point lies on it; the point at a quarter of the height does not.
        touch(pallete, MotionEvent.ACTION_DOWN, w / 4f, h / 2f);
        touch(pallete, MotionEvent.ACTION_MOVE, w / 2f, h / 2f);
        touch(pallete, MotionEvent.ACTION_UP, w * 3 / 4f, h / 2f);

        Bundle state = new Bundle();
        // Saving state makes the screen write its drawing and put the file's path under
        // "LAST_SCREEN_PIC". The file's width equals the pallete's, so pallete coordinates hold in
        // it.
        c.saveInstanceState(state);
        Bitmap saved = BitmapFactory.decodeFile(state.getString("LAST_SCREEN_PIC"));
        assertEquals(w, saved.getWidth());
        assertTrue(red(saved.getPixel(cornerX, cornerY)));
        assertTrue(red(saved.getPixel(w / 2, h / 2)));
        assertFalse(red(saved.getPixel(w / 2, h / 4)));

        // The title bar's back takes the photo again; the back key closes the screen.
        View back = screen.findViewById(screen.getLeftId());
        assertTrue(back.isShown() && back.isEnabled());
        // The back view is pressed with a touch down then up at (1, 1) inside it, not with
        // performClick.
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // A second request with code 1 for CameraActivity must follow another 500 ms.
        cameraStarted(screen);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy();
    }
}
