/*
 * Tests the online answer screen, whose Cordova page talks to the app through named calls. open
 * writes the chapter package the test backend produces to storage and unpacks it, then builds the
 * content, module and chapter records. It waits until the app has unpacked its web pages, starts
 * the screen from the given activity and returns its controller. The tests call page actions
 * through Page.call and poll Page.received for what the page was sent. They check the submit
 * request the server saw, the result screen started and a draft that comes back when the paper is
 * reopened.
 */
package com.caldario.epaper.modules.onlineanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.ZipPackageUtils;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;
import com.caldario.zip.ZipExtractor;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OnlineAnswerTest {

    private static ActivityController<OnlineAnswerCordovaActivity> open(Activity from) throws Exception {
        // the chapter package as the stand-in serves it, with its paper (q1: key A, 100 points)
        File zip = new File(FilePaths.getStorageDir("110102.zip"));
        // The storage directory may not exist yet, so it is created before the package is written.
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), BooksApi.chapterZip(TestBackend.server(), "110102"));
        // Unpacks into the storage root; the resource built next names a path inside the unpacked
        // package.
        ZipExtractor.unzip(zip, FilePaths.getStorageDir(""));
        ModuleContent content = TestModules.resource("单元测验", "catalogue_1001_110102/resource/paper.json", "o110102", "0");
        Module module = TestModules.module(124, "110102", content);
        DownLoadInfo chapter = TestModules.chapter("1001", "110102");

        // The web pages are unpacked from the app's assets on first use; the answer screen opens once they are there.
        ZipPackageUtils.initLocalPackages(from, null);
        // The paper page's script and the video page must both exist before the screen starts;
        // initLocalPackages unpacks them asynchronously, so the test polls for both files.
        TestBackend.waitFor(() -> new File(FilePaths.getOnlinePaperDir(), "paper.js").exists()
                && new File(FilePaths.getNewVideoDir(), "newVideo.html").exists());
        // The 80002 passed here reaches the submit request as its contentId, which the first test
        // checks.
        MeNavigator.startOnlineAnswer(from, content, module, chapter, 0, 1, "0", 80002, 23);
        // The screen starts asynchronously, so the test peeks until an intent is there and only
        // then takes it.
        TestBackend.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(OnlineAnswerCordovaActivity.class, next).setup();
    }

    private static CordovaWebView web(Activity a) {
        return ((SystemWebView) a.findViewById(R.id.system_webview)).getCordovaWebView();
    }

    @Test
    public void aPaperIsAnsweredHandedInAndScored() throws Exception {
        Activity from = WebLogin.login();
        final OnlineAnswerCordovaActivity paper = open(from).get();
        final CordovaWebView web = web(paper);

        // Asks the page for the paper; once the page has been sent text containing ref_score, the
        // paper has been delivered.
        Page.call(web, "GetOnlineExamination", "{}");
        TestBackend.waitFor(() -> Page.received(web).contains("ref_score"));

        // answers is itself a JSON string inside the JSON object, so its quotes are escaped twice,
        // once for the inner string and once for Java.
        String answers = "{\"remainNum\":\"0\",\"answers\":\"[{\\\"versionId\\\":\\\"q1\\\",\\\"answer\\\":\\\"A\\\",\\\"score\\\":100}]\"}";
        Page.call(web, "SubmitOnlineAnswer", answers);
        // Handing in ends with the result screen being started, so the test polls for it.
        TestBackend.waitFor(() -> Shadows.shadowOf(paper).peekNextStartedActivity() != null);
        Intent result = Shadows.shadowOf(paper).getNextStartedActivity();
        assertEquals(OnlineAnswerResultActivity.class.getName(), result.getComponent().getClassName());
        // The server's doWorkId starts with dw-, and both scores equal the 100 points of the
        // single correct answer.
        assertTrue(result.getStringExtra("INTENT_FLAG_DO_WORK_ID").startsWith("dw-"));
        assertEquals(100f, result.getFloatExtra("INTENT_FLAG_WORK_SCORE", 0), 0.01);
        assertEquals(100f, result.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", 0), 0.01);

        // The body of the last submitWork request must carry the content id given in open and the
        // answered question.
        String sent = TestBackend.server().lastParams("/v6/epaperwork/submitWork").get(BackendServer.BODY);
        assertTrue(sent.contains("\"contentId\":80002"));
        assertTrue(sent.contains("q1"));
    }

    @Test
    public void answersHandedInBeforeThePaperIsReadAreKept() throws Exception {
        // Answers are handed in before GetOnlineExamination is ever called, and must still reach
        // the server.
        final OnlineAnswerCordovaActivity paper = open(WebLogin.login()).get();
        Page.call(web(paper), "SubmitOnlineAnswer", "{\"remainNum\":\"0\",\"answers\":\"[{\\\"versionId\\\":\\\"q1\\\",\\\"answer\\\":\\\"A\\\"}]\"}");
        TestBackend.waitFor(() -> Shadows.shadowOf(paper).peekNextStartedActivity() != null);
        String sent = TestBackend.server().lastParams("/v6/epaperwork/submitWork").get(BackendServer.BODY);
        assertTrue(sent, sent.contains("q1"));
    }

    @Test
    public void aDraftKeptByThePageComesBackWhenThePaperIsOpenedAgain() throws Exception {
        Activity from = WebLogin.login();
        ActivityController<OnlineAnswerCordovaActivity> screen = open(from);
        OnlineAnswerCordovaActivity paper = screen.get();
        final CordovaWebView web = web(paper);
        // Saves a draft with one answer, B, and one question still to do.
        Page.call(web, "SetOnlineAnswer", "{\"remainNum\":\"1\",\"answers\":\"[{\\\"versionId\\\":\\\"q1\\\",\\\"answer\\\":\\\"B\\\"}]\"}");
        // Gives the draft 300 ms to be kept before the screen closes.
        Thread.sleep(300);
        paper.finish();
        screen.destroy();
        assertFalse(paper.handler.hasCallbacks(paper.timerTask)); // the timer stops with the screen

        // A second screen for the same paper, opened from the same login; GetOnlineAnswer must
        // send back the saved answer B, which arrives inside an escaped JSON string.
        final CordovaWebView again = web(open(from).get());
        Page.call(again, "GetOnlineAnswer", "{}");
        TestBackend.waitFor(() -> Page.received(again).contains("\\\"answer\\\":\\\"B\\\""));
    }
}
