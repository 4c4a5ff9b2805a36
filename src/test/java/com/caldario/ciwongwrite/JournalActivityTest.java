/*
 * Robolectric tests of the journal screen, run with native graphics so bitmaps hold real pixels.
 * Each test opens the screen with a PHOTOPATH extra pointing into a temporary folder. It then
 * draws by dispatching touch events to the palette's first child, presses toolbar views, and reads
 * the saved PNGs back. The last test instead parses a recorded track string directly and replays
 * it onto the static TrackMove canvas.
 */
package com.caldario.ciwongwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caldario.ciwongwrite.mode.PenSettings;
import com.caldario.ciwongwrite.mode.TrackEaser;
import com.caldario.ciwongwrite.mode.TrackMouse;
import com.caldario.ciwongwrite.mode.TrackMove;
import com.caldario.ciwongwrite.widget.CWPallete;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JournalActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The board is given an exact 300 x 300 measure and layout because the later pixel checks
     * assume those coordinates.
     */
    private JournalActivity open(File photo) {
        Intent intent = new Intent().putExtra("PHOTOPATH", photo.getPath());
        ActivityController<JournalActivity> c = Robolectric.buildActivity(JournalActivity.class, intent).setup().visible();
        View board = ((CWPallete) c.get().findViewById(AppResourceIds.Ids.pallete)).getChildAt(0);
        board.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 300, 300);
        return c.get();
    }

    /**
     * Sends one DOWN, ten evenly spaced MOVEs and one UP, each 1 ms apart; from (20,100) to
     * (200,100) the moves land at x = 38, 56, …, 200.
     */
    private static void stroke(JournalActivity a, float x0, float y0, float x1, float y1) {
        View board = ((CWPallete) a.findViewById(AppResourceIds.Ids.pallete)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            board.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void penStrokeIsSavedAsPngWithResultOk() {
        // The file does not exist yet, so the board starts empty.
        File photo = new File(tmp.getRoot(), "page.png");
        JournalActivity a = open(photo);
        stroke(a, 20, 100, 200, 100);
        a.findViewById(AppResourceIds.Ids.iv_save).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // (110,100) is the stroke's midpoint and must be black; (110,200) is 100 px away from it
        // and must stay white.
        assertEquals(Color.BLACK, saved.getPixel(110, 100));
        assertEquals(Color.WHITE, saved.getPixel(110, 200));
    }

    @Test
    public void existingPageIsLoadedAndTheEraserClearsIt() throws Exception {
        File photo = new File(tmp.getRoot(), "old.png");
        // A fully black 300 x 300 page is written first, so the test can check that it gets
        // loaded.
        Bitmap black = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JournalActivity a = open(photo);
        a.findViewById(AppResourceIds.Ids.rb_eraser).performClick();
        stroke(a, 20, 150, 280, 150);
        a.findViewById(AppResourceIds.Ids.iv_save).performClick();

        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The eraser must leave transparent pixels (alpha 0) along its path at y = 150, while y =
        // 50 keeps the loaded black.
        assertEquals(0, Color.alpha(saved.getPixel(150, 150)));
        assertEquals(Color.BLACK, saved.getPixel(150, 50));
    }

    @Test
    public void addPageSavesAndClearsButNeedsWritingFirst() {
        File photo = new File(tmp.getRoot(), "add.png");
        // lastImagePath is static, so it is reset to keep state from earlier tests out of this
        // one.
        JournalActivity.lastImagePath = "";
        JournalActivity a = open(photo);
        a.findViewById(AppResourceIds.Ids.iv_add_page).performClick();
        // Adding a page before any writing only shows the not_iswrite toast and writes no file.
        assertEquals(a.getString(AppResourceIds.Strings.not_iswrite), ShadowToast.getTextOfLatestToast());
        assertFalse(photo.exists());

        stroke(a, 20, 100, 200, 100);
        a.findViewById(AppResourceIds.Ids.iv_add_page).performClick();
        assertTrue(photo.exists());
        CWPallete palette = (CWPallete) a.findViewById(AppResourceIds.Ids.pallete);
        // After a real add, the file exists, the board is white again and no longer counts as
        // written, and the screen stays open.
        assertFalse(palette.hasMoved());
        assertEquals(Color.WHITE, palette.getBitmap().getPixel(110, 100));
        assertFalse(a.isFinishing());
    }

    @Test
    public void addedPageGoesToItsOwnFileAndKeepsTheFirst() {
        File photo = new File(tmp.getRoot(), "two.png");
        JournalActivity.lastImagePath = "";
        JournalActivity a = open(photo);
        stroke(a, 20, 100, 200, 100);
        a.findViewById(AppResourceIds.Ids.iv_add_page).performClick();
        // the cleared board takes the pen again on its next frame
        ((CWPallete) a.findViewById(AppResourceIds.Ids.pallete)).getChildAt(0).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        stroke(a, 20, 200, 200, 200);
        a.findViewById(AppResourceIds.Ids.iv_save).performClick();

        assertEquals(Color.BLACK, BitmapFactory.decodeFile(photo.getPath()).getPixel(110, 100));
        // The added page is saved beside the first as two_1.png and holds only the second stroke
        // at y = 200, while two.png keeps the first.
        Bitmap second = BitmapFactory.decodeFile(new File(tmp.getRoot(), "two_1.png").getPath());
        assertEquals(Color.BLACK, second.getPixel(110, 200));
        assertEquals(Color.WHITE, second.getPixel(110, 100));
    }

    @Test
    public void exitGivesNoResult() {
        JournalActivity a = open(new File(tmp.getRoot(), "none.png"));
        a.findViewById(AppResourceIds.Ids.iv_exit).performClick();
        assertTrue(a.isFinishing());
        // Exit must finish the screen with RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
        assertNull(Shadows.shadowOf(a).getResultIntent());
    }

    @Test
    public void recordedTracksAreReadAndReplayed() {
        // Five records give five tracks, and only the fifth is expected to be a TrackEaser.
        List<TrackMouse> tracks = TrackMouse.readTrackMouse(
                "(1,1,2,1,10,10);(1,1,2,1,60,10);(1,1,2,1,110,10);(0,1,2,1,110,10);(1,0,5,0,10,10)",
                new PenSettings(Color.WHITE));
        assertEquals(5, tracks.size());
        assertTrue(tracks.get(4) instanceof TrackEaser);
        assertFalse(tracks.get(0) instanceof TrackEaser);

        Bitmap board = Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888);
        // The assertion reads the board bitmap reached through the static TrackMove.mCanvas; the
        // screen canvas passed to draw is never checked.
        TrackMove.mCanvas = new Canvas(board);
        Canvas screen = new Canvas(Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            tracks.get(i).draw(screen);
        }
        // After the first four tracks are replayed, the pixel at the second record's point (60,10)
        // must be red, and the first track must format to the same text as the third record.
        assertEquals(Color.RED, board.getPixel(60, 10));
        assertEquals("(1,1,2,1,110,10)", tracks.get(0).format(true));
    }
}
