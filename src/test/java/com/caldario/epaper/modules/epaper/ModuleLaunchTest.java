/*
 * Tests how modules open from the contents screen of a downloaded chapter. A module item first
 * triggers a checkValid request for the book, and the buy screen opens until the stub marks that
 * book valid. ModuleLauncher.openModuleByType maps module ids to screens, and module 10 shows a
 * ReadChooseDialog instead. The hearing screen plays every clip of a chapter. The server is
 * shared, so tearDown resets both books' validity after each test.
 */
package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.NewContentActivity;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.Ls;
import com.caldario.epaper.util.ModuleLauncher;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.ReadChooseDialog;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModuleLaunchTest {

    @Before
    public void setUp() {
        DownloadTaskManager.release();
        Books.startDownloader();
        Books.wifi();
    }

    @After
    public void tearDown() {
        // Validity set by one test would otherwise carry over into later tests on the same server.
        BooksApi.setValid(Books.server(), "1001", false);
        BooksApi.setValid(Books.server(), "1002", false);
    }

    /** The contents screen of chapter 110101 (modules 10 and 5), downloaded through the catalogue. */
    private static NewContentActivity contents() {
        return contents(ChapterDownloadTest.catalogue(), "Part A Let's talk", "1001", "110101");
    }

    /**
     * The first tap downloads the chapter and the second opens it. The method returns once the
     * contents list has its adapter.
     */
    private static NewContentActivity contents(CatalogNewActivity catalog, String name, String book, String chapter) {
        Books.tapText(catalog, name);
        ChapterDownloadTest.awaitDownloaded(book, chapter);
        Books.tapText(catalog, name);
        Books.waitFor(() -> Shadows.shadowOf(catalog).peekNextStartedActivity() != null);
        NewContentActivity contents = Books.follow(catalog, NewContentActivity.class);
        ListView list = (ListView) contents.findViewById(R.id.list_view);
        Books.waitFor(() -> list.getAdapter() != null);
        return contents;
    }

    private static String opened(NewContentActivity contents) {
        Books.waitFor(() -> Shadows.shadowOf(contents).peekNextStartedActivity() != null);
        // The intent is consumed, so the next call to opened sees only a newly started screen.
        Intent next = Shadows.shadowOf(contents).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void moduleOpensOnlyAfterThePurchaseCheckSaysValid() {
        NewContentActivity contents = contents();
        ListView list = (ListView) contents.findViewById(R.id.list_view);
        // Position 1 is the chapter's second content item.
        list.performItemClick(null, 1, 1);
        assertEquals("com.caldario.epaper.modules.me.ui.BuyServiceActivity", opened(contents));
        // The purchase check sends the book id as goodsId.
        assertEquals("1001", Books.server().lastParams("/v1/jfyservice/v2/checkValid").get("goodsId"));

        BooksApi.setValid(Books.server(), "1001", true);
        // The same item now passes the check and opens the hearing screen.
        list.performItemClick(null, 1, 1);
        assertEquals("com.caldario.epaper.modules.epaper.ui.TheHearingActivity", opened(contents));
    }

    @Test
    public void validModulesOpenTheirScreenByModuleId() {
        NewContentActivity contents = contents();
        BooksApi.setValid(Books.server(), "1001", true);
        // The real downloaded content item is reused, so each built module refers to files that
        // exist.
        ModuleContent resource = (ModuleContent) ((ListView) contents.findViewById(R.id.list_view)).getAdapter().getItem(1);
        // Several ids share a screen: 5 and 30 both open the hearing screen, and 123 and 126 both
        // open the video screen.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(5, "com.caldario.epaper.modules.epaper.ui.TheHearingActivity");
        screens.put(30, "com.caldario.epaper.modules.epaper.ui.TheHearingActivity");
        screens.put(7, "com.caldario.epaper.modules.cordva.html.TimeNewsActivity");
        screens.put(15, "com.caldario.epaper.modules.epaper.ui.newlistenspeak.NewListenSpeakActivity");
        screens.put(123, "com.caldario.epaper.modules.cordva.html.NewVideoExplationActivity");
        screens.put(126, "com.caldario.epaper.modules.cordva.html.NewVideoExplationActivity");
        screens.put(124, "com.caldario.epaper.modules.onlineanswer.OnlineAnswerCordovaActivity");
        for (Map.Entry<Integer, String> e : screens.entrySet()) {
            // Each call uses the same chapter row and resource, varying only the module id.
            ModuleLauncher.openModuleByType(contents, DownLoadDbHelper.queryByIds("1001", "110101"), module(e.getKey(), resource),
                    null, resource, 11, "1.0", null, 0);
            // On failure, the assertion message names the module id that opened the wrong screen.
            assertEquals("module " + e.getKey(), e.getValue(), opened(contents));
        }
        // Module 10 starts no screen. It shows a ReadChooseDialog instead.
        ModuleLauncher.openModuleByType(contents, DownLoadDbHelper.queryByIds("1001", "110101"), module(10, resource),
                null, resource, 11, "1.0", null, 0);
        Books.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReadChooseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void hearingAndDictationPlayEachClipOfTheDownloadedChapterToTheEnd() {
        Ls.player(400);
        NewContentActivity contents = contents();
        BooksApi.setValid(Books.server(), "1001", true);
        ((ListView) contents.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        // The clip counter ends at the last of the chapter's two clips.
        playsToTheEnd(contents, "2 of 2");

        // module 30 (单词听写) of book 1002's chapter 120101, its third content
        BackendServer.Account reader = Books.newUser(new int[] {11}, "1002");
        // A second account with book 1002 reaches chapter 120101 through its first chapter title,
        // Part A.
        contents = contents(CatalogTest.openFromBookcase(Books.bookcase(reader, 1), "Part A"), "Part A", "1002", "120101");
        BooksApi.setValid(Books.server(), "1002", true);
        ((ListView) contents.findViewById(R.id.list_view)).performItemClick(null, 2, 2);
        playsToTheEnd(contents, "2 of 2");
    }

    private static void playsToTheEnd(NewContentActivity contents, String last) {
        Books.waitFor(() -> Shadows.shadowOf(contents).peekNextStartedActivity() != null);
        TheHearingActivity hearing = Books.follow(contents, TheHearingActivity.class);
        TextView which = (TextView) hearing.findViewById(R.id.activity_hearing_which_tx);
        Books.waitFor(() -> which.getText().toString().startsWith("1 of"));
        // Toasts are reset so that only the one shown when playback ends is checked.
        ShadowToast.reset();
        hearing.findViewById(R.id.activity_hearing_media_play).performClick();
        Ls.runUntil(20000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("音频播放完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(last, which.getText().toString());
    }

    private static Module module(int id, ModuleContent resource) {
        // The module wraps a ModuleInfo with the given id and a one-item resource list holding the
        // shared content.
        ModuleInfo info = new ModuleInfo();
        info.setModuleId(id);
        info.setModuleName("模块" + id);
        Module m = new Module();
        m.setModuleInfo(info);
        m.setResourceList(java.util.Collections.singletonList(resource));
        return m;
    }
}
