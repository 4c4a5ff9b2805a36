/*
 * Plays on-demand video in a VodVideoView placed in the vod_container layout, either a single
 * video (type 1) or one chosen from a list (type 2), using a downloaded local file when one exists
 * and streaming by uuid and vuid otherwise. init registers for network events and download
 * callbacks, then readIntentData fills the ids and lists from the intent and calls initPlayer. The
 * player reports back through videoViewListener and through numbered messages on messageHandler,
 * which switch videos, start downloads, toggle the screen-on flag and prompt purchases. Before a
 * list video streams, checkPurchaseAndPlay asks the server whether it is paid for, and the
 * purchase screen opened with request code 22 either resumes playback or ends the activity in
 * onActivityResult.
 */
package com.caldario.epaper.modules.viedoexplantion.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.NetWorkChangeEvent;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.ServiceChooserDialog;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.PlayerLayouts;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.lecloud.sdk.download.control.DownloadCenter;
import com.lecloud.sdk.download.info.LeDownloadInfo;
import com.lecloud.sdk.download.observer.LeDownloadObserver;
import com.lecloud.sdk.utils.NetworkUtils;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.entity.LeViedo;
import com.lecloud.skin.ui.utils.NetworkTypeUtil;
import com.lecloud.skin.videoview.VodVideoView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Vod播放界面
 */
public class VodPlayActivity extends BaseActivity {
    /**
     * When true, checkPurchaseAndPlay plays at once with no free-book or purchase check.
     */
    private boolean preView;

    /**
     * User and video ids handed to the player; vuid also picks which download is looked up or
     * started.
     */
    private String uuid;
    private String vuid;

    /**
     * Request built by the latest startDownload call.
     */
    private LeDownloadInfo downloadInfo;
    // 下载中心
    private DownloadCenter downloadCenter;

    /**
     * Book info whose getIsFree() value of 1 lets list videos play without a server check.
     */
    private EpaperInfo epaperInfo;
    private List<CheckValidServiceBean> serviceList;
    /**
     * Service sent to the validity check and the purchase screen; a check offering one service
     * replaces it with that service's id.
     */
    private int serviceId;
    private String productId;
    /**
     * Kept so that a chooser that is already showing is not replaced by a new one.
     */
    private ServiceChooserDialog serviceDialog;

    /**
     * Videos and the current one for type 2; currentIndex comes from message 2's arg1.
     */
    private List<LeViedo> leViedoList;
    private LeViedo currentVideo;
    private int currentIndex;
    /**
     * Local file path, written only as a side effect of isDownloaded returning true, so
     * isDownloaded must run before playUrl is read.
     */
    private String playUrl;
    private List<LeDownloadInfo> downloadInfoList;

    // 播放器是否可以恢复播放
    private boolean playerResumable = true;

    /**
     * Set from network events to 0, 1 or -1, and to 0 when playback pauses for a mobile network.
     */
    private int networkState;
    /**
     * 缓冲是否已结束
     */
    private boolean bufferEnded = true;
    /**
     * 用户是否已主动点击播放
     */
    private boolean skipAutoPlay = false;
    /**
     * Seconds counted by bufferCheckTask during the current buffering spell.
     */
    private int bufferSeconds = 0;
    /**
     * Intent bundle; startPlayback rewrites its uuid and vuid for the next video, and finish reads
     * INTENT_FLAG_ID from it.
     */
    private Bundle playBundle;
    /**
     * 1 builds a single-video player, 2 a list player; any other value leaves player null.
     */
    private int videoType;
    private String title;
    private VodVideoView player;
    // 最近一次播放器事件
    private int lastEventCode;
    // 乐视云用户标识
    private static final String privateKey = "YOUR_LECLOUD_UUID";

