/*
 * Hands in a paper from its page and follows it through. Submit on the plugin starts
 * VideoExplainOnlineAnswerResultActivity with an Answer that holds the score and a local work
 * file. Building that screen sends the work to the server's submitWork, and Done sets RESULT_OK.
 * The paper JSON is written beforehand where the module's resource file points, so no download is
 * needed.
 */
package com.caldario.epaper.modules.cordva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PaperSubmitTest {

    @Test
    public void aPaperHandedInFromThePageIsPackedAndSent() throws Exception {
        Activity from = WebLogin.login();
        FileUtils.save("{\"title\":\"单元测验\",\"questions\":[{\"id\":\"q1\",\"type\":1,\"body\":\"Hello?\"}]}",
                FilePaths.getStorageDir("catalogue_1001_120102/resource/paper.json"));
        Module module = TestModules.module(124, "120102",
                TestModules.resource("单元测验", "catalogue_1001_120102/resource/paper.json", "p120102", "0"));
        DownLoadInfo chapter = TestModules.chapter("1001", "120102");
        VideoExplainNavigator.openCordovaWebView(R.string.go_back, from, 1, "7001", chapter, module, 0,
                null, "0", null, "单元测验", 12, 11, null, "5001", 20);
        // The navigator starts the paper for a result; its intent is replayed into the test
        // activity so the plugin sees the same extras.
        Intent next = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        final CordovaWebViewTestActivity page = Robolectric.buildActivity(CordovaWebViewTestActivity.class, next).setup().get();

        // The score is passed as the string "80"; the Answer built from it must hold 80 within
        // 0.01.
        Page.call(page.getCordovaWebView(), "Submit", "[{\"versionId\":\"q1\",\"score\":80}]", "80", "0");
        // peekNextStartedActivity waits without using up the intent, so the getNextStartedActivity
        // call that follows still gets the result screen.
        TestBackend.waitFor(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
        Intent result = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(VideoExplainOnlineAnswerResultActivity.class.getName(), result.getComponent().getClassName());
        Answer answer = (Answer) result.getSerializableExtra("INTENT_FLAG_ANSWER");
        assertEquals(80f, answer.getActualScore(), 0.01);
        // The packed work file must exist on disk before the result screen sends it.
        assertTrue(new File(answer.getDoWorkLocalPath()).isFile());

        final VideoExplainOnlineAnswerResultActivity done = Robolectric.buildActivity(
                VideoExplainOnlineAnswerResultActivity.class, result).setup().get();
        final TextView state = (TextView) done.findViewById(R.id.ver_state_tv);
        // The state text reaches ver_submit_success only after the server answers. The sent body
        // must carry p120102, the resource's versionId.
        TestBackend.waitFor(() -> done.getString(R.string.ver_submit_success).equals(state.getText().toString()));
        assertTrue(TestBackend.server().lastParams("/v6/epaperwork/submitWork").get("_body").contains("p120102"));
        done.findViewById(R.id.ver_done_btn).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(done).getResultCode());
    }
}
