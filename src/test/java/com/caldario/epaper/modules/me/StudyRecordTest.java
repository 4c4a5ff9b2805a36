/*
 * Robolectric tests for the study records screen and the answer submission behind it. Answers are
 * either seeded into backend state with Me.answer, or built with newAnswer and saved through
 * AnswerManager, which stores them in StudyRecordDB and sends them. The records list is then
 * searched with row and opened with open. The tests cover the split between homework (type 0) and
 * self-study (type 1) records, locked and unlocked wrong-question analysis, and a single download
 * of an answer package whose local files were deleted. They also cover resending a refused
 * submission from the records screen.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.MyWrongQuesActivity;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudyRecordTest {

    public static StudyRecordActivity records(Activity main, int type, String name) {
        MeNavigator.goToStudyRecord(type, main, R.string.go_back, 5);
        StudyRecordActivity records = Me.follow(main, StudyRecordActivity.class);
        // With a name given, this waits until that record is listed, because the list loads
        // asynchronously. With null, it returns as soon as the screen is followed.
        if (name != null) {
            Me.waitFor(() -> row(records, name) >= 0);
        }
        return records;
    }

    /** The list position of the record with this name, or -1. */
    static int row(StudyRecordActivity records, String name) {
        ListView lv = (ListView) records.findViewById(R.id.my_work_submiting_listview);
        // The adapter is checked on every step, so the method returns -1 before the list has
        // loaded. Only Answer items are matched, by resource name.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof Answer && name.equals(((Answer) item).getResourceName())) {
                return i;
            }
        }
        return -1;
    }

    public static void open(StudyRecordActivity records, String name) {
        ListView lv = (ListView) records.findViewById(R.id.my_work_submiting_listview);
        int i = row(records, name);
        // Passes a freshly built row view with both position and id set to i. row must find the
        // name first, because -1 would fail in getView, so call this after records has waited for
        // it.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** The stand-in's seeded wrong questions, for this record too. */
    static void wrongQuestions(String doWorkId) {
        // Stores the list seeded under dw-seed-1 under this doWorkId as well, as the same list
        // object, so this record's wrong-question screen loads the seeded questions.
        Map<String, List<Map<String, Object>>> all = Me.stateField("wrongQuestions");
        all.put(doWorkId, all.get("dw-seed-1"));
    }

    static Answer newAnswer(BackendServer.Account a, String workId, String name) {
        // Builds a module-10 answer for package 1001, chapter 110101, scoring 90 of 100. Callers
        // change the module where a test needs another one.
        Answer answer = new Answer();
        answer.setWorkId(workId);
        answer.setUserId(a.userId);
        answer.setActualScore(90);
        answer.setWorkScore(100);
        answer.setResourceName(name);
        answer.setModuleId(10);
        answer.setVersionId("v110101");
        answer.setParentVersionId("0");
        answer.setPackageId("1001");
        answer.setcId("110101");
        return answer;
    }

    /**
     * A callback that overrides nothing, for saves whose outcome is checked through backend state
     * and the database instead.
     */
    static final RequestCallback QUIET = new RequestCallback() {
    };

    @Test
    public void studyRecordsListDoneWorksByTypeAndOpenTheWrongQuestions() {
        BackendServer.Account a = Me.newUser(5001);
        String doWorkId = "dw-sr-" + a.userId;
        // One homework answer and one self-study answer under different doWorkIds. Each records
        // list must show only its own, as the -1 checks below confirm.
        Me.answer(a.userId, "7000", 5, "听力练习", 80, 300, doWorkId).put("workStatus", 4L);
        Me.answer(a.userId, "0", 10, "自学跟读", 95, 60, doWorkId + "s");
        wrongQuestions(doWorkId);
        MainActivity main = Me.login(a);

        StudyRecordActivity self = records(main, 1, "自学跟读");
        assertEquals(-1, row(self, "听力练习"));

        StudyRecordActivity homework = records(main, 0, "听力练习");
        assertEquals(-1, row(homework, "自学跟读"));
        ListView lv = (ListView) homework.findViewById(R.id.my_work_submiting_listview);
        View item = lv.getAdapter().getView(row(homework, "听力练习"), null, lv);
        // The seeded score 80 is displayed as 80分.
        assertEquals("80分", ((TextView) item.findViewById(R.id.my_work_item_score)).getText().toString());
        open(homework, "听力练习");
        MyWrongQuesActivity wrong = Me.follow(homework, MyWrongQuesActivity.class);
        // The questions have loaded once either the reference-answer label or answer B appears.
        Me.waitFor(() -> Me.findText(wrong.getWindow().getDecorView(), "参考答案") != null
                || "B".equals(Me.text(wrong, R.id.wrong_ques_ref_answer_tv)));
        // no service: the analysis stays locked and the screen offers the service mall (once the state is shown)
        Me.waitFor(() -> wrong.findViewById(R.id.no_open_view).getVisibility() == View.VISIBLE);
        // Without a service the analysis text stays hidden.
        assertEquals(View.GONE, wrong.findViewById(R.id.wrong_ques_analyze_tv).getVisibility());
    }

    @Test
    public void wrongQuestionAnalysisOpensWithAServiceInForce() {
        BackendServer.Account a = Me.newUser(5001);
        // Gives the account service 11 before login. The test then waits for EApplication to hold
        // the service detail, so the wrong-question screen sees the service in force.
        Me.service(a, 11, true, false);
        String doWorkId = "dw-sv-" + a.userId;
        Me.answer(a.userId, "7000", 5, "听力练习", 60, 300, doWorkId).put("workStatus", 4L);
        wrongQuestions(doWorkId);
        MainActivity main = Me.login(a);
        Me.waitFor(() -> EApplication.getInstance().getServiceDetail() != null);
        StudyRecordActivity homework = records(main, 0, "听力练习");
        open(homework, "听力练习");
        MyWrongQuesActivity wrong = Me.follow(homework, MyWrongQuesActivity.class);
        Me.waitFor(() -> wrong.findViewById(R.id.wrong_ques_analyze_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wrong.findViewById(R.id.no_open_view).getVisibility());
    }

    @Test
    public void submittedFollowReadingOpensItsRecordingsFromTheRecordsAfterOneDownload() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        Answer answer = newAnswer(a, "7001", "Part A 课文跟读");
        String answerId = "ans" + a.userId;
        // One sentence with one recording, s1.mp3, makes the package's answer card non-empty.
        RepeatAnswerInfo said = new RepeatAnswerInfo();
        said.setAudioUrl("s1.mp3");
        WorkAnswers<RepeatAnswerInfo> sentence = new WorkAnswers<RepeatAnswerInfo>();
        sentence.setAnswers(Arrays.asList(said));
        AnswerManager.getInstance().saveAnswerWork(0, answerId, answer, Arrays.asList(sentence), null, null, null, 0,
                true, 15, null, QUIET);
        Me.waitFor(() -> Me.answers(a.userId).size() == 1);
        Map<String, Object> sent = Me.answers(a.userId).get(0);
        assertEquals("7001", sent.get("workId"));
        String url = (String) sent.get("doWorkPackageUrl");
        // The submitted package URL points at the local test backend, so its downloads can be
        // counted below.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // sent: the row and the zip go
        Me.waitFor(() -> StudyRecordDB.queryAllWorkList(0).stream().noneMatch(r -> r.getSubmitStatus() != 101));
        Me.waitFor(() -> !new File(answer.getDoWorkLocalPath()).exists());

        // on a phone without the answer's files the record downloads its package once and plays its recordings
        FileUtils.delete(FilePaths.getAnswersDir());
        FileUtils.delete(FilePaths.getHomeworkDir());
        StudyRecordActivity records = records(main, 0, "Part A 课文跟读");
        open(records, "Part A 课文跟读");
        Me.waitFor(() -> Shadows.shadowOf(records).peekNextStartedActivity() != null);
        Intent play = Shadows.shadowOf(records).getNextStartedActivity();
        assertEquals(TheHearingActivity.class.getName(), play.getComponent().getClassName());
        String recording = play.getStringArrayListExtra("INTENT_FLAG_OBJ_LIST").get(0);
        assertEquals("file://" + FilePaths.getAnswerDir(answerId) + File.separator + "s1.mp3", recording);
        // Counts GET requests to the package path. Exactly 1 shows that the package was fetched
        // once and not again when the record opened.
        assertEquals(1, Me.server().received().stream().filter(r -> r.path.equals(URI.create(url).getPath())
                && "GET".equals(r.params.get(BackendServer.METHOD))).count());
    }

    @Test
    public void aRecordWhosePackageHoldsNoAnswerCardIsDownloadedOnce() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        Answer answer = newAnswer(a, "7001", "空白听力");
        // Module 5 with an empty answer list gives a package with no answer card.
        answer.setModuleId(5);
        AnswerManager.getInstance().saveAnswerWork(0, "ans" + a.userId, answer, Arrays.asList(), null, null, null, 0,
                true, 15, null, QUIET);
        Me.waitFor(() -> Me.answers(a.userId).size() == 1);
        String url = (String) Me.answers(a.userId).get(0).get("doWorkPackageUrl");
        Me.waitFor(() -> StudyRecordDB.queryAllWorkList(0).stream().noneMatch(r -> r.getSubmitStatus() != 101));

        FileUtils.delete(FilePaths.getAnswersDir());
        StudyRecordActivity records = records(main, 0, "空白听力");
        open(records, "空白听力");
        // After its single download, the record shows no_resources instead of opening a screen.
        Me.waitFor(() -> records.getString(R.string.no_resources).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Me.server().received().stream().filter(r -> r.path.equals(URI.create(url).getPath())
                && "GET".equals(r.params.get(BackendServer.METHOD))).count());
    }

    @Test
    public void failedSubmissionStaysQueuedAndIsSentAgainFromTheRecords() {
        // An account created with no class, so the server refuses its answer.
        BackendServer.Account a = Me.newUser();
        MainActivity main = Me.login(a);
        Answer answer = newAnswer(a, "7001", "待重交跟读");
        AnswerManager.getInstance().saveAnswerWork(0, "ans" + a.userId, answer, Arrays.asList("A"), null, null, null, 0,
                true, 15, null, QUIET);
        // not in a class: the server refuses, the answer stays stored with the server's code
        Me.waitFor(() -> answer.getSubmitStatus() == 5152);
        Me.waitFor(() -> StudyRecordDB.queryAllWorkList(0).stream().anyMatch(r -> r.getSubmitStatus() == 5152));
        assertEquals(0, Me.answers(a.userId).size());
        assertTrue(AnswerSubmitManager.getInstance().getPendingTasks().isEmpty());

        // Copies the classes of a fresh class-5001 account into this one, so the resend is
        // accepted.
        Me.newUser(5001).classes.forEach(a.classes::add);
        StudyRecordActivity records = records(main, 0, "待重交跟读");
        open(records, "待重交跟读");
        Me.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The resend dialog's submit-again button sends the stored answer, which then reaches the
        // backend and is marked sent.
        Me.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), records.getString(R.string.submit_again));
        Me.waitFor(() -> Me.answers(a.userId).size() == 1);
        Me.waitFor(() -> StudyRecordDB.queryAllWorkList(0).stream().noneMatch(r -> r.getSubmitStatus() != 101));
    }
}
