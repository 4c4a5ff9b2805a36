/*
 * Tests the bookcase tab of the main screen against the stub backend. Each test creates its own
 * account and logs in through Books. The tests check that the shelf lists the books the server
 * holds for that user and caches them under a key made from the user id. They also check that an
 * empty shelf offers a button to the add-book screen, and that deletions made on the edit screen
 * reach the server and come back to the shelf through the activity result.
 */
package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.ui.AddBookActivity;
import com.caldario.epaper.modules.epaper.ui.EditBookActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.libs.utils.CWSys;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookcaseTest {

    @Test
    public void bookcaseTabShowsTheUsersBooksFromTheServerAndCachesThemPerUser() throws Exception {
        // The account has service 11 and books 1001 and 1004 on its server bookcase, so
        // Books.bookcase returns once the gallery adapter holds 2 items.
        BackendServer.Account a = Books.newUser(new int[] {11}, "1001", "1004");
        MainActivity main = Books.bookcase(a, 2);
        assertEquals("人教版英语 三年级上册", ((TextView) main.findViewById(R.id.item_bookcase_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_add_book_btn).getVisibility());
        // The cache is written after the response arrives, so the test polls with waitFor, which
        // idles the main looper between checks. The key ends in the user id, so each account gets
        // its own entry, and the size of 2 matches the two server books.
        Books.waitFor(() -> CWSys.getSharedSerializable("SHARE_KEY_BOOKCASE," + a.userId) != null);
        assertEquals(2, ((List<?>) CWSys.getSharedSerializable("SHARE_KEY_BOOKCASE," + a.userId)).size());
    }

    @Test
    public void emptyBookcaseShowsItsEmptyViewWhoseButtonOpensAddBooks() {
        // No book ids are passed, so the server bookcase for this account is empty.
        BackendServer.Account a = Books.newUser(new int[] {11});
        MainActivity main = Books.login(a);
        main.findViewById(R.id.main_tab2).performClick();
        View empty = main.findViewById(R.id.no_data);
        View addBook = main.findViewById(R.id.right_add_book_btn);
        // All three checks sit in one condition: the empty view only appears after the bookcase
        // request has reached the server and its answer has been applied.
        Books.waitFor(() -> Books.server().lastParams("/v5/service/v2/select_epage_user_bookcase") != null
                && empty.getVisibility() == View.VISIBLE && addBook.getVisibility() == View.GONE);
        Button add = (Button) main.findViewById(R.id.btn_tip);
        assertEquals(main.getString(R.string.goto_add_book), add.getText().toString());
        add.performClick();
        assertEquals(AddBookActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editBookcaseDeletesFromServerAndTheShelfTakesTheResult() {
        BackendServer.Account a = Books.newUser(new int[] {11}, "1001", "1002", "1004");
        MainActivity main = Books.bookcase(a, 3);
        Gallery gallery = (Gallery) main.findViewById(R.id.bookcase_gallery);
        // The listener is called directly with a null view and position 0, standing in for a long
        // press on the first cover.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        // The intent is only peeked, so Books.follow can still consume it. It is kept so the edit
        // screen's result can be delivered back against the same request.
        Intent request = Shadows.shadowOf(main).peekNextStartedActivity();
        EditBookActivity edit = Books.follow(main, EditBookActivity.class);

        GridView grid = (GridView) edit.findViewById(R.id.book_gv);
        // Building the row at position 1 gives the second book in server order, which is 1002.
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("人教版英语 四年级上册", ((TextView) second.findViewById(R.id.tv_book_name)).getText().toString());
        second.findViewById(R.id.btn_delete_book).performClick();
        Books.waitFor(() -> grid.getAdapter().getCount() == 2);
        // The server bookcase keeps the two remaining books in their original order.
        assertEquals(Arrays.asList("1001", "1004"), BooksApi.bookcase(Books.server(), a.userId));

        // tapText finds the label and climbs to its nearest parent with a click listener.
        Books.tapText(edit, edit.getString(R.string.over));
        assertTrue(edit.isFinishing());
        // Robolectric does not deliver results between activities by itself, so the edit screen's
        // result intent is handed to the main screen by hand. The gallery then reflects the
        // deletion.
        Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(edit).getResultIntent());
        assertEquals(2, gallery.getAdapter().getCount());
    }
}
