/*
 * Covers the error book from two entry points. A video page opened through VideoExplainNavigator
 * uses the plugin to add, list and delete a question on the backend server. The Me tab's button
 * opens the error book page, which pushes the user's stored entries into the page through setData.
 * Each answer is read from the page's message queue or from the last JavaScript evaluated on the
 * shadow WebView. TestBackend.waitFor runs the main looper until that answer arrives.
 */
package com.caldario.epaper.modules.cordva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.me.ui.MeFragment;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.ui.MainActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ErrorBookTest {

    @Test
    public void aVideoPageKeepsQuestionsInTheErrorBookThroughThePlugin() {
        Activity from = WebLogin.login();
        Module module = TestModules.module(123, "110201",
                TestModules.resource("视频讲解", "catalogue_1001_110201/resource/video.json", "v110201", null));
        VideoExplainNavigator.openCordovaWebView(R.string.go_back, from, 0, "7001",
                TestModules.chapter("1001", "110201"), module, 0,
                null, "0", null, "视频讲解", 12, 11, null, "5001", 20);
        // The navigator starts the page for a result from the logged-in activity. Its intent is
        // replayed into CordovaWebViewTestActivity so the plugin runs with the same extras.
        Intent next = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
        CordovaWebViewTestActivity page = Robolectric.buildActivity(CordovaWebViewTestActivity.class, next).setup().get();
        final CordovaWebView web = page.getCordovaWebView();

        // Both calls answer synchronously, so one drain of the queue holds both. " n1" is an
        // encoded numeric payload of 1.
        Page.call(web, "GetNetState", "{}");
        Page.call(web, "GetUserInfo", "{\"source\":1}");
        String got = Page.received(web);
        assertTrue(got.contains(" n1"));
        assertTrue(got.contains("\"userId\":" + WebLogin.USER_ID));

        Page.call(web, "AddErrorBook", "{\"resourceName\":\"第2题\",\"subjectId\":3,\"versionId\":\"v110201-q2\","
                + "\"moduleId\":123,\"cId\":\"110201\",\"packageId\":\"1001\",\"doWorkId\":\"0\",\"typeId\":1}");
        // The add is answered with the number 1 once the server has replied. The versionId
        // v110201-q2 is what the later listings are searched for.
        TestBackend.waitFor(() -> Page.received(web).contains(" n1"));

        Page.call(web, "SelectErrorBook", "{\"pageIndex\":1,\"pageSize\":10}");
        TestBackend.waitFor(() -> {
            String book = Page.received(web);
            return book.contains("v110201-q2") && book.contains("第2题");
        });

        // The same delete runs twice. The first is answered with 1 and the second, for an entry
        // already removed, with 2, so the two cases come back distinguishable.
        Page.call(web, "DelectErrorBook", "{\"versionId\":\"v110201-q2\"}");
        TestBackend.waitFor(() -> Page.received(web).contains(" n1"));
        Page.call(web, "DelectErrorBook", "{\"versionId\":\"v110201-q2\"}");
        TestBackend.waitFor(() -> Page.received(web).contains(" n2"));

        Page.call(web, "SelectErrorBook", "{\"pageIndex\":1,\"pageSize\":10}");
        TestBackend.waitFor(() -> {
            String book = Page.received(web);
            // Requiring a non-empty read keeps an empty drain from passing before the list
            // arrives. A list without v110201-q2 shows the delete took effect.
            return book.length() > 0 && !book.contains("v110201-q2");
        });
        assertFalse(page.isFinishing());
    }

    @Test
    public void theMeTabsErrorBookButtonOpensTheUsersErrorBook() {
        WebLogin.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // main_tab3 switches to the Me tab. The fragment change is posted, so each wait round also
        // advances the looper clock by 20 ms until MeFragment is current and visible.
        main.findViewById(R.id.main_tab3).performClick();
        TestBackend.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return main.getCurrentFragment() instanceof MeFragment && main.getCurrentFragment().isVisible();
        });
        main.findViewById(R.id.btn_temp_wrong_question_book).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        CordovaWebViewTestActivity page = Robolectric.buildActivity(CordovaWebViewTestActivity.class, next).setup().get();
        assertEquals("错题本", page.getTitleText());
        String url = Shadows.shadowOf(page.webView).getLastLoadedUrl();
        // The shadow WebView loads nothing by itself, so page start and page finish are fired by
        // hand on its client before waiting for the script the activity pushes.
        Shadows.shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, url, null);
        Shadows.shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, url);
        TestBackend.waitFor(() -> {
            // Each round idles 200 ms so delayed posts can run. The pushed script must be a
            // setData call that carries the user's stored entry 90010201-q1.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String pushed = Shadows.shadowOf(page.webView).getLastEvaluatedJavascript();
            return pushed != null && pushed.startsWith("javascript:setData(") && pushed.contains("90010201-q1");
        });
        // Back closes the error book page, unlike the plugin calls in the first test, which left
        // it open.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
