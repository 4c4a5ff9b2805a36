/*
 * Drives three listen-speak screens on Robolectric with the shared Ls helpers: the video screen
 * that records while it plays, the hearing screen that steps through its clips, and the chooser
 * dialog that starts an exam as practice. Each test logs in a fresh account, which also installs a
 * 400 ms media player. It then saves small media files under the cache directory and launches the
 * screen with the extras it reads. Simulated time passes through Ls.runUntil or Ls.run until the
 * screen moves on, and the assertions read the screen's views, its result code or the intent it
 * started.
 */
package com.caldario.epaper.modules.epaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.Ls;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.NewListenSpeakActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ReadChooseDialog;
import com.caldario.libs.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ListenSpeakScreensTest {

    @Test
    public void theVideoRecordsWhileItPlaysAndReturnsWhenItEnds() throws Exception {
        Ls.login();
        Ls.microphone(true);
        // Each clip lasts 2000 ms, so the six-second wait below leaves room for playback and for
        // the screen to close.
        Ls.player(2000);
        // The player refuses an absolute path that has no file, so the video named by vuid must
        // exist in the cache directory.
        FileUtils.save("video", FilePaths.getCacheDir() + File.separator + "v1");
        String recording = FilePaths.getAnswerMediaDir("attempt-v1") + File.separator + "1.mp3";
        Bundle extras = new Bundle();
        extras.putInt("KEY_PLAY_TYPE", 1);
        extras.putString("vuid", "v1");
        // The screen records into this path; the file's size is checked once the screen ends.
        extras.putString("KEY_RECORDER_PATH", recording);
        Activity video = Robolectric.buildActivity(ListenSpeakVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListenSpeakVideoActivity.class)
                        .putExtra("INTENT_FLAG_OBJ", extras)).setup().get();
        SurfaceView surface = (SurfaceView) video.findViewById(R.id.video_surface);
        // Each callback registered on the shadow's fake holder is told the surface was created, so
        // the screen sees its surface and can start playback.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Ls.runUntil(6000, video::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(video).getResultCode());
        // A file over 16000 bytes shows that the tone from Ls.microphone was recorded during
        // playback.
        assertTrue(new File(recording).length() > 16000);
    }

    @Test
    public void theHearingPlaysEachClipAndMovesOnByItself() throws Exception {
        Ls.login();
        Module module = TestModules.module(10, null, TestModules.resource("Unit 1 听力", null, null, null));
        ArrayList<String> clips = new ArrayList<>();
        for (String name : new String[] {"a.mp3", "b.mp3"}) {
            FileUtils.save("audio", FilePaths.getCacheDir() + File.separator + name);
            clips.add(FilePaths.toFileUrl(name));
        }
        Activity hearing = Robolectric.buildActivity(TheHearingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TheHearingActivity.class)
                        .putExtra("INTENT_FLAG_OBJ", module).putExtra("INTENT_FLAG_OBJ_LIST", clips)).setup().get();
        TextView which = (TextView) hearing.findViewById(R.id.activity_hearing_which_tx);
        // This is the counter text before playback; the test expects it to start with 1 and, after
        // the 400 ms clip ends, to change without any click to text starting with 2.
        String first = which.getText().toString();

        hearing.findViewById(R.id.activity_hearing_media_play).performClick();
        Ls.runUntil(6000, () -> !which.getText().toString().equals(first));

        assertTrue(first.startsWith("1"));
        assertTrue(which.getText().toString().startsWith("2"));
    }

    @Test
    public void theClipPickedWithNextDuringTheWaitPlaysToItsEnd() throws Exception {
        Ls.login();
        Ls.player(2000);
        Module module = TestModules.module(10, null, TestModules.resource("Unit 1 听力", null, null, null));
        ArrayList<String> clips = new ArrayList<>();
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) {
            FileUtils.save("audio", FilePaths.getCacheDir() + File.separator + name);
            clips.add(FilePaths.toFileUrl(name));
        }
        Activity hearing = Robolectric.buildActivity(TheHearingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TheHearingActivity.class)
                        .putExtra("INTENT_FLAG_OBJ", module).putExtra("INTENT_FLAG_OBJ_LIST", clips)).setup().get();
        TextView which = (TextView) hearing.findViewById(R.id.activity_hearing_which_tx);

        // the first clip has ended and the screen waits before moving on; the user moves on at once
        hearing.findViewById(R.id.activity_hearing_media_play).performClick();
        // 3500 ms covers the 2000 ms first clip plus part of the pause that follows it.
        Ls.run(3500);
        hearing.findViewById(R.id.activity_hearing_next_iv).performClick();
        assertEquals("2 of 3", which.getText().toString());
        // 1800 ms is shorter than the 2000 ms clip, so a counter still at 2 of 3 shows that the
        // pending move from the first clip did not skip past the clip chosen with next.
        Ls.run(1800);

        assertEquals("2 of 3", which.getText().toString());
    }

    @Test
    public void thePracticeChooserStartsTheTimedExamAsPractice() throws Exception {
        Ls.login();
        // Practice mode (action 1); the intent is used only for the chapter and module extras the
        // dialog needs.
        Intent launch = Ls.exam("0", 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReadChooseDialog dialog = new ReadChooseDialog(host, "0",
                (DownLoadInfo) launch.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO"),
                (Module) launch.getSerializableExtra("INTENT_FLAG_OBJ"), 0,
                "fcfd6131-cdb6-4eb8-9cb9-031f710a8f15", 0, 0);
        dialog.show();
        dialog.findViewById(R.id.dialog_own_practise).performClick();

        // Ls.started skips intents without a component, so this is the exam screen rather than a
        // permission request.
        Intent exam = Ls.started(host);
        assertEquals(NewListenSpeakActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1, exam.getIntExtra("INTENT_FLAG_ACTION", 0));
        assertTrue(!dialog.isShowing());
    }
}
