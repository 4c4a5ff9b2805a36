/*
 * Drives the app's Cordova plugin through Page, as a loaded page's exec call would, on a logged-in
 * NewLsWorkRcordActivity, and checks what comes back through the native-to-JS queue. An answer is
 * matched by its encoded prefix and callback id. "S01 <id>" is a success with status OK and no
 * kept callback. F07 and F08 are Cordova's INVALID_ACTION and JSON_EXCEPTION statuses. Answers
 * that need the backend server are awaited with TestBackend.waitFor, which runs the main looper
 * until they arrive.
 */
package com.caldario.epaper.modules.cordva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.cordva.html.NewLsWorkRcordActivity;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The web bridge's own answers and its error paths, called as a page's cordova.exec would. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest {
    private CordovaWebView web;

    @Before
    public void openAPage() {
        // The login comes before the activity is built, so delegated requests with auth have a
        // login to carry, as the first test checks.
        WebLogin.login();
        web = Robolectric.buildActivity(NewLsWorkRcordActivity.class, new Intent()).setup().get().getCordovaWebView();
    }

    @Test
    public void aDelegatedRequestCarriesTheLoginAndAnswersThePage() {
        // The returned callback id is what the answer must carry, so "S01 id " ties the message to
        // this call. The url, auth, type and param all travel inside the one JSON argument.
        String id = Page.call(web, "SendDelegateRequest", "{\"url\":\"" + UpgradeUrls.HOST
                + "/v5/errorbook/list?pageIndex=1\",\"auth\":1,\"type\":\"GET\","
                + "\"param\":{\"brandId\":\"1\",\"pageSize\":\"5\"}}");
        TestBackend.waitFor(() -> {
            String got = Page.received(web);
            return got.contains("S01 " + id + " ") && got.contains("\"totalCount\"") && got.contains("\"errcode\":0");
        });
    }

    @Test
    public void aDelegatedRequestToAnotherHostGoesWithoutTheLogin() {
        String id = Page.call(web, "SendDelegateRequest", "{\"url\":\"" + UpgradeUrls.HOST.replace("127.0.0.1", "localhost")
                + "/v5/other/host?q=1\",\"auth\":1,\"type\":\"GET\"}");
        TestBackend.waitFor(() -> Page.received(web).contains("S01 " + id + " s"));
        assertEquals("{_method=GET, q=1}", TestBackend.server().lastParams("/v5/other/host").toString());
    }

    @Test
    public void aDelegatedRequestWhoseLoginIsRefusedSendsTheUserToLogIn() {
        // Here the server refuses the login. The test waits for an AlertDialogBuilder dialog to be
        // showing, then checks that the page got no message at all for this id.
        String id = Page.call(web, "SendDelegateRequest", "{\"url\":\"" + UpgradeUrls.HOST
                + "/v5/errorbook/list\",\"auth\":0,\"type\":\"POST\",\"param\":{\"brandId\":\"1\"}}");
        TestBackend.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialogBuilder && d.isShowing();
        });
        assertTrue(!Page.received(web).contains(id));
    }

    @Test
    public void aFailedDelegatedRequestStillAnswersThePage() {
        String id = Page.call(web, "SendDelegateRequest", "{\"url\":\"" + UpgradeUrls.HOST
                + "/v5/no/such/path\",\"auth\":1,\"type\":\"GET\"}");
        // A path the server does not serve still ends in a success answer with a string payload
        // (the s after the id), so the page is not left waiting.
        TestBackend.waitFor(() -> Page.received(web).contains("S01 " + id + " s"));
    }

    @Test
    public void anUnknownActionOrBadArgumentsAreRefused() {
        String unknown = Page.call(web, "OpenSesame", "{}");
        // DelectErrorBook is a known action but {} lacks its fields, so it is refused with F08.
        // OpenSesame is no action at all and gets F07. Both are refused at once, so one read with
        // no wait sees them.
        String bad = Page.call(web, "DelectErrorBook", "{}");
        String got = Page.received(web);
        assertTrue(got, got.contains("F07 " + unknown + " "));
        assertTrue(got, got.contains("F08 " + bad + " "));
    }
}
