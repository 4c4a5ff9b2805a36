/*
 * Checks the two video paths reached from pages: the explanation player started for a result, and
 * the course page's IsCanOpenVideo call that is gated on the book's service. The first test
 * follows playVideo to VodPlayActivity and reads the result the player returns on finish. The
 * second drives the course page through Page.call and reads the page's replies with Page.received,
 * switching the book's service on the fake server between calls.
 */
package com.caldario.epaper.modules.viedoexplantion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.cordva.html.NewVideoExplationActivity;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.modules.viedoexplantion.player.VodPlayActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.stub.BooksApi;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void theExplanationVideoPlaysAndAnswersThePageThatAskedForIt() {
        Activity from = WebLogin.login();
        // Logging in must have started the video engine before a video is requested.
        assertTrue(EApplication.cdeStarted);
        VideoExplainNavigator.playVideo(1012, "ActivityPlugin9", R.string.go_back, from,
                "YOUR_LECLOUD_UU", "letv-90010301-1", true, -1, "知识点讲解");
        // The player is started for a result, so the intent is read from the for-result list.
        Intent next = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(VodPlayActivity.class.getName(), next.getComponent().getClassName());

        VodPlayActivity player = Robolectric.buildActivity(VodPlayActivity.class, next).setup().get();
        player.finish();
        // Finishing without playing still returns RESULT_OK with the id of the page plugin that
        // asked, so the answer reaches that page.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(player).getResultCode());
        Intent answer = Shadows.shadowOf(player).getResultIntent();
        assertEquals("ActivityPlugin9", answer.getStringExtra("INTENT_FLAG_ID"));
        // The default of -1 tells an absent extra from the 0 the player sets.
        assertEquals(0, answer.getIntExtra("KEY_MASTER_STATE", -1));
    }

    @Test
    public void aCourseVideoOpensOnlyOnceTheBookIsBought() {
        Activity from = WebLogin.login();
        // Module 126 for chapter 110201 with a single resource pointing at a video JSON file in
        // the chapter's catalogue.
        Module module = TestModules.module(126, "110201",
                TestModules.resource("知识点讲解", "catalogue_1001_110201/resource/video.json", "v110201", null));
        DownLoadInfo chapter = TestModules.chapter("1001", "110201");

        VideoExplainNavigator.openVideoExplanation(R.string.go_back, from, chapter, module, 0, null,
                "视频教程", 11, new ArrayList<EpaperInfo.Server>(), new EpaperInfo(), "5001");
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        NewVideoExplationActivity course = Robolectric.buildActivity(NewVideoExplationActivity.class, next).setup().get();
        final CordovaWebView web = course.getCordovaWebView();
        String video = "{\"source\":2,\"childData\":{\"letv\":\"vu_demo_1\",\"videoTitle\":\"知识点讲解\"}}";

        // The page asks whether this video may open; with the book not bought the reply contains
        // n0 and a dialog is shown.
        Page.call(web, "IsCanOpenVideo", video);
        TestBackend.waitFor(() -> Page.received(web).contains(" n0"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Marked valid only for the second call and reset in finally so later tests see book 1001
        // as not bought; the reply then contains n1.
        BooksApi.setValid(TestBackend.server(), "1001", true);
        try {
            Page.call(web, "IsCanOpenVideo", video);
            TestBackend.waitFor(() -> Page.received(web).contains(" n1"));
        } finally {
            BooksApi.setValid(TestBackend.server(), "1001", false);
        }
    }
}
