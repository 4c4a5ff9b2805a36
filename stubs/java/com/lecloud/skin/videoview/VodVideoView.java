/* Stand-in for the LeCloud skin's on-demand player view (the vendor SDK can't be had). It plays a
   local file, or the stand-in server's copy of a video (LeCloudPlayerConfig.getVideoUrl), through
   Android's VideoView/MediaPlayer, reports its state to a VideoViewListener, and sends the host's
   handler the skin messages: 1 download this video, 2 play list entry arg1, 3 download the "vuid"
   in the data, 4 buy, 5 the user pressed play, 6 playback stopped, 7 playback started. */
package com.lecloud.skin.videoview;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.entity.LeViedo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VodVideoView extends RelativeLayout {
    public static final int MSG_DOWNLOAD_CURRENT = 1;
    public static final int MSG_PLAY_ITEM = 2;
    public static final int MSG_DOWNLOAD_VUID = 3;
    public static final int MSG_BUY = 4;
    public static final int MSG_USER_PLAY = 5;
    public static final int MSG_STOPPED = 6;
    public static final int MSG_STARTED = 7;

    private final Handler hostHandler;
    private final VideoView videoView;
    private final TextView titleText;
    private final TextView tipText;
    private final Button playButton;
    private final Button downloadButton;
    private final LinearLayout listLayout;
    private final List<LeViedo> videos;
    private final List<String> downloadedVus = new ArrayList<>();
    private VideoViewListener listener;
    private String currentVu;
    private boolean localMode;
    private boolean prepared;
    private boolean resumePlaying;
    private int cacheWatermarkHigh, cacheWatermarkLow, maxDelayTime, cachePreSize, cacheMaxSize;

    /** One titled video. */
    public VodVideoView(Activity activity, Handler handler, String title) {
        this(activity, handler, title, null, null);
    }

    /** A list of videos, starting at current. */
    public VodVideoView(Activity activity, Handler handler, List<LeViedo> list, LeViedo current) {
        this(activity, handler, current == null ? null : current.getVideoTitle(), list, current);
    }

    private VodVideoView(Activity activity, Handler handler, String title, List<LeViedo> list, LeViedo current) {
        super(activity);
        hostHandler = handler;
        videos = list == null ? new ArrayList<LeViedo>() : list;
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vp.addRule(CENTER_IN_PARENT);
        addView(videoView, vp);

        titleText = new TextView(activity);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(title == null ? "" : title);
        LayoutParams tp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tp.addRule(ALIGN_PARENT_TOP);
        addView(titleText, tp);

        tipText = new TextView(activity);
        tipText.setTextColor(Color.WHITE);
        tipText.setGravity(Gravity.CENTER);
        LayoutParams ip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ip.addRule(CENTER_IN_PARENT);
        addView(tipText, ip);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(activity);
        playButton = new Button(activity);
        playButton.setText("播放");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setText("播放");
                    send(MSG_STOPPED, 0, null);
                } else {
                    send(MSG_USER_PLAY, 0, null);
                    onStart();
                }
            }
        });
        buttons.addView(playButton);
        downloadButton = new Button(activity);
        downloadButton.setText("下载");
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(MSG_DOWNLOAD_CURRENT, 0, null);
            }
        });
        buttons.addView(downloadButton);
        bar.addView(buttons);
        listLayout = new LinearLayout(activity);
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        scroll.addView(listLayout);
        bar.addView(scroll);
        LayoutParams bp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, bp);
        for (int i = 0; i < videos.size(); i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setPadding(16, 8, 16, 8);
            item.setText(videos.get(i).getVideoTitle() == null ? String.valueOf(i + 1) : videos.get(i).getVideoTitle());
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    send(MSG_PLAY_ITEM, index, null);
                }
            });
            listLayout.addView(item);
        }
        markCurrent(current == null ? null : current.getLetv());

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                tipText.setText("");
                notifyState(VideoViewListener.EVENT_PREPARED, new Bundle());
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    Bundle b = new Bundle();
                    b.putInt("status_code", what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                            ? VideoViewListener.STATUS_BUFFER_START : VideoViewListener.STATUS_BUFFER_END);
                    notifyState(VideoViewListener.EVENT_PLAY_INFO, b);
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setText("播放");
                send(MSG_STOPPED, 0, null);
                notifyState(VideoViewListener.EVENT_PLAY_COMPLETION, new Bundle());
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showError("视频播放失败", "");
                Bundle b = new Bundle();
                b.putInt("what", what);
                notifyState(VideoViewListener.EVENT_PLAY_ERROR, b);
                return true;
            }
        });
    }

    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    /** true: the next data source is a local file, so there is nothing to download. */
    public void setLocalMode(boolean local) {
        localMode = local;
        downloadButton.setVisibility(local ? GONE : VISIBLE);
    }

    public void showError(String message, String title) {
        tipText.setText(title == null || title.length() == 0 ? message : title + "\n" + message);
    }

    /** A download has finished: vu is now kept locally. */
    public void setDownloaded(boolean downloaded, String vu) {
        if (downloaded && vu != null && !downloadedVus.contains(vu)) {
            downloadedVus.add(vu);
        }
        if (vu != null && vu.equals(currentVu)) {
            downloadButton.setVisibility(downloaded ? GONE : VISIBLE);
        }
    }

    /** Prepared on a mobile network: waits for the user to press play. */
    public void pauseForMobileNetwork() {
        playButton.setText("播放");
        tipText.setText("正在使用移动网络，点击播放继续");
    }

    public void showLoading() {
        tipText.setText("加载中…");
    }

    public void stopPlayback() {
        videoView.stopPlayback();
        prepared = false;
        playButton.setText("播放");
    }

    public void resetPlayer() {
        stopPlayback();
        tipText.setText("");
    }

    /** Streams the video {"uuid","vuid"} from the server. */
    public void setDataSource(Bundle bundle) {
        String uu = bundle.getString("uuid");
        String vu = bundle.getString("vuid");
        markCurrent(vu);
        LinkedHashMap<String, String> rates = new LinkedHashMap<>();
        rates.put("350", "标清");
        rates.put("1000", "高清");
        String rate = listener == null ? null : listener.onGetVideoRateList(rates);
        open(LeCloudPlayerConfig.getVideoUrl(uu, vu, rate));
    }

    /** Plays a local file or an address. */
    public void setDataSource(String path) {
        open(path);
    }

    private void open(String path) {
        prepared = false;
        Bundle b = new Bundle();
        b.putBoolean("usehls", path != null && path.contains(".m3u8"));
        notifyState(VideoViewListener.EVENT_DATA_SOURCE, b);
        if (path != null) {
            videoView.setVideoPath(path);
        }
    }

    public void onStart() {
        tipText.setText("");
        videoView.start();
        playButton.setText("暂停");
        send(MSG_STARTED, 0, null);
    }

    public void onResume() {
        if (resumePlaying) {
            resumePlaying = false;
            onStart();
        }
    }

    public void onPause() {
        resumePlaying = videoView.isPlaying();
        if (resumePlaying) {
            videoView.pause();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
        listener = null;
    }

    public void setCacheWatermark(int high, int low) {
        cacheWatermarkHigh = high;
        cacheWatermarkLow = low;
    }

    public void setMaxDelayTime(int ms) {
        maxDelayTime = ms;
    }

    public void setCachePreSize(int size) {
        cachePreSize = size;
    }

    public void setCacheMaxSize(int size) {
        cacheMaxSize = size;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    private void markCurrent(String vu) {
        currentVu = vu;
        for (int i = 0; i < listLayout.getChildCount() && i < videos.size(); i++) {
            boolean cur = vu != null && vu.equals(videos.get(i).getLetv());
            ((TextView) listLayout.getChildAt(i)).setTextColor(cur ? Color.GREEN : Color.WHITE);
            if (cur) {
                titleText.setText(videos.get(i).getVideoTitle());
            }
        }
    }

    private void notifyState(int event, Bundle bundle) {
        if (listener != null) {
            listener.onStateResult(event, bundle);
        }
    }

    private void send(int what, int arg1, Bundle data) {
        if (hostHandler != null) {
            Message msg = hostHandler.obtainMessage(what, arg1, 0);
            if (data != null) {
                msg.setData(data);
            }
            hostHandler.sendMessage(msg);
        }
    }
}
