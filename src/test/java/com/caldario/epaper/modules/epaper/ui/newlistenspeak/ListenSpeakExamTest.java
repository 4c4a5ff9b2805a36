/*
 * Runs the listen-speak exam from Ls.EXAM end to end on Robolectric. The tests cover answering,
 * redoing a part from the review page, handing in, scoring, the ranking page, resuming after
 * leaving, and resubmitting a recording the server cannot read. Each test logs in a new account
 * and launches NewListenSpeakActivity with Ls.exam. The answer method is polled on every tick of
 * Ls.runUntil to fill whatever question is showing, and the next screen is taken with Ls.started.
 * countPaths counts only the requests the backend ties to the test's own user, so other tests'
 * traffic on the shared server leaves the counts alone.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.ui.ListenSpeakResultActivity;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.evaluate.ui.RankingActivity;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ListenSpeakExamTest {

    /** Answers whatever the screen asks: option A, "Boy" in a blank; the microphone hears a tone. */
    private static boolean answer(NewListenSpeakActivity exam) {
        LinearLayout options = ((QuestionLayout) exam.findViewById(R.id.question_layout)).getOptionsLayout();
        // An empty options layout gives null, so a screen with nothing to pick or type, such as
        // the read-aloud question, is left alone.
        View first = options.getChildCount() > 0 ? options.getChildAt(0) : null;
        if (first != null && first.isEnabled()) {
            if (first instanceof EditText) {
                // The blank is filled only while it is empty, so repeated polling never overwrites
                // text the screen already holds.
                if (((EditText) first).getText().length() == 0) {
                    ((EditText) first).setText("Boy");
                }
            } else if (((QuestionLayout) exam.findViewById(R.id.question_layout)).getSelectedIndex() < 0) {
                // A choice is clicked only when nothing is selected yet, so polling does not keep
                // clicking option A.
                first.performClick();
            }
        }
        // Always false, so the || in the caller goes on to look for a started screen on every
        // tick.
        return false;
    }

    @Test
    public void examRedoOnePartHandInAndSeeTheScoreMarkedFromTheAnswers() throws Exception {
        BackendServer.Account user = Ls.login();
        Ls.microphone(true);
        WorkContents work = new WorkContents();
        work.setContentId(80021);
        work.setWorkScore(20);
        work.setResourceName("模拟考试一");
        NewListenSpeakActivity exam = Robolectric.buildActivity(NewListenSpeakActivity.class, Ls.exam("7001", 2)
                .putExtra("INTENT_FLAG_LSW_WORK_CONTENTS", work)).setup().get();
        Intent[] next = new Intent[1];
        // Answers and looks for a new screen on each 50 ms tick, for up to a minute of simulated
        // time, until the exam hands over.
        Ls.runUntil(60000, () -> answer(exam) || (next[0] = Ls.started(exam)) != null);
        assertEquals(LswRedoActivity.class.getName(), next[0].getComponent().getClassName());
        ArrayList<LswAnswer> answers = (ArrayList<LswAnswer>) next[0].getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        // Three answers: the choice and the blank of part 1, and the read-aloud of part 2.
        assertEquals(3, answers.size());
        assertEquals("A", answers.get(0).getAnswerContents().get(0).getContent());
        // the recording went up during the exam
        assertEquals(1, answers.get(2).getUploadState());

        // the review page asks to do part 2 again; the redone part comes back to it
        LswRedoActivity review = Robolectric.buildActivity(LswRedoActivity.class, next[0]).setup().get();
        // Asks the review page to redo a question in the second part; index 1 matches the
        // partIndex of 1 checked below.
        EventBus.getDefault().post(new SubmitEvent("{\"source\":3,\"index\":1}", "reformQuestion", "cb1"));
        Ls.run(200);
        ShadowActivity.IntentForResult redo = Shadows.shadowOf(review).getNextStartedActivityForResult();
        // The redo is launched with action 3, unlike the 2 the exam itself was started with.
        assertEquals(3, redo.intent.getIntExtra("INTENT_FLAG_ACTION", 0));
        NewListenSpeakActivity part2 = Robolectric.buildActivity(NewListenSpeakActivity.class, redo.intent).setup().get();
        assertEquals(1, part2.partIndex);
        Ls.runUntil(30000, part2::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(part2).getResultCode());
        // Hands part 2's result back to the review page, as the system does when a screen started
        // for a result finishes.
        Shadows.shadowOf(review).receiveResult(redo.intent, Activity.RESULT_OK, Shadows.shadowOf(part2).getResultIntent());

        review.findViewById(R.id.btn_commit_homework).performClick();
        Intent result = Ls.started(review);
        assertEquals(ListenSpeakResultActivity.class.getName(), result.getComponent().getClassName());
        ListenSpeakResultActivity page = Robolectric.buildActivity(ListenSpeakResultActivity.class, result).setup().get();
        TextView score = (TextView) page.findViewById(R.id.tx_score_result);
        // Waits until the score text is a positive number, since it may show other text while
        // marking runs.
        Ls.runUntil(20000, () -> score.getText().toString().matches("[0-9.]+") && Float.parseFloat(score.getText().toString()) > 0);
        // choice 5 + blank 5 + a recording that holds voice for the whole sentence 10
        assertEquals(20f, Float.parseFloat(score.getText().toString()), 0.01f);
        // Exactly one marking request for this user shows that the hand-in sent the answers once.
        assertEquals(1, countPaths("/v5/listen/correct", user));

        // the homework's ranking lists the exam's score
        page.findViewById(R.id.rank_linear).performClick();
        Activity ranking = Robolectric.buildActivity(RankingActivity.class, Ls.started(page)).setup().get();
        String url = Shadows.shadowOf((WebView) ranking.findViewById(R.id.cordovaWebView)).getLastLoadedUrl();
        // The ranking URL points at the test backend, so its HTML is fetched and checked for first
        // place and a 20-point listen-speak row.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("我的排名：第1名") && html.contains("<td>听说</td><td>20分</td>"));
        }
    }

    /**
     * Counts requests with exactly this path whose auth parameters resolve to user; a request that
     * fails authentication counts for nobody.
     */
    private static int countPaths(String path, BackendServer.Account user) {
        int n = 0;
        for (BackendServer.Received r : TestBackend.server().received()) {
            if (r.path.equals(path) && String.valueOf(user.userId).equals(ownerOf(r))) {
                n++;
            }
        }
        return n;
    }

    private static String ownerOf(BackendServer.Received r) {
        try {
            // authUser throws for parameters it cannot tie to an account; that case returns null,
            // which never equals an id.
            return String.valueOf(TestBackend.server().authUser(r.params).userId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Test
    public void leavingBeforeTheFirstAnswerStartsTheExamAgain() throws Exception {
        Ls.login();
        Intent launch = Ls.exam("7002", 2);
        ActivityController<NewListenSpeakActivity> first = Robolectric.buildActivity(NewListenSpeakActivity.class, launch).setup();
        // The exam runs briefly and is destroyed before any answer is given, since answer is never
        // called in this test.
        Ls.run(1500);
        first.pause().stop().destroy();

        // Relaunching with the same intent keeps the work id and chapter of the abandoned attempt.
        NewListenSpeakActivity again = Robolectric.buildActivity(NewListenSpeakActivity.class, launch).setup().get();
        Ls.run(3000);
        // No screen was started and this one is still open, so the exam began again at part 0
        // instead of jumping ahead.
        assertNull(Ls.started(again));
        assertFalse(again.isFinishing());
        assertEquals(0, again.partIndex);
    }

    @Test
    public void leavingAfterAPartResumesAtTheNextPart() throws Exception {
        Ls.login();
        // Nothing is answered and the microphone is silent; the test waits for the timers alone to
        // reach part 2.
        Ls.microphone(false);
        Intent launch = Ls.exam("7003", 2);
        ActivityController<NewListenSpeakActivity> first = Robolectric.buildActivity(NewListenSpeakActivity.class, launch).setup();
        Ls.runUntil(60000, () -> first.get().partIndex == 1);
        first.pause().stop().destroy();

        NewListenSpeakActivity again = Robolectric.buildActivity(NewListenSpeakActivity.class, launch).setup().get();
        Ls.run(500);
        assertEquals(1, again.partIndex);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tx_record_continue_tips).getVisibility());
        // Two saved answers, one for each question of part 1, were restored by the resume.
        assertEquals(2, again.answers.size());
    }

    @Test
    public void aRecordingTheServerCannotReadIsSentAgainThenMarkedZero() throws Exception {
        BackendServer.Account user = Ls.login();
        Intent launch = Ls.exam("7004", 1);
        Module module = (Module) launch.getSerializableExtra("INTENT_FLAG_OBJ");
        DownLoadInfo chapter = (DownLoadInfo) launch.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        // Stores the attempt id under the key ListenSpeakUtil builds for this chapter, module,
        // position 0 and work id, so the result page finds the attempt-7004 media folder.
        CWSys.setSharedString(ListenSpeakUtil.buildUuidKey(chapter, module, 0, "7004"), "attempt-7004");
        String path = FilePaths.getAnswerMediaDir("attempt-7004") + "/1.mp3";
        // The file holds text instead of audio, so the server cannot read the recording.
        FileUtils.save("not a recording", path);
        AnswerContent content = new AnswerContent();
        content.setContent(path);
        content.setRefAnswer("I like English.");
        LswAnswer answer = new LswAnswer();
        answer.setWorkSaveUUid("attempt-7004");
        answer.setVersionId("q3");
        answer.setAnswerType(1);
        // A single read-aloud answer worth 10 points, pointing at that file.
        answer.setRefScore(10);
        answer.setAnswerContents(Collections.singletonList(content));
        ArrayList<LswAnswer> answers = new ArrayList<>(Collections.singletonList(answer));

        // setClass changes launch itself, so the result page reuses its chapter, module and work
        // id.
        ListenSpeakResultActivity page = Robolectric.buildActivity(ListenSpeakResultActivity.class, launch
                .setClass(RuntimeEnvironment.getApplication(), ListenSpeakResultActivity.class)
                .putExtra("INTENT_FLAG_OBJ_LIST", answers)).setup().get();
        TextView score = (TextView) page.findViewById(R.id.tx_score_result);
        Ls.runUntil(20000, () -> score.getText().toString().matches("[0-9.]+"));
        assertEquals(0f, Float.parseFloat(score.getText().toString()), 0.01f);
        // Two submits and two marking calls show the unreadable recording was sent once more
        // before being marked zero.
        assertEquals(2, countPaths("/v5/listen/submit", user));
        assertEquals(2, countPaths("/v5/listen/correct", user));
        // No retry button means the zero is a finished result, not a failed hand-in.
        assertTrue(page.findViewById(R.id.btn_retry_commit).getVisibility() != View.VISIBLE);
    }
}
