/*
 * Lists the downloaded chapters of one book, received as a serializable list in the intent. A long
 * press with confirmation deletes a chapter. Deleting removes the record from the chapters list,
 * passes it to DownloadTaskManager.deletePackages and redraws, so the row disappears at once. The
 * book screen rebuilds its own data from the database when it resumes, so it does not depend on
 * this list.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.scan.adapter.BaseListAdapter;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本书的离线章节（INTENT_FLAG_OBJ_LIST；INTENT_FLAG_STR 书 id，INTENT_FLAG_SERVICE_ID 服务）：
 * 章节名和大小，长按删除该章节的离线包。
 */
public class OfflineCatalogActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyText;
    /**
     * The ChapterAdapter gets this same list object through super(chapters). It is changed in
     * place only.
     */
    private final List<DownLoadInfo> chapters = new ArrayList<DownLoadInfo>();
    private ChapterAdapter adapter;

    @Override
    protected int setView() {
        return R.layout.activity_offline_catalog;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.offline_catalog_lv);
        emptyText = (TextView) findViewById(R.id.offline_catalog_empty_tv);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialogBuilder builder = new AlertDialogBuilder(OfflineCatalogActivity.this);
                builder.setMessage(getString(R.string.offline_catalog_delete_confirm));
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<DownLoadInfo> delete = new ArrayList<DownLoadInfo>();
                        // The record at the long-pressed position is taken out of the shown list.
                        // It is passed to deletePackages as a one-element list.
                        delete.add(chapters.remove(position));
                        DownloadTaskManager.getInstance().deletePackages(delete);
                        refresh();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(android.R.string.cancel), null);
                builder.show();
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.offline_catalog);
        Object list = getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        // A missing extra, or one that is not a List, leaves the list empty and shows the empty
        // hint. The cast to DownLoadInfo elements is not checked.
        if (list instanceof List) {
            chapters.addAll((List<DownLoadInfo>) list);
        }
        adapter = new ChapterAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The empty hint appears once the last chapter is deleted or when none were passed in.
        emptyText.setVisibility(chapters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class ChapterAdapter extends BaseListAdapter<DownLoadInfo> {
        ChapterAdapter() {
            super(chapters);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(OfflineCatalogActivity.this, R.layout.item_loading_file, null);
            }
            DownLoadInfo info = chapters.get(position);
            ((TextView) convertView.findViewById(R.id.item_loading_file_name_tv)).setText(info.getChapterName());
            ((TextView) convertView.findViewById(R.id.item_loading_file_state_tv)).setText(info.getSize());
            return convertView;
        }
    }
}
