/*
 * Builds a list of books from finished download records. loadData reads all records, keeps those
 * with status 3, groups them by book id, and makes one EpaperInfo per book from the first chapter
 * seen. Both maps keep insertion order, so books appear in the order their first chapter comes
 * from the database. Tapping a book sends its chapter list to the offline catalog screen. loadData
 * runs again in onResume, so deletions made there show on return.
 */
package com.caldario.epaper.modules.me.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.adapter.OfflineBookAdapter;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线书籍：按书归并已下载完的章节包，一行一本书（封面、名称、大小、期数）；点开看该书的离线章节。
 */
public class OfflineBookActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyText;
    private final List<EpaperInfo> books = new ArrayList<EpaperInfo>();
    /**
     * Keys are book ids, the same value set as each book's packageId. The click handler uses that
     * id to find the book's chapters.
     */
    private final Map<String, ArrayList<DownLoadInfo>> chaptersByBook = new LinkedHashMap<String, ArrayList<DownLoadInfo>>();
    private OfflineBookAdapter adapter;

    @Override
    protected int setView() {
        return R.layout.activity_offline_book;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.offline_book_lv);
        emptyText = (TextView) findViewById(R.id.offline_book_empty_tv);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes books, the list the adapter shows.
                EpaperInfo book = books.get(position);
                MeNavigator.goToOfflineCatalog(OfflineBookActivity.this,
                        chaptersByBook.get(book.getPackageId()), book.getPackageId(), R.string.go_back, 0);
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.offline_book);
        adapter = new OfflineBookAdapter(this, books);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void loadData() {
        // Both collections are cleared first, because loadData runs more than once and would
        // otherwise add books twice.
        chaptersByBook.clear();
        books.clear();
        List<DownLoadInfo> all = DownLoadDbHelper.queryAll();
        Map<String, EpaperInfo> byId = new LinkedHashMap<String, EpaperInfo>();
        if (all != null) {
            for (DownLoadInfo info : all) {
                if (info.getStatus() != 3) {
                    continue;
                }
                String bookId = info.getBookId();
                ArrayList<DownLoadInfo> chapters = chaptersByBook.get(bookId);
                if (chapters == null) {
                    chapters = new ArrayList<DownLoadInfo>();
                    chaptersByBook.put(bookId, chapters);
                    // The name, cover, free flag and required flag come from the book's first
                    // finished chapter only. Later chapters of the same book do not change them.
                    EpaperInfo book = new EpaperInfo();
                    book.setPackageId(bookId);
                    book.setProductName(info.getBookName());
                    book.setCover(info.getIconUrl());
                    book.setIsFree(info.getIsFree());
                    book.setRequired(info.getIsKaoShi());
                    byId.put(bookId, book);
                }
                chapters.add(info);
                EpaperInfo book = byId.get(bookId);
                // size counts the chapters so far, and each chapter's length is added to the
                // running total. Two chapters of 10 and 20 give size 2 and add 30 to the starting
                // length.
                book.setSize(chapters.size());
                book.setLength(book.getLength() + info.getLength());
            }
        }
        // books is filled only after grouping is done, in first-seen order.
        books.addAll(byId.values());
        adapter.notifyDataSetChanged();
    }

    public void showEmptyView() {
        emptyText.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyText.setVisibility(View.GONE);
    }
}
