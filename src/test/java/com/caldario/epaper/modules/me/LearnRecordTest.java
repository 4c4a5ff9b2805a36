/*
 * Covers the learn-record screen opened from the Me tab, in two cases. A new user's record page
 * carries the stored access token, client id and user id in its URL, takes its title and share
 * button from page actions, and returns RESULT_OK on back. For the start account 100001, old
 * records replay through the JumpToOldRead and JumpToOldListen_Speak actions once their files have
 * been downloaded. Page actions go in through Page.call on the screen's Cordova web view, and
 * started screens are read back from the shadows.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.epaper.ui.DoWorkBrowerActivity;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.me.ui.LearnRecordH5Activity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.epaper.widget.ShareDialog;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.stub.BackendServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** The Me tab's learn record: the signed-in user's record page, titled and shared as the page asks. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordTest {

    @Test
    public void learnRecordOpensTheUsersRecordPageAndSharesWhatThePageOffers() throws Exception {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = MeTabTest.meTab(a);
        // One second of real time passes, with the looper idling, so the Me tab has loaded before
        // the tap.
        Me.settle(1000);
        main.findViewById(R.id.me_learn_record).performClick();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts the learn record with request code 20.
        assertEquals(20, opened.requestCode);
        ActivityController<LearnRecordH5Activity> screen = Robolectric.buildActivity(LearnRecordH5Activity.class,
                opened.intent).setup();
        LearnRecordH5Activity record = screen.get();
        assertEquals("学习记录", record.getTitleText());
        // Only the URL up to and including &brandId= is compared. The cut ends 9 characters past
        // the marker's index, which is the marker's length, so anything after it is ignored.
        String url = Shadows.shadowOf(record.webView).getLastLoadedUrl();
        assertEquals(AppUrls.LEARN_RECORD_URL + "accessToken=" + VerifyInfoStore.getVerifyInfo().getAccessToken()
                + "&clientId=" + VerifyInfoStore.getVerifyInfo().getClientId() + "&userId=" + a.userId + "&brandId=",
                url.substring(0, url.indexOf("&brandId=") + 9));

        Page.call(record.getCordovaWebView(), "SetTitle", "{\"title\":\"第一单元跟读\"}");
        assertEquals("第一单元跟读", record.getTitleText());
        Page.call(record.getCordovaWebView(), "GetShareInfo",
                "{\"moduleId\":10,\"score\":\"87\",\"title\":\"第一单元跟读\",\"url\":\"http://example.com/r\"}");
        // titleBar and its imgRightBtn are private fields, so the share button is reached by
        // reflection. Its visibility is checked after GetShareInfo.
        Field bar = BaseActivity.class.getDeclaredField("titleBar");
        bar.setAccessible(true);
        Object titleBar = bar.get(record);
        Field img = titleBar.getClass().getDeclaredField("imgRightBtn");
        img.setAccessible(true);
        View share = (View) img.get(titleBar);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // Back finishes the screen, reporting RESULT_OK to the main screen's request 20.
        record.onBackPressed();
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(record).getResultCode());
        // stopped as the system stops a finished screen: it leaves the event bus the page's actions come through
        screen.pause().stop();
    }

    @Test
    public void theStartAccountsOldRecordsOpenAfterOneDownloadOfTheirPackages() throws Exception {
        // Downloads are needed below, so storage, a network and the download service are set up
        // before anything is opened.
        Me.downloader();
        // Account 100001 already exists on the server, and its answers hold the old records that
        // old() picks.
        MainActivity main = MeTabTest.meTab(Me.server().account(100001));
        main.findViewById(R.id.me_learn_record).performClick();
        LearnRecordH5Activity record = Robolectric.buildActivity(LearnRecordH5Activity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();

        // the old follow-read record plays its recordings
        Page.call(record.getCordovaWebView(), "JumpToOldRead", new Gson().toJson(Me.map("params", old(10))));
        Me.waitFor(() -> Shadows.shadowOf(record).peekNextStartedActivity() != null);
        Intent play = Shadows.shadowOf(record).getNextStartedActivity();
        assertEquals(TheHearingActivity.class.getName(), play.getComponent().getClassName());
        List<String> recordings = play.getStringArrayListExtra("INTENT_FLAG_OBJ_LIST");
        // Two recordings are expected, and the second must be a non-empty file reached through its
        // file URI.
        assertEquals(2, recordings.size());
        assertTrue(new File(URI.create(recordings.get(1))).length() > 0);

        // the old listen-speak record: the first ask downloads the chapter and the answers, the next opens the result
        Map<String, Object> ls = old(15);
        // The package's file name, minus its extension, names the answer directory. For a URL
        // ending in /pkg.zip, that is pkg.
        String url = (String) ls.get("doWorkPackageUrl");
        String sent = new Gson().toJson(Me.map("params", ls));
        Page.call(record.getCordovaWebView(), "JumpToOldListen_Speak", sent);
        // The first call starts no screen, so the wait is for two files: the chapter's main.json
        // for 1003/130101 and the answers' main.json.
        Me.waitFor(() -> new File(FilePaths.getMainJsonPath("1003", "130101")).exists() && new File(FilePaths.getAnswerDir(
                url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'))), "main.json").exists());
        // The same payload, sent once both files are there, starts DoWorkBrowerActivity.
        Page.call(record.getCordovaWebView(), "JumpToOldListen_Speak", sent);
        Me.waitFor(() -> Shadows.shadowOf(record).peekNextStartedActivity() != null);
        DoWorkBrowerActivity result = Me.follow(record, DoWorkBrowerActivity.class);
        WebView web = result.getWebView();
        assertEquals(EpaperConstants.listenResultUrl, Shadows.shadowOf(web).getLastLoadedUrl());
        // The result URL is also fetched over HTTP and must answer 200.
        assertEquals(200, ((HttpURLConnection) new URL(EpaperConstants.listenResultUrl).openConnection()).getResponseCode());
        // The shadow web view loads nothing itself, so onPageFinished is called by hand. The
        // screen then pushes the record as a javascript:callback(...) URL, which is polled for.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, EpaperConstants.listenResultUrl);
        Me.waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:callback("));
        String pushed = Shadows.shadowOf(web).getLastLoadedUrl();
        // The pushed call must carry a total score of 10 and an answer with content A. On failure,
        // the whole URL is printed.
        assertTrue(pushed, pushed.contains("\"totalScore\":10") && pushed.contains("\"content\":\"A\""));
    }

    /** The start account's learn record of this module, as the record page lists it. */
    private static Map<String, Object> old(int moduleId) {
        // Takes the first of account 100001's answers with workId "0" and this module id, and
        // get() throws if none matches. moduleId is compared through Number, so any numeric type
        // matches.
        return Me.answers(100001).stream().filter(r -> "0".equals(r.get("workId"))
                && ((Number) r.get("moduleId")).intValue() == moduleId).findFirst().get();
    }
}
