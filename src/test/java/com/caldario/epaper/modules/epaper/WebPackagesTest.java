/*
 * Checks how the app keeps its web packages on disk against the test backend. The main screen
 * unpacks the bundled packages and fetches the server's. A later sync fetches a package only when
 * it is new, its digest differs, or its last download failed. Each test logs in a fresh user and
 * uses startMain to wait until the per-user package list is cached and the hybrid package is
 * unpacked. It then edits a copy of that list, passes it to ZipPackageUtils.syncZipPackages, and
 * compares request counts taken from the server's log before and after the sync.
 */
package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldario.epaper.modules.epaper.bean.ZipPackageInfo;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.ZipPackageUtils;
import com.caldario.libs.utils.CWSys;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPackagesTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of the login that triggers the first package fetch.
        Books.startDownloader();
    }

    private static File root(String path) {
        return new File(FilePaths.getRootDir(), path);
    }

    @SuppressWarnings("unchecked")
    private static List<ZipPackageInfo> cachedList(BackendServer.Account a) throws Exception {
        // The list is stored per user because the key ends with the account's id, so one test's
        // user never sees a list cached for another.
        return (List<ZipPackageInfo>) CWSys.getSharedSerializable("SHARE_KEY_ZIP_PACKAGE_LIST_INFO," + a.userId);
    }

    private static MainActivity startMain(BackendServer.Account a) throws Exception {
        MainActivity main = Books.login(a);
        // Start-up counts as finished only when both the unpacked hybrid page and a non-empty
        // cached list exist; cachedList may still return null on the first checks.
        Books.waitFor(() -> root("hybrid/index.html").isFile() && cachedList(a) != null && !cachedList(a).isEmpty());
        return main;
    }

    @Test
    public void mainScreenUnpacksTheAssetPackagesAndFetchesTheServersPackages() throws Exception {
        startMain(Books.newUser(new int[0]));
        assertTrue(root("html/index.html").isFile());
        assertTrue(root("onlinePaper/paper.html").isFile());
        assertTrue(root("video/video.html").isFile());
        assertTrue(root("hybrid/index.html").isFile());
    }

    @Test
    public void onlyPackagesWhoseDigestChangedAreFetchedAgain() throws Exception {
        BackendServer.Account a = Books.newUser(new int[0]);
        MainActivity main = startMain(a);
        List<ZipPackageInfo> local = new ArrayList<>(cachedList(a));
        // Deleting the folder makes a re-download visible, since hybrid/index.html comes back only
        // if the package is fetched again.
        FileHelper.deleteRecursive(root("hybrid"));

        // These counts are taken before the sync: the theme-list count shows that the sync ran,
        // and the repo count shows whether anything was downloaded.
        int asked = requests("/v5/entry/get_theme_list");
        int fetched = requests("/books/repo/");
        ZipPackageUtils.syncZipPackages(main, local, false, null);
        Books.waitFor(() -> requests("/v5/entry/get_theme_list") > asked);
        // The half-second pause and the empty wait let any download the sync started begin and
        // finish before the repo count is compared.
        Thread.sleep(500);
        Books.waitFor(() -> true);
        assertEquals(fetched, requests("/books/repo/"));
        assertFalse(root("hybrid").exists());

        // Changing the first entry's digest makes that package look stale; the wait below relies
        // on that entry being the one unpacked into hybrid.
        local.get(0).setDigest("old");
        ZipPackageUtils.syncZipPackages(main, local, false, null);
        Books.waitFor(() -> root("hybrid/index.html").isFile());
        assertTrue(requests("/books/repo/") > fetched);
    }

    @Test
    public void aPackageNewOnTheServerIsFetched() throws Exception {
        BackendServer.Account a = Books.newUser(new int[0]);
        MainActivity main = startMain(a);
        List<ZipPackageInfo> local = new ArrayList<>(cachedList(a));
        // Without the hybrid entry in the local list, the server's copy looks new to the sync.
        local.removeIf(p -> "hybrid".equals(p.getRepoName()));
        FileHelper.deleteRecursive(root("hybrid"));

        ZipPackageUtils.syncZipPackages(main, local, false, null);
        Books.waitFor(() -> root("hybrid/index.html").isFile());
    }

    @Test
    public void aPackageWhoseDownloadFailedIsFetchedAgainNextTime() throws Exception {
        BackendServer.Account a = Books.newUser(new int[0]);
        MainActivity main = startMain(a);
        List<ZipPackageInfo> local = new ArrayList<>(cachedList(a));
        local.get(0).setDigest("old");
        int fetched = requests("/books/repo/");
        // The server fails the next repo download, so the first sync's fetch reaches the server
        // but leaves nothing unpacked.
        BooksApi.failNextRepoDownloads(Books.server(), 1);
        ZipPackageUtils.syncZipPackages(main, local, false, null);
        Books.waitFor(() -> requests("/books/repo/") > fetched);
        Thread.sleep(500);
        Books.waitFor(() -> true);
        assertFalse(root("hybrid").exists());

        // The list is read back from the cache instead of reusing local, so the retry happens only
        // if the failed package was not recorded as current.
        ZipPackageUtils.syncZipPackages(main, cachedList(a), false, null);
        Books.waitFor(() -> root("hybrid/index.html").isFile());
    }

    /**
     * Counts every logged request whose path starts with pathStart; the log is shared, so callers
     * compare counts rather than absolute values.
     */
    private static int requests(String pathStart) {
        int n = 0;
        for (BackendServer.Received r : Books.server().received()) {
            if (r.path.startsWith(pathStart)) {
                n++;
            }
        }
        return n;
    }
}
