/*
 * Shows one downloadable item passed in by intent, lets the user start, pause, resume or open it
 * by tapping its row, and keeps that row in step with download events. loadData reads the intent
 * extras and then either shows the empty layout or builds the one-item list and its adapter
 * through addToList. A second check afterward swaps in the empty layout when any server is marked
 * required. The activity registers with EventBus in init and unregisters in onDestroy, so
 * onEventMainThread only receives events while it is alive.
 */
package com.caldario.epaper.modules.scan.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.adapter.ScanDownloadAdapter;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class EpaperQRInfoActivity extends BaseActivity{

    private ListView listView;
    /**
     * Created only in addToList when the item is accepted, and it wraps downloadInfos, so
     * notifyDataSetChanged shows changes made to that list.
     */
    private ScanDownloadAdapter adapter;
    /**
     * Holds at most one entry; it stays null when the intent's type flag is true, and
     * onEventMainThread then ignores every event.
     */
    private List<DownLoadInfo> downloadInfos;
    private LinearLayout noDataLayout;
    private List<EpaperInfo.Server> servers;
    private Boolean flagType;//0 不显示  1 显示没有数据
    private String extraStr;
    /**
     * Read in loadData before addToList runs, because it can admit the item there and also picks
     * the preview route when a status-3 item is tapped.
     */
    boolean preview;

    @Override
    protected int setView() {
        return R.layout.activity_loading_files;
    }

    @Override
    protected void findViews() {
        listView = (ListView) this.findViewById(R.id.loading_files_lv);
        noDataLayout = (LinearLayout)findViewById(R.id.no_data);
    }
    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownLoadInfo info =  (DownLoadInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    // Statuses 0 and 5 share the start path, 1 and 2 both pause, 3 opens the file
                    // and 4 resumes; any other value does nothing.
                    switch (info.getStatus()) {
                        case 0:
                        case 5:
                            //判断当前SD卡剩余空间
                            if (DialogHelper.isStorageLowForSize(info)) {
                                DialogHelper.showSdFullMessageDialog(EpaperQRInfoActivity.this, info.getSize());
                            } else {
                                if (NetworkUtils.isWifiOnline()) {
                                    DownloadTaskManager.getInstance().startTask(info);
                                } else {
                                    DialogHelper.showContinueDownloadDialog(EpaperQRInfoActivity.this, info);
                                }
                            }
                            break;

                        case 1:
                            DownloadTaskManager.getInstance().pauseTask(info);
                            break;

                        case 2:
                            DownloadTaskManager.getInstance().pauseTask(info);
                            break;

                        case 3:
                            // Both routes pass R.string.go_back as the go-back id, the tap-time
                            // extraStr and the server list; only the preview route gets the flag.
                            if (preview) {
                                ScanNavigator.openDownloadedFilePreview(R.string.go_back, EpaperQRInfoActivity.this, info, extraStr, servers,preview);
                            } else {
                                ScanNavigator.openDownloadedFile(R.string.go_back, EpaperQRInfoActivity.this, info, extraStr, servers);
                            }
                            break;

                        case 4:
                            DownloadTaskManager.getInstance().resumeTask(info);
                            break;

                        default:
                            break;
                    }
                } else {
                    if (DialogHelper.isStorageLowForSize(info)) {
                        DialogHelper.showSdFullMessageDialog(EpaperQRInfoActivity.this, info.getSize());
                    } else {
                        if (NetworkUtils.isWifiOnline()) {
                            DownloadTaskManager.getInstance().startTask(info);
                        } else {
                            DialogHelper.showContinueDownloadDialog(EpaperQRInfoActivity.this, info);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void init() {
        setTitleText(R.string.qr_info);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadData() {
        // A missing extra leaves servers null, and hasRequiredServer treats that as having no
        // required server.
        servers = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        flagType = getIntent().getBooleanExtra("INTENT_FLAG_TYPE", false);
        preview = getIntent().getBooleanExtra("INTENT_FLAG_PRE_VIEW",false);
        // A true type flag skips list building, so no adapter is set and extraStr stays null.
        if(flagType){
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }else{
            DownLoadInfo info = (DownLoadInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
            extraStr = getIntent().getStringExtra("INTENT_FLAG_STR");
            downloadInfos = new ArrayList<DownLoadInfo>();
            addToList(info);

        }
        // This runs after either branch, so a required server overrides an item that was already
        // listed: the list is hidden with GONE and the empty view shows a different image.
        if(hasRequiredServer()){
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.show_tip)).setHint("");
            ((ImageView)findViewById(R.id.no_data_iv)).setImageResource(R.mipmap.no_erweima);
        }
    }

    /**
     * Returns true at the first server whose getRequired() is 1, and false for a null or empty
     * list; for example, required values 0, 1, 0 return true at index 1.
     */
    private boolean hasRequiredServer() {
        if (servers==null||servers.size()==0) {
            return false;
        }
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getRequired()==1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Matches the event to the list entry with contains and indexOf, that is by
     * DownLoadInfo.equals, and updates the stored entry rather than the event's object so the
     * adapter's data changes. The adapter is non-null here because a non-empty list means
     * addToList accepted the item.
     */
    public void onEventMainThread(DownLoadEvent event) {
        DownLoadInfo info = event.getDownloadInfo();
        if (downloadInfos != null && downloadInfos.contains(info)) {
            DownLoadInfo update = downloadInfos.get(downloadInfos.indexOf(info));
            update.setStatus(info.getStatus());
            update.setProgress(info.getProgress());
            adapter.notifyDataSetChanged();
        }
    }

    private void addToList(DownLoadInfo info) {
        // The item is accepted when isPublish is 1, when EApplication.loadState equals the current
        // user's id, or in preview; otherwise the list stays empty and the empty layout shows a
        // scan image.
        if ((info.getIsPublish() == 1) || (EApplication.loadState == EApplication.getInstance().getUserInfo().getUserId()) || preview) {
            downloadInfos.add(info);
            adapter = new ScanDownloadAdapter(EpaperQRInfoActivity.this, downloadInfos);
            listView.setAdapter(adapter);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.show_tip)).setHint("");
            ((ImageView) findViewById(R.id.no_data_iv)).setImageResource(R.mipmap.saoyisao);
        }
    }
}
