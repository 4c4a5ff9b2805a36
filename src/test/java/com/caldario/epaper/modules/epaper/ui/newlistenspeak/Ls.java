/*
 * Holds the shared setup for the listen-speak tests. login creates an account with its own id and
 * signs it in through the real login screen, then sets the tip flag, grants the recording
 * permission and installs a default 400 ms player. player and microphone replace Robolectric's
 * media player info and audio source, and exam writes EXAM into the chapter's storage and builds
 * the launch intent. runUntil advances the main looper in 50 ms steps with short real sleeps so
 * background replies can arrive. started and waitStarted return the next screen an activity
 * opened.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the listen-speak tests: an account of the test's own, the exam file, the device's sound. */
public final class Ls {
    /**
     * Ids start at 170000 plus ten times the clock's last three digits at class load: a remainder
     * of 123 gives 171230, so the first login gets 171231. Each login takes the next id, so no two
     * accounts in a run share one.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(170000 + (System.nanoTime() % 1000) * 10);

    /** Part 1: a root question with a choice (A right) and a blank ("boy"); part 2: one read-aloud question. */
    public static final String EXAM = "{\"versionId\":\"x1\",\"totalScore\":20,\"items\":["
            + "{\"templateSettings\":" + template("第一大题") + ",\"scores\":[{\"questionVersionId\":\"q1\",\"score\":5},"
            + "{\"questionVersionId\":\"q2\",\"score\":5}],\"questions\":[{\"versionId\":\"q\",\"type\":5,\"sort\":\"1\","
            + "\"trunk\":{\"body\":\"Listen and answer.\",\"attachments\":[]},\"options\":[],\"children\":["
            + "{\"versionId\":\"q1\",\"type\":1,\"sort\":\"1\",\"trunk\":{\"body\":\"Where is Tom?\",\"attachments\":[]},"
            + "\"options\":[{\"id\":\"A\",\"isAnswer\":1,\"value\":[{\"body\":\"At school\"}]},"
            + "{\"id\":\"B\",\"isAnswer\":0,\"value\":[{\"body\":\"At home\"}]}],\"children\":[]},"
            + "{\"versionId\":\"q2\",\"type\":3,\"sort\":\"2\",\"trunk\":{\"body\":\"He is a {#blank#}1{#/blank#}.\","
            + "\"attachments\":[]},\"options\":[{\"id\":\"a\",\"isAnswer\":1,\"value\":[{\"body\":\"boy\"}]}],\"children\":[]}]}]},"
            + "{\"templateSettings\":" + template("第二大题") + ",\"scores\":[{\"questionVersionId\":\"q3\",\"score\":10}],"
            + "\"questions\":[{\"versionId\":\"q3\",\"type\":6,\"sort\":\"1\",\"trunk\":{\"body\":\"Read: I like English.\","
            + "\"attachments\":[]},\"options\":[{\"id\":\"a\",\"isAnswer\":1,\"value\":[{\"body\":\"I like English.\"}]}],"
            + "\"children\":[]}]}]}";

    private Ls() {
    }

    private static String template(String title) {
        // Every timing rule value is 1, except answerTime at 2, so each part ends quickly in
        // simulated time.
        return "{\"audioUrl\":\"\",\"infoRetail\":0,\"content\":\"" + title + "\",\"listeningAndSpeakingRule\":{"
                + "\"readyTime\":1,\"lookTime\":1,\"rootLookTime\":1,\"rootReadyTime\":1,\"audioViews\":1,"
                + "\"rootAudioViews\":1,\"answerTime\":2,\"infoRetail\":0}}";
    }

