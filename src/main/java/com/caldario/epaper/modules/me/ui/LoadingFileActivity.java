/*
 * Shows download packages that are not finished and lets the user pause or resume one by tapping
 * it. refresh rebuilds the tasks list from the download database. For each record it prefers the
 * live object held by DownloadTaskManager, so status and progress are current, and it leaves out
 * status 3. A Runnable on the main looper calls refresh once a second while the activity is
 * resumed. onPause removes it, so nothing refreshes in the background.
 */
package com.caldario.epaper.modules.me.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.scan.adapter.BaseListAdapter;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中的资源：还没下完的章节包（等待、下载中、暂停、失败、解压中）及进度。
 * 点一行：下载中/等待的暂停，暂停/失败的继续。列表每秒刷新一次。
 */
public class LoadingFileActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyText;
    /**
     * This is the same list object the TaskAdapter gets through super(tasks). It is refilled in
     * place, never reassigned.
     */
    private final List<DownLoadInfo> tasks = new ArrayList<DownLoadInfo>();
    private TaskAdapter adapter;
    /**
     * The main looper makes refresh run on the UI thread, where it may touch the list view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Each run posts itself again after 1000 ms. The chain continues until removeCallbacks
            // in onPause stops it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int setView() {
        return R.layout.activity_loading_file;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.loading_file_lv);
        emptyText = (TextView) findViewById(R.id.loading_file_empty_tv);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownLoadInfo info = tasks.get(position);
                // Status 1 or 2 pauses the task, and status 4, 5 or 0 resumes it. Any other
                // status, such as 22, is left alone by a tap.
                if (info.getStatus() == 1 || info.getStatus() == 2) {
                    DownloadTaskManager.getInstance().pauseTask(info);
                } else if (info.getStatus() == 4 || info.getStatus() == 5 || info.getStatus() == 0) {
                    DownloadTaskManager.getInstance().resumeTask(info);
                }
                // Refreshes at once so the row changes without waiting for the next timer tick.
                refresh();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.loading_file);
        adapter = new TaskAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the refresher right away and then every second. Removing it in onPause keeps
        // this to one chain across pause and resume.
        handler.post(refresher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refresher);
    }

    private void refresh() {
        // A null result from the database leaves the list empty and shows the empty hint.
        List<DownLoadInfo> all = DownLoadDbHelper.queryAll();
        tasks.clear();
        if (all != null) {
            for (DownLoadInfo info : all) {
                DownLoadInfo running = DownloadTaskManager.getInstance().findTask(info);
                // findTask gives the manager's running copy when there is one. Otherwise the
                // database record is shown as stored.
                DownLoadInfo shown = running != null ? running : info;
                // Status 3 records are the ones OfflineBookActivity lists, so they are dropped
                // here.
                if (shown.getStatus() != 3) {
                    tasks.add(shown);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String statusText(DownLoadInfo info) {
        switch (info.getStatus()) {
            case 1:
                return getString(R.string.download_state_wait);
            case 2:
                // A task in status 2 shows its progress number with a percent sign, for example 42
                // becomes "42%". Statuses not listed, including 0 and 3, show the idle text.
                return info.getProgress() + "%";
            case 4:
                return getString(R.string.download_state_pause);
            case 5:
                return getString(R.string.download_state_fail);
            case 22:
                return getString(R.string.download_state_unzip);
            default:
                return getString(R.string.download_state_idle);
        }
    }

    private class TaskAdapter extends BaseListAdapter<DownLoadInfo> {
        TaskAdapter() {
            super(tasks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(LoadingFileActivity.this, R.layout.item_loading_file, null);
            }
            // Both text views are set every time, so a recycled row shows no text from its earlier
            // item.
            DownLoadInfo info = tasks.get(position);
            ((TextView) convertView.findViewById(R.id.item_loading_file_name_tv)).setText(
                    info.getBookName() + " " + info.getChapterName());
            ((TextView) convertView.findViewById(R.id.item_loading_file_state_tv)).setText(statusText(info));
            return convertView;
        }
    }
}
