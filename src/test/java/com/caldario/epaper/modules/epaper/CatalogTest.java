/*
 * Tests the catalogue screens. The book detail page opened from the add-book list shows its intro
 * and chapter tree. Adding that book updates the server bookcase, then passes a result through the
 * add screen back to the shelf. An exam book opens only the chapters the server unlocks, and
 * CatalogActivity reports the server's refusal when a book is added. openFromBookcase is shared
 * with the download and module tests, which open a book the same way.
 */
package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.ui.AddBookActivity;
import com.caldario.epaper.modules.epaper.ui.CatalogActivity;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.libs.utils.CWSys;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /** Opens the selected book of the bookcase (the cover tap). */
    static CatalogNewActivity openFromBookcase(MainActivity main, String firstChapter) {
        // This taps the cover of the book currently selected in the gallery.
        main.findViewById(R.id.bookcase_gallery_selected_iv).performClick();
        CatalogNewActivity catalog = Books.follow(main, CatalogNewActivity.class);
        // The catalogue counts as loaded once the given chapter title appears anywhere in its
        // window.
        Books.waitFor(() -> Books.findText(catalog.getWindow().getDecorView(), firstChapter) != null);
        return catalog;
    }

    @Test
    public void bookDetailShowsIntroAndChapterTreeAndAddsTheBookToTheBookcase() {
        // The shelf starts with book 1001 only, so adding a book should bring it to two.
        BackendServer.Account a = Books.newUser(new int[] {11}, "1001");
        MainActivity main = Books.bookcase(a, 1);
        main.findViewById(R.id.right_add_book_btn).performClick();
        AddBookActivity add = Books.follow(main, AddBookActivity.class);
        ListView list = (ListView) add.findViewById(R.id.add_book_lv);
        // The list has header rows, so its adapter is a HeaderViewListAdapter. The wrapped
        // adapter's count covers only the books, and there are 2 of them.
        Books.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        // Positions given to performItemClick include header rows. The book picked here is the one
        // later checked as package 1002.
        list.performItemClick(null, 2, 2);
        // The intent is peeked rather than consumed, so it can be passed to receiveResult once the
        // catalogue finishes.
        Intent request = Shadows.shadowOf(add).peekNextStartedActivity();
        CatalogNewActivity catalog = Books.follow(add, CatalogNewActivity.class);

        View root = catalog.getWindow().getDecorView();
        Books.waitFor(() -> Books.findText(root, "Unit 1 My classroom") != null);
        assertNotNull(Books.findText(root, "四年级上册同步跟读与测验。"));
        View addButton = catalog.findViewById(R.id.btn_add_book_to_bookcase);
        assertEquals(View.VISIBLE, addButton.getVisibility());
        addButton.performClick();
        // The assertion that follows shows that the added book goes in front of the existing one
        // on the server.
        Books.waitFor(() -> BooksApi.bookcase(Books.server(), a.userId).size() == 2);
        assertEquals(Arrays.asList("1002", "1001"), BooksApi.bookcase(Books.server(), a.userId));
        String toDesk = catalog.getString(R.string.go_to_book_desk);
        // After the add, a dialog offers to go to the book desk. The test waits until both the
        // dialog and its button text exist before tapping.
        Books.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && Books.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), toDesk) != null);
        Books.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), toDesk);
        assertTrue(catalog.isFinishing());
        // The result carries the added book as an EpaperInfo under INTENT_FLAG_OBJ.
        Intent result = Shadows.shadowOf(catalog).getResultIntent();
        assertEquals("1002", ((EpaperInfo) result.getSerializableExtra("INTENT_FLAG_OBJ")).getPackageId());

        // The result is delivered to the add screen by hand. The add screen then finishes itself,
        // and the shelf on the main screen reloads to two books.
        Shadows.shadowOf(add).receiveResult(request, Activity.RESULT_OK, result);
        Books.waitFor(add::isFinishing);
        Gallery gallery = (Gallery) main.findViewById(R.id.bookcase_gallery);
        Books.waitFor(() -> gallery.getAdapter().getCount() == 2);
    }

    @Test
    public void examBookOpensOnlyTheChaptersTheServerUnlocks() throws Exception {
        // The download service and Wi-Fi are set up because tapping an unlocked chapter starts its
        // download.
        Books.startDownloader();
        Books.wifi();
        BackendServer.Account a = Books.newUser(new int[] {11}, "1003");
        CatalogNewActivity catalog = openFromBookcase(Books.bookcase(a, 1), "模拟考试二");
        // the unlock list is applied (and then cached) once the server answers
        Books.waitFor(() -> CWSys.getSharedSerializable("SHARE_KEY_BOOK_KAOSHI1003," + a.userId) != null);
        // This is a locked chapter, so the tap only shows a toast.
        Books.tapText(catalog, "模拟考试二");
        Books.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("别着急，老师布置后才能学习哦~~", ShadowToast.getTextOfLatestToast());
        // The reset lets the later assertNull prove that the unlocked chapter's tap shows no
        // toast.
        ShadowToast.reset();
        Books.tapText(catalog, "模拟考试一");
        // status returns -1 while no database row exists, so a value above 0 means the chapter's
        // row was created and moved on.
        Books.waitFor(() -> ChapterDownloadTest.status("1003", "130101") > 0); // its download started
        assertNull(ShadowToast.getLatestToast());
        // For a book opened from the shelf, the add-to-bookcase button is not shown.
        assertTrue(catalog.findViewById(R.id.btn_add_book_to_bookcase).getVisibility() != View.VISIBLE);
    }

    @Test
    public void addingABookWithoutAServerIsSentAndAnswered() {
        Books.login(Books.newUser(new int[] {11}, "1001"));
        EpaperInfo book = new EpaperInfo();
        book.setPackageId("1002");
        // The activity is built directly from an intent holding only a package id and action 1,
        // with no bookcase screen before it.
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, new Intent()
                .putExtra("INTENT_FLAG_OBJ", book).putExtra("INTENT_FLAG_ACTION", 1)).setup().get();
        catalog.findViewById(R.id.btn_add_book_to_bookcase).performClick();
        Books.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's answer to the add request.
        assertEquals("该课本不属于这个服务", ShadowToast.getTextOfLatestToast());
    }
}