    /** A new account logged in through the login screen; the exam's first-time dialogs marked as seen. */
    public static BackendServer.Account login() {
        BackendServer.Account a = new BackendServer.Account();
        // Each call gets a fresh id, which is used as the login name and inside the mobile number,
        // so every test signs in as a different user.
        a.userId = NEXT_ID.incrementAndGet();
        a.userName = "ls" + a.userId;
        a.password = "ls123456";
        a.realName = "听说";
        a.mobile = "137" + a.userId;
        java.util.Map<String, Object> clazz = new java.util.HashMap<>();
        clazz.put("id", 5001);
        clazz.put("name", "三年级一班");
        clazz.put("className", "三年级一班");
        a.classes.add(clazz);
        TestBackend.server().addAccount(a);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("INTENT_FLAG_SOURCE", true)).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(String.valueOf(a.userId));
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(a.password);
        login.findViewById(R.id.loginLogin).performClick();
        // Login is done when the app holds this user and the login screen has started its next
        // screen.
        TestBackend.waitFor(() -> EApplication.getInstance().getUserInfo() != null
                && EApplication.getInstance().getUserInfo().getUserId() == a.userId
                && Shadows.shadowOf(login.getApplication()).peekNextStartedActivity() != null);
        // the screen the login opens is not followed
        while (Shadows.shadowOf(login.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        // Marks the exam's tip as already shown for this user; the key includes the id.
        CWSys.setSharedBoolean("SHARE_KEY_IS_SHOW_LSW_TIP" + a.userId, true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Sets the default clip length; tests that need longer clips call player again after
        // login.
        player(400);
        return a;
    }

    /** The device's player: each audio lasts ms; a path with no file on disk is refused, as a real player refuses it. */
    public static void player(int ms) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // dataSource is read by reflection from the object the provider receives.
            String path = ReflectionHelpers.getField(source, "dataSource");
            // Only an absolute path to a missing file gets null: a missing /x/a.mp3 is refused,
            // while any path not starting with / gets a clip of ms milliseconds.
            return path.startsWith("/") && !new File(path).isFile() ? null : new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    /** The microphone hears a steady tone (loud is true) or silence. */
    public static void microphone(final boolean loud) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int n;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // A sine wave of amplitude 6000 that repeats every 16 samples; n keeps
                    // counting across reads, so the wave carries on between buffers.
                    buffer[offset + i] = loud ? (short) (6000 * Math.sin(n++ * Math.PI / 8)) : 0;
                }
                // Every read fills the whole request, so the recorder never gets a short read.
                return size;
            }
        });
    }

    /** The exam file on the device and the launch of the exam in the given mode (1 practice, 2 homework). */
    public static Intent exam(String workId, int action) throws Exception {
        // Every call writes the same file, so all work ids share the same exam content.
        FileUtils.save(EXAM, FilePaths.getStorageDir("catalogue_1003_130101/resource/exam.json"));
        // The resource points at the file just saved and carries version x1, as EXAM does; chapter
        // 1003/130101 matches the folder in the path.
        Module module = TestModules.module(15, null,
                TestModules.resource("模拟考试一", "catalogue_1003_130101/resource/exam.json", "x1", null));
        DownLoadInfo chapter = TestModules.chapter("1003", "130101");
        return new Intent(RuntimeEnvironment.getApplication(), NewListenSpeakActivity.class)
                .putExtra("INTENT_FLAG_WORK_ID", workId)
                .putExtra("INTENT_FLAG_DOWNLOAD_INFO", chapter)
                .putExtra("INTENT_FLAG_OBJ", module)
                .putExtra("INTENT_FLAG_POSITION", 0)
                .putExtra("INTENT_FLAG_ACTION", action);
    }

    /** Lets time pass as on a device: timers fire, the recorder records, replies arrive. Stops when done holds. */
    public static void runUntil(long maxMs, Callable<Boolean> done) {
        try {
            // Each step advances the main looper by 50 ms of simulated time, and maxMs limits
            // those steps, not real time: 6000 allows at most 120 steps.
            for (long t = 0; t < maxMs; t += 50) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (done.call()) {
                    return;
                }
                // The short real sleep gives work on other threads, such as server replies and the
                // recorder, time to catch up before the next step.
                Thread.sleep(40);
            }
        } catch (Exception e) {
            // Returning without done holding is not a failure here, so callers assert afterwards;
            // any exception from done or the sleep fails the test.
            throw new AssertionError(e);
        }
    }

    public static void run(long ms) {
        // Runs for the full time, because the condition never holds.
        runUntil(ms, () -> false);
    }

    /** The screen the activity started (permission requests aside), as the system would start it. */
    public static Intent started(Activity from) {
        Intent next;
        do {
            // Intents without a component are taken off the queue and skipped; the method returns
            // null when nothing else is queued.
            next = Shadows.shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    public static Intent waitStarted(Activity from, long maxMs) {
        Intent[] next = new Intent[1];
        // The lambda stores the intent it finds so it can be returned after the loop.
        runUntil(maxMs, () -> (next[0] = started(from)) != null);
        assertNotNull("no screen started", next[0]);
        return next[0];
    }
}
