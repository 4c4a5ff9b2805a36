package com.caldario.epaper.modules.cordva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldario.epaper.AppResources;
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
public class OldPaperResultTest {

    @Test
    public void aPaperLeftUnsentReopensItsResultWhichSendsItOnce() throws Exception {
        Activity from = WebLogin.login();
        FileUtils.save("{\"title\":\"期中测验\",\"questions\":[{\"id\":\"q1\",\"type\":1}]}",
                FilePaths.getStorageDir("catalogue_1001_120103/resource/paper.json"));
        Module module = TestModules.module(124, "120103",
                TestModules.resource("期中测验", "catalogue_1001_120103/resource/paper.json", "p120103", "0"));
        DownLoadInfo chapter = TestModules.chapter("1001", "120103");
        VideoExplainNavigator.openCordovaWebView(AppResources.Strings.go_back, from, 1, "7002", chapter, module, 0,
                null, "0", null, "期中测验", 12, 11, null, "5001", 20);
        Intent paper = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        started(from, Void.class);

        // handed in on the page, then left before its result screen ran
        CordovaWebViewTestActivity first = Robolectric.buildActivity(CordovaWebViewTestActivity.class, paper).setup().get();
        Page.call(first.getCordovaWebView(), "Submit", "[{\"versionId\":\"q1\",\"score\":60}]", "60", "0");
        TestBackend.waitFor(() -> started(first, VideoExplainOnlineAnswerResultActivity.class) != null);
        settle();

        CordovaWebViewTestActivity again = Robolectric.buildActivity(CordovaWebViewTestActivity.class, paper).setup().get();
        final Intent[] found = new Intent[1];
        TestBackend.waitFor(() -> (found[0] = started(again, VideoExplainOnlineAnswerResultActivity.class)) != null);
        Intent old = found[0];
        assertTrue(old.getBooleanExtra("INTENT_FLAG_RESUBMIT", false));
        Answer answer = (Answer) old.getSerializableExtra("INTENT_FLAG_ANSWER");
        assertTrue(new File(answer.getDoWorkLocalPath()).isFile());

        final VideoExplainOnlineAnswerResultActivity result = Robolectric.buildActivity(
                VideoExplainOnlineAnswerResultActivity.class, old).setup().get();
        assertEquals("60分", ((TextView) result.findViewById(R.id.ver_score_tv)).getText().toString());
        final TextView state = (TextView) result.findViewById(R.id.ver_state_tv);
        TestBackend.waitFor(() -> result.getString(R.string.ver_submit_success).equals(state.getText().toString()));
        assertTrue(TestBackend.server().lastParams("/v6/epaperwork/submitWork").get("_body").contains("p120103"));
        result.findViewById(R.id.ver_done_btn).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(result).getResultCode());
        settle();

        CordovaWebViewTestActivity later = Robolectric.buildActivity(CordovaWebViewTestActivity.class, paper).setup().get();
        settle();
        assertNull(started(later, VideoExplainOnlineAnswerResultActivity.class));
    }

    /** The next screen of that class started (any others started before it are passed over). */
    private static Intent started(Activity activity, Class<?> screen) {
        for (Intent i; (i = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Lets the cache's background reads and writes finish and their answers arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
