/*
 * Robolectric tests for the homework tab of MainActivity, where a user of class 5001 logs in and
 * the tab's ExpandableListView is filled from the test backend. Rows are opened by calling the
 * fragment's onChildClick directly. The helpers homework, child and open each look up the same
 * list view by id, so they only work while MyWorkFragment is the current fragment. The first test
 * checks rendering, routing by work state and paging. The second makes every licence valid, lets
 * the first work download its chapter, and checks the read list kept in backend state.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.me.ui.LearnRecordH5Activity;
import com.caldario.epaper.modules.me.ui.MyWorkFragment;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    /** Logs in and waits for the homework tab (MainActivity's first tab) to list groups works. */
    static MainActivity homework(BackendServer.Account a, int groups) {
        // Login comes first. The adapter is filled asynchronously, so the wait is on the exact
        // group count rather than on the adapter alone, which keeps the assertions from running
        // against an empty or partial list.
        MainActivity main = Me.login(a);
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
        Me.waitFor(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == groups);
        return main;
    }

    static View child(MainActivity main, int group, int child) {
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
        // Builds a fresh child view with no convertView, so the returned view reflects the
        // adapter's current data and not a recycled row on screen.
        return lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
    }

    static void open(MainActivity main, int group, int child) {
        // The click passes a null view and id 0, so the fragment has to pick the work from the
        // group and child positions alone.
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
        ((MyWorkFragment) main.getCurrentFragment()).onChildClick(lv, null, group, child, 0);
    }

    @Test
    public void homeworkTabListsTheClassWorksAndOpensThemByState() {
        BackendServer.Account a = Me.newUser(5001);
        // Seeds a finished answer for work 7001 so its row counts as done. The doWorkId carries
        // the user id, which lets the record URL checked below be matched to this user.
        Me.answer(a.userId, "7001", 10, "Part A 课文跟读", 86.6, 60, "dw-mw-" + a.userId).put("versionId", "v110101");
        MainActivity main = homework(a, 1);
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
        View group = lv.getExpandableListAdapter().getGroupView(0, true, null, lv);
        // class 5001's work only; the withdrawn one (isDel) is left out
        assertEquals("作业名称  第一单元跟读", ((TextView) group.findViewById(R.id.tv_teacher_homework_name)).getText().toString());
        // Only the done work shows a score: the seeded 86.6 is displayed rounded, as 87 out of
        // 100, while the other row hides tv_score.
        assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
        View done = child(main, 0, 0);
        assertEquals("87/100分", ((TextView) done.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(View.GONE, child(main, 0, 1).findViewById(R.id.tv_score).getVisibility());

        // a done work opens its record page
        open(main, 0, 0);
        // getNextStartedActivity consumes the intent, so the later peek only sees what the second
        // click starts.
        Intent record = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LearnRecordH5Activity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getStringExtra("INTENT_FLAG_URL").contains("doWorkId=dw-mw-" + a.userId));

        // a new one is behind the purchase check: the stand-in's licence answers invalid
        open(main, 0, 1);
        // The purchase check is a network round trip, so this peeks without consuming the intent
        // until one appears. The buy screen then receives 11 as the service id.
        Me.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent buy = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BuyServiceActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(11, buy.getIntExtra("INTENT_FLAG_ID", 0));

        // the next page is empty: no more works
        ((MyWorkFragment) main.getCurrentFragment()).onFooterRefresh(null);
        Me.waitFor(() -> main.getString(R.string.no_anymore_news).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", TestBackend.server().lastParams("/v6/epaperwork/getUserWorks").get("page"));
        assertEquals(2, lv.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void licensedNewWorkDownloadsItsChapterThenOpensAndIsMarkedRead() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = homework(a, 1);
        // Licences are made valid for every book ("*") and reset in finally, so this backend state
        // does not carry into other tests.
        Me.downloader();
        BooksApi.setValid(TestBackend.server(), "*", true);
        try {
            // its first work is a repeat-reading module (10) of chapter 110101
            open(main, 0, 0);
            // The first click only starts the chapter download. The main JSON for package 1001,
            // chapter 110101 appearing marks its end.
            File mainJson = new File(FilePaths.getMainJsonPath("1001", "110101"));
            Me.waitFor(() -> mainJson.exists());
            // Settling lets the download's remaining callbacks finish before the second click,
            // which then finds the files and shows ReadChooseDialog instead.
            Me.settle(500);
            open(main, 0, 0);
            Me.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("ReadChooseDialog"));
            // readWorks is backend state keyed by user id. Opening the work appends its id, 7001,
            // to this user's list.
            Map<Long, List<String>> read = Me.stateField("readWorks");
            Me.waitFor(() -> read.containsKey(a.userId));
            assertEquals("7001", read.get(a.userId).get(0));
        } finally {
            BooksApi.setValid(TestBackend.server(), "*", false);
        }
    }
}