    /**
     * Replaced by the player's own map each time it reports its rate list.
     */
    LinkedHashMap<String, String> videoRates = new LinkedHashMap<String, String>();
    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            handleStateResult(event, bundle);
        }

        // Picks the rate whose display name equals 标清 and returns its key; with no such entry it
        // returns an empty string. Example: for {"a":"高清","b":"标清"} it returns "b".
        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> videoRates) {
            VodPlayActivity.this.videoRates = videoRates;
            for (Map.Entry<String, String> entry : videoRates.entrySet()) {
                if (entry.getValue().equals("标清")) {
                    return entry.getKey();
                }
            }
            return "";
        }

    };
    private Handler bufferHandler = new Handler();

    /**
     * Ticks once a second while buffering. Starting from 0, ticks 1 through 15 repost themselves;
     * tick 16 finds 16 > 15 and shows the buffer error instead, so the error appears about 16
     * seconds after buffering began unless buffering ends first.
     */
    Runnable bufferCheckTask = new Runnable() {
        @Override
        public void run() {
            if (!bufferEnded) {
                bufferSeconds++;
                CWLog.i("VodPlayActivity", "-----------缓冲--------" + bufferSeconds + "秒");
                if (bufferSeconds <= 15) {
                    bufferHandler.postDelayed(this, 1000);
                } else {
                    // Skips the error view when the activity is already closing.
                    if (!isFinishing()) {
                        player.showError(getString(R.string.down_cash_buffer_error),
                                getString(R.string.down_cash));
                    }
                }
            }
        }
    };

    /**
     * Handles requests the player posts: 2 switch video, 4 buy prompt, 1 and 3 download, 7 and 6
     * screen-on flag, 5 user pressed play.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 is the new list index; an index past the end is ignored. A downloaded video
            // plays from the playUrl that isDownloaded just recorded, others go through the
            // purchase check.
            case 2: // 点击下一个或者点击视频
                currentIndex = msg.arg1;
                if (leViedoList != null && currentIndex < leViedoList.size()) {
                    currentVideo = leViedoList.get(currentIndex);
                    vuid = currentVideo.getLetv();
                    if (currentVideo != null) {
                        if (!isDownloaded(privateKey, vuid)) {
                            checkPurchaseAndPlay();
                        } else {
                            player.stopPlayback();
                            playFromUrl(playUrl);
                        }
                    }
                }
                break;
            // Buy prompt with an empty message.
            case 4:
                showBuyDialog("");
                break;

            // Downloads the video that is current now.
            case 1:
                if (vuid != null && !vuid.equals("")) {
                    startDownload(vuid);
                }
                break;

            case 7:
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;

            case 6:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;

            // Downloads the video whose id is in the message data under "vuid"; an empty or
            // missing id is ignored.
            case 3:

                Bundle bundle = msg.getData();
                String vuid2 = bundle.getString("vuid");
                if (vuid2 != null && vuid2.length() > 0) {
                    startDownload(vuid2);
                }

                break;
            // Lets event 208 start playback even on a network that would otherwise pause it.
            case 5: // 用户主动点击开始播放
                skipAutoPlay = true;
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Re-reads the ids from currentVideo and writes them into playBundle, then plays the local
     * file if one exists or resets the player and streams. player exists only when playBundle was
     * present in the intent, so playBundle is non-null whenever this passes its check.
     */
    private void startPlayback() {
        if ((currentVideo != null) && (player != null)) {
            if (currentVideo != null) {
                uuid = privateKey.trim();
                vuid = currentVideo.getLetv().trim();
                playBundle.putString("uuid", uuid);
                playBundle.putString("vuid", vuid);
                // isDownloaded sets playUrl, which the next line plays.
                if (isDownloaded(uuid, vuid)) {
                    player.setLocalMode(true);
                    playFromUrl(playUrl);
                } else {
                    player.setLocalMode(false);
                    player.showLoading();
                    player.resetPlayer();
                    player.setDataSource(playBundle);
                }
            }
        }
    }

    /**
     * Forces local mode, since the source here is a file path rather than an id bundle.
     */
    private void playFromUrl(String url) {
        if (player != null) {
            player.setLocalMode(true);
            player.setDataSource(url);
        }
    }

    /**
     * Only success and init act: success marks the finished video as downloaded in the player,
     * init shows a centered toast.
     */
    private LeDownloadObserver downloadObserver = new LeDownloadObserver() {
        @Override
        public void onDownloadSuccess(LeDownloadInfo se) {
            player.setDownloaded(true, se.getVu());
        }

        @Override
        public void onDownloadStop(LeDownloadInfo leDownloadInfo) {
        }

        @Override
        public void onDownloadStart(LeDownloadInfo arg0) {
        }

        @Override
        public void onDownloadProgress(LeDownloadInfo downloadInfo) {
        }

        @Override
        public void onDownloadInit(LeDownloadInfo leDownloadInfo, String arg1) {
            Toast toast = Toast.makeText(VodPlayActivity.this, R.string.down_vod_start,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        @Override
        public void onDownloadFailed(LeDownloadInfo leDownloadInfo, String arg1) {
        }

        @Override
        public void onDownloadCancel(LeDownloadInfo leDownloadInfo) {
        }

        @Override
        public void onDownloadWait(LeDownloadInfo leDownloadInfo) {
        }

        @Override
        public void onGetVideoInfoRate(LeDownloadInfo se, List<String> rateList) {
        }
    };

    /**
     * Called through EventBus after the registration in init.
     */
    public void onEventMainThread(NetWorkChangeEvent event) {
        int codee = event.getEvent();
        // The toast shows only on a change to 0. A repeated 0 keeps the state at 0 and shows no
        // toast.
        if (codee == 0 && codee != networkState) {
            networkState = 0;
            Log.i("VodPlayActivity", "--------------WIFI-切换4G--------------------");
            Toast toast = Toast.makeText(this, R.string.letv_network_message,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.show();
        } else if (codee == 1) {
            networkState = 1;
        } else if (codee != 0) {
            networkState = -1;
        }

    }

    /**
     * 读取传值
     */
    protected void readIntentData() {
        // Type 1 takes vuid from the bundle and the title from the intent; type 2 takes the video
        // list, current video, services, product and book info. A missing bundle returns before
        // initPlayer, so no player is created.
        Intent myIntent = getIntent();
        preView = myIntent.getBooleanExtra("INTENT_FLAG_PRE_VIEW", false);
        if (myIntent != null) {
            videoType = myIntent.getIntExtra("INTENT_FLAG_VIEDO_TYPE", 0);
            playBundle = myIntent.getBundleExtra("INTENT_FLAG_OBJ");
            if (playBundle == null) {
                Log.i("VodPlayActivity", "--------------initdata--mbundle is null----");
                return;
            } else {
                switch (videoType) {
                case 1:
                    vuid = playBundle.getString("vuid").trim();
                    uuid = privateKey.trim();
                    title = myIntent.getStringExtra("INTENT_FLAG_TITLE");
                    break;
                case 2:
                    serviceList = (List<CheckValidServiceBean>) playBundle.getSerializable("INTENT_FLAG_VIEDO_SERVERLIST");
                    serviceId = playBundle.getInt("INTENT_FLAG_SERVICE_ID");
                    epaperInfo = (EpaperInfo) playBundle.getSerializable("INTENT_FLAG_VIEDO_BOOK_FREE");
                    leViedoList = (List<LeViedo>) playBundle.getSerializable("INTENT_FLAG_VIEDO_LEVIEDOLIST");
                    productId = playBundle.getString("INTENT_FLAG_VIEDO_PRODUCTID");
                    currentVideo = (LeViedo) playBundle.getSerializable("INTENT_FLAG_VIEDO_LEVIEDO");
                    // The ids stay unset when no current video was passed.
                    if (currentVideo != null) {
                        vuid = currentVideo.getLetv();
                        uuid = privateKey;
                    }
                    break;

                default:
                    break;
                }
            }
        }
        initPlayer();
    }

    /**
     * Keeps the screen on, builds the player for the video type, adds it at a 16:9 size and gives
     * it a local path or a stream bundle.
     */
    private void initPlayer() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (videoType != 0) {
            switch (videoType) {
            case 1:
                player = new VodVideoView(this, messageHandler, title);
                break;

            case 2:
                player = new VodVideoView(this, messageHandler, leViedoList,
                        currentVideo);
                break;

            default:
                break;
            }

            player.setVideoViewListener(videoViewListener);
            RelativeLayout videoView = (RelativeLayout) findViewById(R.id.vod_container);
            // Layout params from PlayerLayouts for a 16:9 ratio inside the container.
            videoView.addView(player, PlayerLayouts.aspectRatioParams(this, 16, 9));
            // isDownloaded fills playUrl for the local branch.
            if (isDownloaded(uuid, vuid)) {
                player.setLocalMode(true);
                player.setDataSource(playUrl);
            } else {
                // A fresh bundle with trimmed ids, so playBundle is left unchanged here.
                Bundle bundle = new Bundle();
                bundle.putString("uuid", uuid.trim());
                bundle.putString("vuid", vuid.trim());
                player.setLocalMode(false);
                player.setDataSource(bundle);
                player.showLoading();
            }
        }
    }

    /**
     * Stores every event for finish, then acts on three: 206 buffering states, 208 play start and
     * 8003 the stream kind.
     */
    private void handleStateResult(int event, Bundle bundle) {
        lastEventCode = event;
        switch (event) {
        case 206:
            // Buffer timing runs only while a connection exists, so an offline stall never shows
            // the buffer error.
            if (NetworkUtils.hasConnect(this)) {
                switch (bundle.getInt("status_code")) {
                case 500004: // 开始缓冲，启动缓冲计时
                    bufferEnded = false;
                    bufferSeconds = 0;
                    // Removing before posting keeps one timer chain, so a repeated buffering-start
                    // resets the count instead of doubling its speed.
                    bufferHandler.removeCallbacks(bufferCheckTask);
                    bufferHandler.postDelayed(bufferCheckTask, 1000);
                    break;
                case 500005: // 缓冲结束
                    bufferEnded = true;
                    bufferHandler.removeCallbacks(bufferCheckTask);
                    break;
                default:
                    break;
                }
            }
            break;
        case 208:
            // Playback is starting, so any pending buffer tick is dropped.
            bufferHandler.removeCallbacks(bufferCheckTask);
            if (player != null) {
                // On network type 0, playback pauses unless the user already pressed play through
                // message 5.
                if (NetworkTypeUtil.getNetworkType(this) == 0 && !skipAutoPlay) {
                    networkState = 0;
                    player.pauseForMobileNetwork();
                } else {
                    player.onStart();
                }
            }
            break;
        // The bundle's usehls flag selects the cache settings.
        case 8003:
            setCacheParams(bundle.getBoolean("usehls"));
            break;
        default:
            break;
        }
    }

    /**
     * HLS streams get larger values than others: watermark 1000/100 against 500/100, max delay
     * 50000 against 1000, pre size 1000 against 200 and max size 40000 against 10000.
     */
    private void setCacheParams(boolean useHls) {
        if (useHls) {
            player.setCacheWatermark(1000, 100);
            player.setMaxDelayTime(50000);
            player.setCachePreSize(1000);
            player.setCacheMaxSize(40000);
        } else {
            player.setCacheWatermark(500, 100);
            player.setMaxDelayTime(1000);
            player.setCachePreSize(200);
            player.setCacheMaxSize(10000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays paused after the purchase screen returned OK without data.
        if (player != null && playerResumable == true) {
            player.onResume();
        }
        // Brings the system bars back on every resume.
        showSystemUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    /**
     * Undoes the registrations from init and drops a pending buffer tick so it does not run on a
     * destroyed player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        downloadCenter.unregisterDownloadObserver(downloadObserver);
        bufferHandler.removeCallbacks(bufferCheckTask);
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_vod_play;
    }

    @Override
    protected void findViews() {
        hideTitleBar();
    }

    @Override
    protected void initEvent() {
    }

    /**
     * The registrations made here are undone in onDestroy; readIntentData then builds the player.
     */
    @Override
    protected void init() {
        EventBus.getDefault().register(this);
        downloadCenter = DownloadCenter.getInstances(getApplicationContext());
        downloadCenter.registerDownloadObserver(downloadObserver);
        readIntentData();

    }

    @Override
    protected void loadData() {
    }

    /**
     * Request 22 is the purchase screen. OK with data starts playback and allows resuming; OK
     * without data keeps the player paused; any other result for 22 closes the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case 22:
                if (data == null) {
                    playerResumable = false;
                } else {
                    startPlayback();
                    playerResumable = true;
                }
                break;
            default:
                break;
            }
            break;
        default:
            if (requestCode == 22) {
                finish();
            }
            break;
        }
    }

    /**
     * 判断是否已下载，已下载时记录本地播放地址
     * */
    private boolean isDownloaded(String uuid, String vuid) {
        try {
            downloadCenter = DownloadCenter.getInstances(getApplicationContext());
            downloadInfoList = downloadCenter.getDownloadInfoList();
            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                try {
                    for (int i = 0; i < downloadInfoList.size(); i++) {
                        LeDownloadInfo resoltInfo = downloadInfoList.get(i);
                        if (resoltInfo != null && resoltInfo.getUu().endsWith(uuid.trim())
                                && resoltInfo.getVu().endsWith(vuid.trim())) {
                            File file = new File(resoltInfo.getFileSavePath());
                            // An entry whose file is gone is passed over and the search goes on.
                            if (file.exists()) { // 判断是否存在
                                playUrl = resoltInfo.getFileSavePath();
                                Log.i("lqi", "-----mPlayUrl----" + playUrl);
                                return true;
                            }
                        }
                    }
                } catch (NullPointerException nex) {

                }
            }
        } catch (SQLiteException ex) {

        }
        return false;
    }

    /**
     * Preview and free books play directly; otherwise the server check decides. isValid 1 plays,
     * isValid 0 with several services opens the chooser, with one service stores its id and shows
     * the buy prompt. Other isValid values and failed requests change nothing.
     */
    private void checkPurchaseAndPlay() {
        if (preView) {
            startPlayback();
        } else {
            if (epaperInfo != null && epaperInfo.getIsFree() == 1) {
                playerResumable = true;
                startPlayback();
            } else {
                // Sends the load state, service, product, question id and video id for the check.
                EpaperRequests.checkValidity(EApplication.loadState + "", serviceId + "", productId,
                        currentVideo.getQuesId(), currentVideo.getLetv(), new RequestCallback() {

                            @Override
                            public void success(Object data) {
                                if (data != null) {
                                    CheckValidBean checkBean = (CheckValidBean) data;

                                    if (checkBean.isValid == 1) {
                                        // 开始播放
                                        startPlayback();
                                        playerResumable = true;
                                    } else if (checkBean.isValid == 0) {
                                        // 未购买
                                        if (checkBean.services.size() > 1) {
                                            // The chooser is rebuilt for each check unless it is
                                            // already showing, so it shows this check's services
                                            // and message.
                                            if (null == serviceDialog || !serviceDialog.isShowing()) {
                                                serviceDialog = new ServiceChooserDialog(
                                                        VodPlayActivity.this, checkBean.services,
                                                        new ServiceChooserDialog.ServiceClickListener() {

                                                            @Override
                                                            public void ClickItem(View view,
                                                                    CheckValidServiceBean service) {
                                                                // Opens the purchase screen for the picked service
                                                                // with request code 22, answered in
                                                                // onActivityResult.
                                                                MeNavigator.goToBuyService(VodPlayActivity.this,
                                                                        R.string.go_back,
                                                                        service.id, -1,
                                                                        22);
                                                            }
                                                        });
                                                serviceDialog.show();
                                                serviceDialog.showMessage(checkBean.msg);
                                            } else if (!serviceDialog.isShowing()) {
                                                serviceDialog.show();
                                            }
                                        } else {
                                            // The only offered service becomes the one the buy
                                            // prompt purchases.
                                            serviceId = checkBean.services.get(0).id;
                                            showBuyDialog(checkBean.msg);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failed(Object data) {
                            }

                            @Override
                            public void failed(int errorCode, Object data) {
                            }
                        });
            }
        }
    }

    /**
     * 提示用户购买
     * 
     * @param dialogTitle 弹出提示框的内容
     */
    public void showBuyDialog(String dialogTitle) {
        new AlertDialogBuilder(this, false, false)
                .setMessage(dialogTitle, 16, 0xFF000000)
                .setPositiveButton(R.string.str_buy_now,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MeNavigator.goToBuyService(VodPlayActivity.this,
                                        R.string.go_back, serviceId, -1,
                                        22);
                            }
                        })
                .setNegativeButton(R.string.later_remind, null)
                .show();
    }

    /**
     * Queues a download of vuid under privateKey through the download center, with its own
     * messages turned off; progress and the start toast come through downloadObserver.
     */
    private void startDownload(String vuid) {
        downloadInfo = new LeDownloadInfo();
        downloadInfo.setUu(privateKey);
        downloadInfo.setVu(vuid);
        downloadCenter.allowShowMsg(false);
        downloadCenter.downloadVideo(downloadInfo);

    }

    /**
     * Answers a caller that started the player for a result (request 1012) with the callback id it
     * sent and whether the video was played to the end.
     */
    @Override
    public void finish() {
        // Without INTENT_FLAG_ID no result is set and the activity just closes.
        if (playBundle != null && playBundle.getString("INTENT_FLAG_ID") != null) {
            Intent result = new Intent();
            result.putExtra("INTENT_FLAG_ID", playBundle.getString("INTENT_FLAG_ID"));
            // Only the latest event counts, so any event after completion gives 0.
            result.putExtra("KEY_MASTER_STATE", lastEventCode == VideoViewListener.EVENT_PLAY_COMPLETION ? 1 : 0);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    /**
     * 设置界面显示属性
     * */

    private void showSystemUi() {

        // Sets the decor view flags to visible, showing the status and navigation bars again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

    }

}
