/*
 * Follows a paper past its hand-in through Submit on the page. A paper handed in but not yet sent
 * reopens as its result screen, which sends it once and then stops coming up. A paper reached from
 * the work detail list is downloaded on the first tap, opened on the next and handed in.
 * Afterwards it opens its result page with the server's doWorkId, first from the answer kept on
 * disk and, once that is deleted, from the study records after exactly one answer package
 * download. started() drains started intents to find a screen, settle() gives background cache
 * work time, and downloads() counts answer package fetches.
 */
package com.caldario.epaper.modules.cordva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.me.StudyRecordTest;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.msg.navigation.MessageNavigator;
import com.caldario.epaper.modules.msg.ui.WorkDetailActivity;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.FileUtils;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OldPaperResultTest {

    @Test
    public void aPaperLeftUnsentReopensItsResultWhichSendsItOnce() throws Exception {
        Activity from = WebLogin.login();
        // The paper JSON is written where the resource's file path points, so the page opens it
        // without a download.
        FileUtils.save("{\"title\":\"期中测验\",\"questions\":[{\"id\":\"q1\",\"type\":1}]}",
                FilePaths.getStorageDir("catalogue_1001_120103/resource/paper.json"));
        Module module = TestModules.module(124, "120103",
                TestModules.resource("期中测验", "catalogue_1001_120103/resource/paper.json", "p120103", "0"));
        DownLoadInfo chapter = TestModules.chapter("1001", "120103");
        VideoExplainNavigator.openCordovaWebView(R.string.go_back, from, 1, "7002", chapter, module, 0,
                null, "0", null, "期中测验", 12, 11, null, "5001", 20);
        // The paper intent is kept and replayed three times below, each time as a fresh page over
        // the same chapter and module.
        Intent paper = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        // Void matches no screen, so this call drains every intent the login activity started and
        // later lookups never see them.
        started(from, Void.class);

        // handed in on the page, then left before its result screen ran
        CordovaWebViewTestActivity first = Robolectric.buildActivity(CordovaWebViewTestActivity.class, paper).setup().get();
        // Submit gets the answers array, the score string "60" and a further "0".
        Page.call(first.getCordovaWebView(), "Submit", "[{\"versionId\":\"q1\",\"score\":60}]", "60", "0");
        // The result screen is started but never built, so its send never runs and the paper stays
        // handed in but unsent.
        TestBackend.waitFor(() -> started(first, VideoExplainOnlineAnswerResultActivity.class) != null);
        // settle lets the cache finish writing the kept answer before the same page is opened
        // again.
        settle();

        CordovaWebViewTestActivity again = Robolectric.buildActivity(CordovaWebViewTestActivity.class, paper).setup().get();
        final Intent[] found = new Intent[1];
        // The one-element array lets the lambda hand back the intent it found, since a lambda may
        // only capture effectively final locals.
        TestBackend.waitFor(() -> (found[0] = started(again, VideoExplainOnlineAnswerResultActivity.class)) != null);
        Intent old = found[0];
        // Reopening starts the result again, flagged INTENT_FLAG_RESUBMIT and carrying the kept
        // Answer, whose local work file must still exist.
        assertTrue(old.getBooleanExtra("INTENT_FLAG_RESUBMIT", false));
        Answer answer = (Answer) old.getSerializableExtra("INTENT_FLAG_ANSWER");
        assertTrue(new File(answer.getDoWorkLocalPath()).isFile());

        final VideoExplainOnlineAnswerResultActivity result = Robolectric.buildActivity(
                VideoExplainOnlineAnswerResultActivity.class, old).setup().get();
        assertEquals("60分", ((TextView) result.findViewById(R.id.ver_score_tv)).getText().toString());
        final TextView state = (TextView) result.findViewById(R.id.ver_state_tv);
        // Building the result screen sends the work. The state text turns to ver_submit_success
        // only after the server answers, and the body sent must name the paper's versionId
        // p120103.
        TestBackend.waitFor(() -> result.getString(R.string.ver_submit_success).equals(state.getText().toString()));
        assertTrue(TestBackend.server().lastParams("/v6/epaperwork/submitWork").get("_body").contains("p120103"));
        // Done sets RESULT_OK. The settle that follows lets the sent state be stored before the
        // fourth opening.
        result.findViewById(R.id.ver_done_btn).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(result).getResultCode());
        settle();

        CordovaWebViewTestActivity later = Robolectric.buildActivity(CordovaWebViewTestActivity.class, paper).setup().get();
        settle();
        // With the work sent, a fourth page over the same intent starts no result screen.
        assertNull(started(later, VideoExplainOnlineAnswerResultActivity.class));
    }

    @Test
    public void aPaperHandedInFromTheWorkDetailOpensItsResultOnTheNextTapAndFromTheStudyRecords() throws Exception {
        Activity from = WebLogin.login();
        // Registers a filesystem at / with 1<<20 blocks, 1<<19 of them free and available, so the
        // download has free space to report.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // The download service is created and given a start command directly, so the download the
        // tap triggers has a running service.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        MessageNavigator.openWorkDetail(from, R.string.go_back, "7001", "第一单元跟读");
        Intent work = Shadows.shadowOf(from).getNextStartedActivity();
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, work).setup().get();
        // its second content is the paper (module 124) of chapter 110102
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.work_detail_list);
        // The list loads from the server, and one group means the work has arrived.
        TestBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // tap clicks group 0, child 1 (the paper) through the activity's own onChildClick, with a
        // child view made fresh from the adapter. It runs three times below, and each run's
        // outcome depends on what is on disk by then.
        Runnable tap = () -> detail.onChildClick(list,
                list.getExpandableListAdapter().getChildView(0, 1, false, null, list), 0, 1, 1);
        final Intent[] found = new Intent[1];
        // Books are marked valid for every id ("*") only around the first two taps. The finally
        // resets this to false even if a wait fails.
        BooksApi.setValid(TestBackend.server(), "*", true);
        try {
            tap.run();
            // the download's own delayed steps run as the clock moves on
            TestBackend.waitFor(() -> {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // The chapter's main JSON appearing on disk marks the download as finished. The
                // second tap after that opens the paper page.
                return new File(FilePaths.getMainJsonPath("1001", "110102")).exists();
            });
            settle();
            tap.run();
            TestBackend.waitFor(() -> (found[0] = started(detail, CordovaWebViewTestActivity.class)) != null);
        } finally {
            BooksApi.setValid(TestBackend.server(), "*", false);
        }
        CordovaWebViewTestActivity paper = Robolectric.buildActivity(CordovaWebViewTestActivity.class, found[0]).setup().get();
        // This time a score of 90 is handed in. The result screen is built so it sends the work,
        // and Done closes it.
        Page.call(paper.getCordovaWebView(), "Submit", "[{\"versionId\":\"q1\",\"score\":90}]", "90", "0");
        TestBackend.waitFor(() -> (found[0] = started(paper, VideoExplainOnlineAnswerResultActivity.class)) != null);
        final VideoExplainOnlineAnswerResultActivity result = Robolectric.buildActivity(
                VideoExplainOnlineAnswerResultActivity.class, found[0]).setup().get();
        final TextView state = (TextView) result.findViewById(R.id.ver_state_tv);
        TestBackend.waitFor(() -> result.getString(R.string.ver_submit_success).equals(state.getText().toString()));
        result.findViewById(R.id.ver_done_btn).performClick();
        settle();

        // handed in: the same paper opens its result (with the hand-in's doWorkId) from the answer kept on disk
        tap.run();
        TestBackend.waitFor(() -> (found[0] = started(detail, CordovaWebViewTestActivity.class)) != null);
        // the hand-in as the server keeps it
        WorkDetailActivity fresh = Robolectric.buildActivity(WorkDetailActivity.class, work).setup().get();
        ExpandableListView listed = (ExpandableListView) fresh.findViewById(R.id.work_detail_list);
        final WorkContents[] paperWork = new WorkContents[1];
        TestBackend.waitFor(() -> listed.getExpandableListAdapter().getGroupCount() == 1
                && (paperWork[0] = (WorkContents) listed.getExpandableListAdapter().getChild(0, 1)).getSubmitCount() == 1);
        // The server's doWorkIds begin with dw-, and the reopened page carries the same id. No
        // answer package has been fetched yet, since the answer was still on disk.
        assertTrue(paperWork[0].getDoWorkId().startsWith("dw-"));
        assertEquals(paperWork[0].getDoWorkId(), found[0].getStringExtra("INTENT_FLAG_DO_WORK_ID"));
        assertEquals(0, downloads());
        // its result page gets the answers handed in, as the server kept them
        CordovaWebViewTestActivity done = Robolectric.buildActivity(CordovaWebViewTestActivity.class, found[0]).setup().get();
        String url = Shadows.shadowOf(done.webView).getLastLoadedUrl();
        // The reopened page loads paperResult.html. After start and finish are fired by hand, the
        // pushed callback must end with the answers as the server kept them, the score now 90.0.
        assertTrue(url, url.endsWith("/paperResult.html"));
        Shadows.shadowOf(done.webView).getWebViewClient().onPageStarted(done.webView, url, null);
        Shadows.shadowOf(done.webView).getWebViewClient().onPageFinished(done.webView, url);
        TestBackend.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String pushed = Shadows.shadowOf(done.webView).getLastEvaluatedJavascript();
            return pushed != null && pushed.startsWith("javascript:callback(")
                    && pushed.endsWith(",[{\"versionId\":\"q1\",\"score\":90.0}])");
        });

        // with its local copies gone, the study records open it after one download of its answer package
        FileUtils.delete(FilePaths.getAnswersDir());
        FileUtils.delete(FilePaths.getHomeworkDir());
        // StudyRecordTest's helpers build the records screen and tap its 单元测验 entry. The wait
        // advances the clock 20 ms per round until a page is started.
        StudyRecordActivity records = StudyRecordTest.records(from, 0, "单元测验");
        StudyRecordTest.open(records, "单元测验");
        TestBackend.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (found[0] = started(records, CordovaWebViewTestActivity.class)) != null;
        });
        assertEquals(paperWork[0].getDoWorkId(), found[0].getStringExtra("INTENT_FLAG_DO_WORK_ID"));
        settle();
        // After settle, exactly one GET to /oss/ has been recorded, so the deleted answer was
        // fetched once and not again.
        assertEquals(1, downloads());
    }

    /** How many times an uploaded answer package was fetched. */
    private static long downloads() {
        // Counts the server's recorded requests under /oss/ whose METHOD param is GET. Requests
        // with any other method to those paths are left out.
        return TestBackend.server().received().stream()
                .filter(r -> r.path.startsWith("/oss/") && "GET".equals(r.params.get(BackendServer.METHOD))).count();
    }

    /** The next screen of that class started (any others started before it are passed over). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each getNextStartedActivity pops one intent, so the ones skipped are used up. For a
        // queue of [CordovaWebViewTestActivity, result screen] asked for the result screen, it
        // returns the second and leaves the queue empty. It returns null once the queue runs out.
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Lets the cache's background reads and writes finish and their answers arrive. */
    private static void settle() throws InterruptedException {
        // Five rounds of a 100 ms sleep followed by an idle give background threads about half a
        // second of real time, and run whatever they post back to the main looper.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
