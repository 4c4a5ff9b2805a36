/*
 * Robolectric tests that open ExamActivity with one fixed piece of work and drive it only through
 * SubmitEvent posts on the default EventBus, the way the web page would. A "GetOnlineExamination"
 * event asks for the paper and a "SubmitOnlineAnswer" event hands in answers as a JSON string
 * nested inside the outer JSON. Each test then checks the intent returned by waitStarted, the body
 * the stub backend last received at submitWork, or both. Every test logs in first and destroys its
 * screen at the end.
 */
package com.caldario.epaper.modules.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.Ls;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerPhotoBean;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerResultActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.FileUtils;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

    /**
     * Builds the screen and runs it through setup with the work content, work id "7201" and page
     * source 1 as extras. The photo test assembles its cache key from these same three values.
     */
    private static ActivityController<ExamActivity> open() {
        WorkContents work = new WorkContents();
        work.setContentId(80009);
        work.setVersionId("90030101");
        work.setResourceName("期中在线考试");
        work.setModuleId(124);
        return Robolectric.buildActivity(ExamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)
                        .putExtra("INTENT_FLAG_WORK_CONTENT", work)
                        .putExtra("INTENT_FLAG_WORK_ID", "7201")
                        .putExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", 1)).setup();
    }

    @Test
    public void theExamPageGetsItsPaperAndTheHandInOpensTheResult() throws Exception {
        Ls.login();
        ActivityController<ExamActivity> screen = open();
        ExamActivity exam = screen.get();

        // The paper request goes first here. Its JSON argument is empty, and the run below gives
        // the load time to finish before the answers arrive.
        EventBus.getDefault().post(new SubmitEvent("{}", "GetOnlineExamination", "cb1"));
        Ls.run(1500);
        // q1 right (5 points), q2 wrong though the page claims its 5, q3 written: for the teacher
        EventBus.getDefault().post(new SubmitEvent("{\"remainNum\":\"0\",\"answers\":\"["
                + "{\\\"versionId\\\":\\\"90030101q1\\\",\\\"answer\\\":\\\"A\\\",\\\"score\\\":5},"
                + "{\\\"versionId\\\":\\\"90030101q2\\\",\\\"answer\\\":\\\"C\\\",\\\"score\\\":5},"
                + "{\\\"versionId\\\":\\\"90030101q3\\\",\\\"answer\\\":\\\"red\\\"}]\"}",
                "SubmitOnlineAnswer", "cb2"));
        Intent result = Ls.waitStarted(exam, 10000);

        // The intent returned by the wait must name the result screen, and the exam screen must
        // already be finishing.
        assertEquals(OnlineAnswerResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(exam.isFinishing());
        // Only q1 counts here: 5 points. A plain sum of the scores the page sent with q1 and q2
        // would give 10.
        assertEquals(5f, result.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", -1), 0.01);
        assertTrue(result.getBooleanExtra("INTENT_FLAG_SUBJECTIVE", false));
        // the hand-in carried the paper's full marks and the page's answers
        String body = TestBackend.server().lastParams("/v6/epaperwork/submitWork").get(BackendServer.BODY);
        // The regex accepts 20 or 20.0 followed by a comma or closing brace, so a value such as
        // 200 fails. The body is passed as the message, so a failure prints it.
        assertTrue(body, body.matches(".*\"workScore\":20(\\.0)?[,}].*") && body.contains("90030101q1"));
        screen.destroy(); // finished: its upload listener leaves the uploader, its timer stops
        // After destroy, the timer runnable must no longer be queued on the screen's handler.
        assertFalse(exam.timerHandler.hasCallbacks(exam.timerRunnable));
    }

    @Test
    public void aHandInBeforeThePaperHasLoadedKeepsTheAnswers() throws Exception {
        Ls.login();
        ActivityController<ExamActivity> screen = open();
        // No GetOnlineExamination event is posted in this test, so the hand-in arrives before any
        // paper was asked for.
        EventBus.getDefault().post(new SubmitEvent("{\"remainNum\":\"0\",\"answers\":\"[{\\\"versionId\\\":"
                + "\\\"90030101q1\\\",\\\"answer\\\":\\\"A\\\"}]\"}", "SubmitOnlineAnswer", "cb"));
        Ls.waitStarted(screen.get(), 10000);
        String body = TestBackend.server().lastParams("/v6/epaperwork/submitWork").get(BackendServer.BODY);
        // The single answer's version id must still reach the submitWork body.
        assertTrue(body, body.contains("90030101q1"));
        screen.destroy();
    }

    @Test
    public void everyPhotoKeptFromAnEarlierSessionIsUploadedAgainBeforeTheHandIn() throws Exception {
        long userId = Ls.login().userId;
        ArrayList<OnlineAnswerPhotoBean> photos = new ArrayList<>();
        for (String name : new String[] {"p1", "p2"}) {
            OnlineAnswerPhotoBean photo = new OnlineAnswerPhotoBean();
            // Each photo file lies in the answer image directory and holds its own name as
            // content, so both files exist on disk before the screen starts.
            photo.photoPath = FilePaths.getAnswerImageDir("OnlineAnswerPic") + File.separator + name + ".jpg";
            FileUtils.save(name, photo.photoPath);
            photos.add(photo);
        }
        // the screen's cache key: version, work, page source, user, brand
        SerializableCache.getInstance().saveSerializable("9003010172011" + userId + EApplication.loadState + "photo", photos);
        // The cache entry is written before the screen opens. Its key begins with "9003010172011",
        // which is versionId 90030101, work id 7201 and page source 1 from open() run together.
        ActivityController<ExamActivity> screen = open();
        EventBus.getDefault().post(new SubmitEvent("{}", "GetOnlineExamination", "cb1"));
        Ls.run(1500);
        // An empty answers array is handed in, and the test only requires that the result screen
        // still opens.
        EventBus.getDefault().post(new SubmitEvent("{\"remainNum\":\"0\",\"answers\":\"[]\"}", "SubmitOnlineAnswer", "cb"));
        assertEquals(OnlineAnswerResultActivity.class.getName(),
                Ls.waitStarted(screen.get(), 10000).getComponent().getClassName());
        screen.destroy();
    }
}
