/*
 * Tests the in-app web screens. BrowserActivity is opened through ImageHelper.openWebPage, and the
 * tests check its download handling, its offline panel and its page-prompt dialog.
 * DoWorkBrowerActivity, once its result page finishes loading, reads a downloaded chapter's files
 * and the saved answers and hands them to the page through a javascript: URL. open builds a bare
 * host Activity, lets openWebPage start the browser from it, and builds the browser from that
 * intent. The listen-work tests write the chapter files themselves: main.json names a catalogue,
 * the catalogue lists the module's resource by version id, and the resource file holds the content
 * passed to the page.
 */
package com.caldario.mobilelib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.epaper.ui.DoWorkBrowerActivity;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilelib.utils.UpgradeUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static final String PAGE = UpgradeUrls.HOST + "/h5/ranking/index.html?contentId=90010201";

    private static BrowserActivity open(String url, String title) {
        TestBackend.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageHelper.openWebPage(host, -1, url, title);
        // The browser is built from the intent openWebPage started, so the address and title
        // arrive as that call passed them.
        return Robolectric.buildActivity(BrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void webPageLoadsTheAddressAndHandsDownloadLinksToTheSystem() {
        BrowserActivity browser = open(PAGE, "排行榜");
        WebView web = browser.getWebView();
        // The address is loaded unchanged and the title is shown as given.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("排行榜", browser.getTitleText());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(";im-xixin-mobile"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        String apk = UpgradeUrls.HOST + "/v1/app/download/epaper.apk";
        // An .apk link is taken away from the WebView (true) and handed to the system as an
        // ACTION_VIEW intent with the same address.
        assertTrue(client.shouldOverrideUrlLoading(web, apk));
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());
        // Ordinary pages and search links return false, leaving them to the WebView, and start
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, UpgradeUrls.HOST + "/h5/ranking/index.html?contentId=2"));
        assertFalse(client.shouldOverrideUrlLoading(web, UpgradeUrls.HOST + "/h5/search?type=keyword"));
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheNoNetworkPanelUntilARetryFindsTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline for the browser's check.
        shadowOf(cm).setActiveNetworkInfo(null);
        BrowserActivity browser = open(PAGE, "排行榜");
        View panel = browser.findViewById(ResourceIds.IdRes.rel_no_net_work);
        View page = browser.findViewById(ResourceIds.IdRes.rel_pay_container);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        browser.findViewById(ResourceIds.IdRes.btn_try_again).performClick();
        // A retry while still offline keeps the panel.
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Loading about:blank changes the last loaded URL, so the check below can show that the
        // retry loaded PAGE again.
        browser.getWebView().loadUrl("about:blank");
        browser.findViewById(ResourceIds.IdRes.btn_try_again).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(PAGE, shadowOf(browser.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aPagePromptOffersItsDefaultTextAndAnswersWithWhatIsTyped() {
        BrowserActivity browser = open(PAGE, "排行榜");
        String[] answer = new String[1];
        // Calls the page's prompt directly with a message and a default text; the JsPromptResult's
        // receiver stores the answer the dialog confirms.
        shadowOf(browser.getWebView()).getWebChromeClient().onJsPrompt(browser.getWebView(), PAGE, "姓名", "小明",
                new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult()));
        // The dialog's views are reached by position: the first child of its content holds the
        // input as the first child of its third child.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) ((ViewGroup) root.getChildAt(2)).getChildAt(0);
        assertEquals("小明", input.getText().toString());
        input.setText("小红");
        ((ViewGroup) root.getChildAt(3)).getChildAt(1).performClick();
        assertEquals("小红", answer[0]);
    }

    private static void write(String path, String text) throws Exception {
        // Creates the parent folders first, since the chapter paths are nested.
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void doneListenSpeakWorkOpensTheResultPageAndHandsItTheResourceAndTheAnswers() throws Exception {
        // WebLogin.login gives a logged-in activity to start the work page from.
        Activity from = WebLogin.login();
        // The downloaded chapter (main.json -> catalogue -> resource) and the saved answers of the work.
        write(FilePaths.getMainJsonPath("9001", "900199"), "{\"catalogueFile\":\"c900199/catalogue.json\"}");
        // One catalogue entry for module 15 whose only resource has version x1 and parent 0 and
        // points at the resource file written next.
        write(FilePaths.getResourceRoot() + "/c900199/catalogue.json", "[{\"moduleInfo\":{\"moduleId\":15},\"resourceList\":"
                + "[{\"versionId\":\"x1\",\"parentVersionId\":\"0\",\"resourceFile\":\"c900199/res/exam_1.json\"}]}]");
        // The resource content the page must receive as the callback's first argument.
        write(FilePaths.getStorageDir("c900199/res/exam_1.json"), "{\"items\":[]}");
        // The saved answers, stored under answer id ans-1.
        write(FilePaths.getAnswerFilePath("ans-1"), "[{\"versionId\":\"q1\"}]");

        // Chapter 9001/900199, module 15 and resource x1 with parent 0 match the files written
        // above; ans-1, dw-t14 and q1 are the answer id, work id and version id the page must
        // receive.
        IntentLauncher.startDoWorkBrowserActivity(R.string.go_back, from, 2,
                TestModules.chapter("9001", "900199"), TestModules.module(15, null, TestModules.resource(null, null, "x1", "0")), 0,
                "ans-1", "dw-t14", "q1", "");
        DoWorkBrowerActivity page = Robolectric.buildActivity(DoWorkBrowerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = page.getWebView();
        // The result page is loaded first; the data arrive only after it finishes.
        assertEquals(EpaperConstants.listenResultUrl, shadowOf(web).getLastLoadedUrl());

        // Robolectric's WebView loads nothing, so the test reports the page as finished itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, EpaperConstants.listenResultUrl);
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        // The work id is sent to the server with the request for the work's corrections.
        assertEquals("dw-t14", TestBackend.server().lastParams("/v5/listen/getListenWorkCorrect").get("doworkId"));
        // The callback receives the resource JSON, the answers JSON, the answer folder with a
        // trailing slash in quotes, and the version id.
        assertEquals("javascript:callback({\"items\":[]},[{\"versionId\":\"q1\"}],'"
                + FilePaths.getAnswerDir("ans-1") + "/','q1')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void doneListenSpeakWorkOfAChapterNotOnTheDeviceSaysSoAndStopsTheProgress() throws Exception {
        Activity from = WebLogin.login();
        // A stale toast would satisfy the wait below at once, so it is reset first.
        ShadowToast.reset();
        // Chapter 900198 has no files written, so its main.json is missing.
        IntentLauncher.startDoWorkBrowserActivity(R.string.go_back, from, 2,
                TestModules.chapter("9001", "900198"), TestModules.module(15, null, TestModules.resource(null, null, "x1", "0")), 0,
                "ans-2", "dw-t15", "q1", "");
        DoWorkBrowerActivity page = Robolectric.buildActivity(DoWorkBrowerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = page.getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, EpaperConstants.listenResultUrl);
        // The progress bar shows as soon as the page finishes loading, before the files are read.
        assertTrue(page.isShowMiddleProgressBar());

        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // Once the missing-file toast has shown, the progress bar is hidden again.
        assertFalse(page.isShowMiddleProgressBar());
    }
}
