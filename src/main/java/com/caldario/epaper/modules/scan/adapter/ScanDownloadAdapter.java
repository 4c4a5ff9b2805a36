/*
 * Fills one row per DownLoadInfo in the scan result list, reusing a recycled row view when one is
 * given. Each call finds the row's views, loads the cover through the shared ImageLoader, and sets
 * the name, size, progress and a state label from the info's status.
 */
package com.caldario.epaper.modules.scan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The chapter packages behind a scanned code, each with its download state: 0/5 下载, 1/2
 * downloading (tap pauses), 3 打开, 4 继续.
 */
public class ScanDownloadAdapter extends BaseListAdapter<DownLoadInfo> {

    public ScanDownloadAdapter(Activity activity, List<DownLoadInfo> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows the previous row's values, so every view below is set on
        // each call, including the cleared cover.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_scan_download, null);
        }
        DownLoadInfo info = dataList.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.scan_download_cover);
        TextView name = (TextView) convertView.findViewById(R.id.scan_download_name);
        TextView size = (TextView) convertView.findViewById(R.id.scan_download_size);
        TextView state = (TextView) convertView.findViewById(R.id.scan_download_state);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.scan_download_progress);

        if (info.getIconUrl() != null) {
            ImageLoader.getInstance().displayImage(info.getIconUrl(), cover);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(cover);
            cover.setImageDrawable(null);
        }
        // Book "Math 5" with chapter "Unit 1" shows "Math 5 Unit 1"; without a book name only the
        // chapter shows, and a missing chapter leaves a trailing space.
        name.setText(info.getBookName() == null ? info.getChapterName()
                : info.getBookName() + " " + (info.getChapterName() == null ? "" : info.getChapterName()));
        // The size text gets an "M" suffix, so "12.5" shows as "12.5M"; null shows nothing.
        size.setText(info.getSize() == null ? "" : info.getSize() + "M");
        progress.setProgress(info.getProgress());
        switch (info.getStatus()) {
            case 1:
            case 2:
                state.setText("暂停");
                progress.setVisibility(View.VISIBLE);
                break;
            case 3:
                state.setText("打开");
                progress.setVisibility(View.GONE);
                break;
            case 4:
                state.setText("继续");
                progress.setVisibility(View.VISIBLE);
                break;
            // The default branch covers 0, 5 and any other status value.
            default:
                state.setText("下载");
                progress.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }
}
