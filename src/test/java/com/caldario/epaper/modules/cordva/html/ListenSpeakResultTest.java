/*
 * Opens a listen-speak result page through IntentLauncher and checks what its plugin answers: user
 * info with doWorkId and the checked resource ids, the work status, and the saved result JSON. The
 * chapter's main JSON, its catalogue and the resource file for ls1 are written to storage first,
 * so GetJsonData finds the result by the module's versionId. The last step repeats that call with
 * the user info cleared from the application and from shared storage.
 */
package com.caldario.epaper.modules.cordva.html;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


@RunWith(RobolectricTestRunner.class)
public class ListenSpeakResultTest {

    @Test
    public void theResultPageGetsTheUserTheWorkStateAndTheSavedResult() throws Exception {
        Activity from = WebLogin.login();
        // The main JSON names the catalogue file, and the catalogue lists module 15 with two
        // resources. ls1 maps to speak_1.json, which holds totalScore 88, while ls0 points to
        // another file, so only a versionId match yields 88.
        FileUtils.save("{\"catalogueFile\":\"catalogue_1001_130301/catalogue.json\"}",
                FilePaths.getMainJsonPath("1001", "130301"));
        FileUtils.save("[{\"moduleInfo\":{\"moduleId\":15,\"cId\":\"130301\"},\"resourceList\":[{\"versionId\":\"ls0\","
                + "\"resourceFile\":\"catalogue_1001_130301/resource/other_1.json\"},{\"versionId\":\"ls1\","
                + "\"resourceFile\":\"catalogue_1001_130301/resource/speak_1.json\"}]}]",
                FilePaths.getStorageDir("catalogue_1001_130301/catalogue.json"));
        FileUtils.save("{\"totalScore\":88}", FilePaths.getStorageDir(
                "catalogue_1001_130301/resource/speak_1.json"));
        // Only moduleId 15 and versionId ls1 are set; name, file and cId stay null, so the result
        // file has to be found through the catalogue.
        Module module = TestModules.module(15, null, TestModules.resource(null, null, "ls1", null));
        DownLoadInfo chapter = TestModules.chapter("1001", "130301");

        IntentLauncher.startNewLsWorkRecordActivity(null, R.string.go_back, from, chapter, module,
                "ls1", "9001", "听说作业", 1, 0);
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        NewLsWorkRcordActivity page = Robolectric.buildActivity(NewLsWorkRcordActivity.class, next).setup().get();
        final CordovaWebView web = page.getCordovaWebView();

        Page.call(web, "GetUserInfo", "{\"source\":3}");
        Page.call(web, "GetWorkStatus", "{\"source\":3}");
        String got = Page.received(web);
        // Both calls answer synchronously and are read in one drain. The doWorkId 9001 and
        // resource id ls1 come from the launcher's arguments.
        assertTrue(got, got.contains("\"doWorkId\":\"9001\"") && got.contains("\"checkResouresIds\":\"ls1\"")
                && got.contains("\"userId\":" + WebLogin.USER_ID));
        assertTrue(got, got.contains("{\"workStatus\":1}"));

        Page.call(web, "GetJsonData", "{\"source\":3}");
        TestBackend.waitFor(() -> Page.received(web).contains("{\"totalScore\":88}"));

        // asked again while the user's info is not loaded
        EApplication.getInstance().setUserInfo(null);
        CWSys.setSharedSerializable("SHARE_KEY_USER_INFO_BASE", null);
        Page.call(web, "GetJsonData", "{\"source\":3}");
        TestBackend.waitFor(() -> Page.received(web).contains("{\"totalScore\":88}"));
    }
}
