/*
 * Tests chapter downloads driven by DownloadTaskManager against the stub server, reading progress
 * from the rows in DownLoadDbHelper. The first tap on a chapter downloads and unpacks it into its
 * catalogue directory, and a later tap opens its contents. Further tests cover two quick taps, an
 * unpacked chapter whose files were removed, pause, stop-all and a failed download. Before each
 * test, setUp releases the manager, starts the in-process download service and reports Wi-Fi. The
 * static helpers are also used by CatalogTest and ModuleLaunchTest.
 */
package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.NewContentActivity;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChapterDownloadTest {

    @Before
    public void setUp() {
        // The manager is released first, so the getInstance calls in this test do not reuse one
        // left over from an earlier test.
        DownloadTaskManager.release();
        Books.startDownloader();
        Books.wifi();
    }

    static int status(String book, String chapter) {
        DownLoadInfo row = DownLoadDbHelper.queryByIds(book, chapter);
        // A missing row maps to -1 rather than null, so callers can poll for a status value
        // directly.
        return row == null ? -1 : row.getStatus();
    }

    /** Logs in a reader of book 1001 and opens its catalogue from the bookcase. */
    static CatalogNewActivity catalogue() {
        BackendServer.Account a = Books.newUser(new int[] {11}, "1001");
        // The helper returns once the title of the book's first chapter is on screen.
        return CatalogTest.openFromBookcase(Books.bookcase(a, 1), "Part A Let's talk");
    }

    static void awaitDownloaded(String book, String chapter) {
        // Status 3 is the state every test here treats as finished. The file checks are made only
        // after reaching it.
        Books.waitFor(() -> status(book, chapter) == 3);
    }

    @Test
    public void chapterDownloadsUnzipsAndOpensItsContentList() {
        CatalogNewActivity catalog = catalogue();
        Books.tapText(catalog, "Part A Let's talk");
        awaitDownloaded("1001", "110101");
        // A finished chapter has its main.json and catalogue.json files and a resource directory
        // inside its catalogue directory.
        File dir = new File(FilePaths.getCatalogueDir("1001", "110101"));
        assertTrue(new File(dir, "main.json").isFile());
        assertTrue(new File(dir, "catalogue.json").isFile());
        assertTrue(new File(dir, "resource").isDirectory());
        assertTrue(DownLoadDbHelper.queryByIds("1001", "110101").getKey().length() > 0);

        // Tapping a chapter that is already downloaded starts the contents screen instead of
        // another download.
        Books.tapText(catalog, "Part A Let's talk");
        Books.waitFor(() -> Shadows.shadowOf(catalog).peekNextStartedActivity() != null);
        NewContentActivity contents = Books.follow(catalog, NewContentActivity.class);
        ListView list = (ListView) contents.findViewById(R.id.list_view);
        Books.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("课文跟读", ((ModuleContent) list.getAdapter().getItem(0)).getResourceName());
        assertEquals("听力练习", ((ModuleContent) list.getAdapter().getItem(1)).getResourceName());
    }

    @Test
    public void twoChaptersTappedInQuickSuccessionBothDownload() throws Exception {
        CatalogNewActivity catalog = catalogue();
        Books.tapText(catalog, "Part A Let's talk");
        Books.tapText(catalog, "Part B Let's learn");
        Thread.sleep(500); // both rows are read from the database before either tap is handled
        awaitDownloaded("1001", "110101");
        awaitDownloaded("1001", "110102");
    }

    @Test
    public void completedChapterWithMissingFilesIsUnpackedAgainInsteadOfOpened() {
        CatalogNewActivity catalog = catalogue();
        Books.tapText(catalog, "Part A Let's talk");
        awaitDownloaded("1001", "110101");
        File resource = new File(FilePaths.getResourceDir("1001", "110101"));
        // Only the unpacked resources are deleted. The row stays at the finished status.
        FileHelper.deleteRecursive(resource);

        Books.tapText(catalog, "Part A Let's talk");
        // The second tap restores the directory, which shows the chapter was unpacked again.
        Books.waitFor(resource::isDirectory);
        awaitDownloaded("1001", "110101");
        // No screen was started, so the tap did not open the chapter's contents.
        assertNull(Shadows.shadowOf(catalog).peekNextStartedActivity());
    }

    @Test
    public void pausedDownloadStaysPausedAndResumesAfterAnAppRestart() throws Exception {
        catalogue();
        // The row already exists once the catalogue is shown, before any download has started.
        DownLoadInfo info = DownLoadDbHelper.queryByIds("1001", "110102");
        // Holding responses keeps the task in progress long enough to pause it. The finally block
        // releases the hold even if a wait fails, so the shared server does not keep stalling
        // later downloads.
        BooksApi.holdDownloads(Books.server(), true);
        try {
            DownloadTaskManager.getInstance().startTask(info);
            Books.waitFor(() -> status("1001", "110102") == 1);
            DownloadTaskManager.getInstance().pauseTask(info);
            Books.waitFor(() -> status("1001", "110102") == 4);
        } finally {
            BooksApi.holdDownloads(Books.server(), false);
        }
        Thread.sleep(500); // the paused connection ends
        // A condition that is already true still idles the looper once, so any posted status
        // change lands before the assertion.
        Books.waitFor(() -> true);
        assertEquals(4, status("1001", "110102"));
        assertFalse(new File(FilePaths.getCatalogueDir("1001", "110102")).exists());

        // Releasing the manager and getting a new one acts as an app restart. The new manager
        // picks up the paused row and completes the download.
        DownloadTaskManager.release();
        DownloadTaskManager.getInstance();
        awaitDownloaded("1001", "110102");
        assertTrue(new File(FilePaths.getMainJsonPath("1001", "110102")).isFile());
    }

    @Test
    public void stoppingAllDownloadsStopsEveryWaitingChapterForGood() throws Exception {
        catalogue();
        DownLoadInfo first = DownLoadDbHelper.queryByIds("1001", "110101");
        DownLoadInfo second = DownLoadDbHelper.queryByIds("1001", "110102");
        BooksApi.holdDownloads(Books.server(), true);
        try {
            DownloadTaskManager.getInstance().startTask(first);
            DownloadTaskManager.getInstance().startTask(second);
            Books.waitFor(() -> status("1001", "110101") == 1 && status("1001", "110102") == 1);
            // Both tasks are in progress when stopAllTasks is called, and each row must drop to 0.
            DownloadTaskManager.getInstance().stopAllTasks();
            Books.waitFor(() -> status("1001", "110101") == 0 && status("1001", "110102") == 0);
        } finally {
            BooksApi.holdDownloads(Books.server(), false);
        }
        Thread.sleep(500); // the stopped connections end
        Books.waitFor(() -> true);
        assertEquals(0, status("1001", "110101"));
        assertEquals(0, status("1001", "110102"));
        // The stopped chapter leaves no unpacked directory behind.
        assertFalse(new File(FilePaths.getCatalogueDir("1001", "110102")).exists());
    }

    @Test
    public void failedDownloadShowsFailedAndATapStartsItAgain() {
        CatalogNewActivity catalog = catalogue();
        // Only the next single download fails, so the retry below succeeds.
        BooksApi.failNextDownloads(Books.server(), 1);
        Books.tapText(catalog, "Part A Let's talk");
        Books.waitFor(() -> status("1001", "110101") == 5);
        View row = Books.findText(catalog.getWindow().getDecorView(), "Part A Let's talk");
        // The test climbs from the title label to the row view that holds the chapter's progress
        // ring.
        while (row.findViewById(R.id.directory_item_min_pb) == null) {
            row = (View) row.getParent();
        }
        ProgressCircle ring = (ProgressCircle) row.findViewById(R.id.directory_item_min_pb);
        assertEquals(ProgressCircle.STATE_FAILED, ring.getState());
        assertFalse(new File(FilePaths.getCatalogueDir("1001", "110101")).exists());

        // A tap on a failed chapter starts its download again.
        Books.tapText(catalog, "Part A Let's talk");
        awaitDownloaded("1001", "110101");
        assertTrue(new File(FilePaths.getMainJsonPath("1001", "110101")).isFile());
    }
}
