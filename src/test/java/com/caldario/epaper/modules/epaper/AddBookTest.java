/*
 * Exercises the add-book and search screens against the backend server. A new user with service 11
 * and book 1001 sees that service's books, and adding one puts it both in the server's bookcase
 * and at the front of the shelf gallery. A search either shows its match or shows the no-more
 * view. Books supplies the account, the bookcase screen, following a started screen, and the wait.
 */
package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.ui.AddBookActivity;
import com.caldario.epaper.modules.epaper.ui.SearchBookActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddBookTest {

    /**
     * A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter. Unwrapping
     * it makes counts and positions refer to books only.
     */
    private static ListAdapter books(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static AddBookActivity openAddBook(MainActivity main) {
        main.findViewById(R.id.right_add_book_btn).performClick();
        return Books.follow(main, AddBookActivity.class);
    }

    @Test
    public void addBooksListsTheServicesBooksAndAddingOnePutsItOnServerAndShelf() {
        // The account holds service id 11 and book 1001. The product request's sIds must then
        // carry 11, with page 1 and a page size of 30.
        BackendServer.Account a = Books.newUser(new int[] {11}, "1001");
        MainActivity main = Books.bookcase(a, 1);
        AddBookActivity add = openAddBook(main);
        ListView list = (ListView) add.findViewById(R.id.add_book_lv);
        // Two books come back for the service, one of them not yet on the shelf.
        Books.waitFor(() -> books(list).getCount() == 2);
        Map<String, String> sent = Books.server().lastParams("/v5/service/v2/get_epage_product_by_serviceIds_new");
        assertEquals("11", sent.get("sIds"));
        assertEquals("1", sent.get("pIndex"));
        assertEquals("30", sent.get("psize"));

        // Item 1 is book 1002, not yet on the shelf, so its row button reads 添加, and clicking it
        // adds the book.
        assertEquals("1002", ((EpaperInfo) books(list).getItem(1)).getPackageId());
        View row = books(list).getView(1, null, list);
        TextView addButton = (TextView) row.findViewById(R.id.tv_add_book);
        assertEquals("添加", addButton.getText().toString());
        addButton.performClick();
        Books.waitFor(() -> BooksApi.bookcase(Books.server(), a.userId).size() == 2);
        // The server's bookcase puts the new book first, 1002 before 1001. The gallery then shows
        // the same order.
        assertEquals(Arrays.asList("1002", "1001"), BooksApi.bookcase(Books.server(), a.userId));

        Gallery gallery = (Gallery) main.findViewById(R.id.bookcase_gallery);
        Books.waitFor(() -> gallery.getAdapter().getCount() == 2);
        assertEquals("1002", ((EpaperInfo) gallery.getAdapter().getItem(0)).getPackageId());
    }

    @Test
    public void searchFindsBooksByKeywordAndNoMatchShowsTheNoMoreView() {
        BackendServer.Account a = Books.newUser(new int[] {11}, "1001");
        AddBookActivity add = openAddBook(Books.bookcase(a, 1));
        add.findViewById(R.id.ll_search_book).performClick();
        SearchBookActivity search = Books.follow(add, SearchBookActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.edt_searching_book_str);
        ListView results = (ListView) search.findViewById(R.id.lv_searchbook);
        View noMore = search.findViewById(R.id.rel_search_nomore);

        keyword.requestFocus();
        keyword.setText("四年级");
        // Enter on the focused keyword field starts the search. 四年级 matches one book, and the
        // no-more view stays gone.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Books.waitFor(() -> books(results).getCount() == 1);
        assertEquals("人教版英语 四年级上册", ((EpaperInfo) books(results).getItem(0)).getProductName());
        assertEquals(View.GONE, noMore.getVisibility());

        // A keyword that matches no book makes the no-more view visible instead.
        keyword.setText("物理");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Books.waitFor(() -> noMore.getVisibility() == View.VISIBLE);
    }
}
