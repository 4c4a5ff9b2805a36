/*
 * Plays a cached video on a SurfaceView and, when the bundle's play type is 1, records audio to an
 * MP3 file at the same time, ending the screen with a result when playback completes. The intent
 * bundle supplies the video name, play type and recording path. init builds the player, but
 * playback itself starts from the surface callback, or from onResume once the surface exists. A
 * shared position field, refreshed each second by the progress runnable and when the surface is
 * lost, lets playback restart where it stopped. Recorder events arrive through recorderHandler,
 * and an incoming call, the back helper or the exit dialog finish the activity with a phone_state
 * extra.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.util.BackHelper;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.widget.ListenSpeakPlayerBottomUI;
import com.caldario.libs.audio.recorder.Mp3Recorder;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.File;
import java.io.IOException;

public class ListenSpeakVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Bundle taken from the INTENT_FLAG_OBJ extra; init reads vuid, KEY_PLAY_TYPE, playMode and
     * KEY_RECORDER_PATH from it.
     */
    private Bundle mBundle;

    /**
     * Non-null only while a recording is running; onCompletion and onDestroy set it to null after
     * stopping it, so the other one skips it.
     */
    protected Mp3Recorder recorder;
    private ImageView mRecorderAnim;// 录音动画
    /**
     * Target file of the recording; after a recorder error, onResume deletes this file before
     * recording into it again.
     */
    private String mRecorderPath;

    private BackHelper backHelper;
    private SurfaceHolder surfaceHolder;
    // 记录播放位置
    private int position;
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private String videoPath;// 视频路径
    private int playMode;

    private Display currentDisplay;
    private View mPlayerBottomView;// 录音进度条区域
    /**
     * Set by the recorder error message. While true, onCompletion does not finish; the next
     * onResume clears it, deletes the partial file, restarts recording and resets the play
     * position to 0.
     */
    protected boolean recordError = false;

    private ListenSpeakPlayerBottomUI mPlayerBottomUI;
    private TextView mTxRecordTime;
    /**
     * Drives progressUpdater once a second, from init until onDestroy removes it.
     */
    private Handler progressHandler = new Handler();// 视频播放进度

    private String title;

    /**
     * 1 means play with recording and with the bottom progress area shown; any other value hides
     * that area and skips recording. It stays 0 when the bundle lacks the key.
     */
    private int playType = 0;

    /**
     * Starts at -1 and only ever takes positive readings, so it stays negative until the recorder
     * reports a level above zero; onCompletion uses this to decide whether to finish.
     */
    private double dB = -1;// 分贝数

    @Override
    protected int setView() {
        return R.layout.activity_listen_speak_video;
    }

    @Override
    protected void findViews() {
        mRecorderAnim = (ImageView) findViewById(R.id.img_micro_recording);
        mPlayerBottomView = findViewById(R.id.handle_player_bottom);
        surfaceView = (SurfaceView) this.findViewById(R.id.video_surface);
        mPlayerBottomUI = (ListenSpeakPlayerBottomUI) findViewById(R.id.player_bottom_progress);
        mTxRecordTime = (TextView) findViewById(R.id.tx_record_time);
    }

    @Override
    protected void initEvent() {
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                onBackRequested();
            }
        });

    }

    @Override
    protected void init() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The back helper and the call listener are set up before the bundle check, so they are
        // active even when the screen only shows "no data".
        initBackHelper();
        listenPhoneState();

        Intent intent = getIntent();
        if (null != intent) {

            mBundle = intent.getBundleExtra("INTENT_FLAG_OBJ");
            // Returning here skips creating the player and the surface callback, so nothing plays
            // and the progress runnable is never posted.
            if (mBundle == null) {
                Toast.makeText(this, "no data", Toast.LENGTH_LONG).show();
                return;
            }

            playMode = mBundle.getInt("playMode", -1);
            playType = mBundle.getInt("KEY_PLAY_TYPE");

        }

        // The title comes from a top-level intent extra, not from the bundle.
        title = getIntent().getStringExtra("KEY_TITLE");
        setTitleText(title);
        CWLog.d("ListenVideo", "###### mBundle.getString(PlayerParams.KEY_PLAY_VUID)#######"
                + mBundle.getString("vuid"));
        CWLog.d("ListenVideo", "###### mBundle.getString(PlayerParams.KEY_PLAY_UUID)#######"
                + mBundle.getString("uuid"));
        // The video is read from a file in the cache directory whose name is the bundle's vuid.
        videoPath = FilePaths.getCacheDir() + File.separator + mBundle.getString("vuid");

        if (playType == 1) {
            mRecorderPath = mBundle.getString("KEY_RECORDER_PATH");
            CWLog.d("ListenVideo", "######mRecorderPath#######" + mRecorderPath);
            mPlayerBottomView.setVisibility(View.VISIBLE);
            // Recording starts during init, before the surface exists and so before the video
            // begins.
            startRecording();
        } else {
            mPlayerBottomView.setVisibility(View.GONE);
        }

        // 给SurfaceView添加CallBack监听
        surfaceHolder = surfaceView.getHolder();
        // Playback begins in SurfaceCallback.surfaceCreated, because the player needs the
        // surface's holder as its display.
        surfaceHolder.addCallback(new SurfaceCallback());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        Log.v("Begin:::", "surfaceDestroyed called");
        try {

            // startPlayback resets the player and sets this source again before preparing, so a
            // failure here is only logged.
            mediaPlayer.setDataSource(videoPath);
            Log.d("ListenVideo", "surfaceDestroyed called");

        } catch (IllegalArgumentException e) {
            Log.d("ListenVideo", "IllegalArgumentException");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.d("ListenVideo", "IllegalStateException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("ListenVideo", "IOException");
            e.printStackTrace();
        }

        currentDisplay = getWindowManager().getDefaultDisplay();

        // The first progress tick comes one second after init; after that the runnable reposts
        // itself.
        progressHandler.postDelayed(progressUpdater, 1 * 1000);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recordError) {
            recordError = false;
            File file = new File(mRecorderPath);
            if (file.exists()) {
                file.delete();
            }
            startRecording();
            position = 0;
        }
        // surfaceDestroyed starts true, so the first onResume, which comes before the surface
        // exists, leaves starting to surfaceCreated; later resumes restart playback from the saved
        // position.
        if (!surfaceDestroyed && null != mediaPlayer) {
            startPlayback(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses. onResume does not resume this paused state: it resets and re-prepares the
        // player from position.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!surfaceDestroyed) {
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player, back helper, recorder and call listener, then clears both handlers
        // so no queued recorder message or progress tick reaches the destroyed activity.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (null != backHelper) {
            backHelper.release();
        }

        if (null != recorder) {
            recorder.stop();
            recorder = null;
        }

        if (null != phoneCallListener) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // LISTEN_NONE unregisters the listener so no more call-state events arrive.
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }

        recorderHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacks(progressUpdater);// 停止进度条更新
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True until surfaceCreated and again after surfaceDestroyed; it keeps onResume from starting
     * playback without a surface.
     */
    private boolean surfaceDestroyed = true;

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    private void onBackRequested() {
        showExitDialog();
    }

    /**
     * Cancel leaves video and recording running. OK finishes with RESULT_OK and phone_state 101,
     * unlike the value 1 sent for a call or by the back helper.
     */
    private void showExitDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(R.string.confirm_back_work);
        builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("phone_state", 101);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }).show();
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        CWLog.d("ListenVideo", "开始录音");

        // The recorder reports its state and level messages to recorderHandler.
        recorder = new Mp3Recorder(mRecorderPath, 16000, recorderHandler);
        recorder.start();
    }

    /**
     * 录音处理句柄
     */
    private Handler recorderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after finish() has been called are dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case Mp3Recorder.MSG_ERROR_AUDIO_RECORD:
                    // 录音失败
                    recordError = true;
                    Log.d("ListenVideo", "###########Mp3Recorder.MSG_ERROR_AUDIO_RECORD############" + msg.what);

                    DialogHelper.showLoadingDialog(ListenSpeakVideoActivity.this);

                    break;

                case Mp3Recorder.MSG_REC_STARTED:
                    // 录音开始
                    mRecorderAnim.setVisibility(View.VISIBLE);
                    final Drawable background = mRecorderAnim.getDrawable();
                    // The frame animation runs only when the image's drawable is an
                    // AnimationDrawable; any other drawable is just shown.
                    if (background != null && background instanceof AnimationDrawable) {
                        final AnimationDrawable frameAnimation = (AnimationDrawable) background;
                        frameAnimation.start();
                    }

                    break;
                case Mp3Recorder.MSG_REC_STOPPED:
                    // 录音结束
                    mRecorderAnim.setVisibility(View.GONE);
                    final Drawable background1 = mRecorderAnim.getDrawable();
                    if (background1 != null && background1 instanceof AnimationDrawable) {
                        final AnimationDrawable frameAnimation = (AnimationDrawable) background1;
                        frameAnimation.stop();
                    }

                    break;
                case Mp3Recorder.MSG_DB:
                    Bundle bundle = msg.getData();
                    Log.d("ListenVideo", "###########Mp3Recorder.MSG_DB############" + msg.what);
                    if (bundle != null) {
                        double db = bundle.getDouble("db");

                        // Readings of zero or below leave dB unchanged; for example, a run of 0.0
                        // readings keeps it at -1.
                        if (db > 0) {
                            dB = db;
                        }
                        Log.d("ListenVideo", "###########db############" + db);

                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.d("ListenVideo", "onVideoSizeChanged called");
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.d("ListenVideo", "onSeekComplete called");

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("ListenVideo", "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("ListenVideo", "MEDIA_ERROR_SERVER_DIED");
                break;

            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("ListenVideo", "MEDIA_ERROR_UNKNOWN");
                break;

        }
        // Returning false lets MediaPlayer go on to call onCompletion after an error, so the
        // completion rules below also apply to failed playback.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("ListenVideo", "onComletion called");
        // A recorder error blocks finishing here; the screen stays open until onResume restarts
        // recording.
        if (!recordError) {
            if (playType == 1 && null != recorder) {
                recorder.stop();
                recorder = null;

                // In record mode, if dB is still below zero, no level above zero was ever
                // reported; the activity then stays open with recording stopped and sets no
                // result.
                if (dB < 0) {
                    return;
                }
            }

            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // Set before starting so that later onResume calls may restart playback.
            surfaceDestroyed = false;
            if (videoPath != null) {
                startPlayback(position);
                Log.d("ListenVideo", "##########surfaceCreated##################");
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceDestroyed = true;
            Log.d("ListenVideo", "##########surfaceDestroyed##################");
            try {
                // The position is saved and the player reset only if it was playing; the same player
                // plays again when the surface comes back and is released in onDestroy. Any
                // exception while tearing down is swallowed.
                if (mediaPlayer.isPlaying()) {
                    position = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } catch (Exception ex) {

            }

        }

    }

    /**
     * Carries the start offset captured when startPlayback was called, shadowing the outer
     * position field. It starts the player and seeks only for a positive offset, so 0 plays from
     * the beginning.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private int position;

        public PreparedListener(int position) {
            this.position = position;
        }

        @Override
        public void onPrepared(MediaPlayer player) {

            mediaPlayer.start();
            if (position > 0) {
                mediaPlayer.seekTo(position);
            }
        }
    }

    private void startPlayback(int position) {

        try {
            // The reset puts the player back in the idle state that setDataSource requires,
            // whatever state pause, stop or an earlier prepare left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setDisplay(surfaceView.getHolder());

            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PreparedListener(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every second whether or not the player is playing; only while it plays does it refresh
     * the bar, the countdown and the saved position.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mPlayerBottomUI.updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

                if (playType == 1) {
                    // Remaining whole seconds, truncated: a duration of 60000 ms at position 45500
                    // ms gives 14.
                    int time = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;

                    String temp = getString(R.string.tip_timer2, getString(R.string.answer_audio), time);
                    Spannable spanText = new SpannableString(temp);
                    // Colours the text from just after the 余 character to the end; if the string
                    // lacks it, indexOf gives -1 and the whole text is coloured.
                    spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.score_green)),
                            spanText.toString().indexOf("余") + 1, spanText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTxRecordTime.setText(spanText);
                }

                // Saved on each tick so that a restart after a pause or after losing the surface
                // resumes within about a second of where it was.
                position = mediaPlayer.getCurrentPosition();
            }
            progressHandler.postDelayed(this, 1 * 1000);

        }
    };

    /**
     * 初始化BackHelper
     */
    private void initBackHelper() {
        // onBack finishes with phone_state 1, the same result an incoming call gives; onCancel
        // does nothing.
        backHelper = new BackHelper(this);
        backHelper.setBackListener(new BackHelper.BackListener() {
            @Override
            public void onBack() {
                Intent intent = new Intent();
                intent.putExtra("phone_state", 1);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        // Initialised only after the listener is attached, so the listener is in place before init
        // runs.
        backHelper.init();
    }

    /**
     * 监听电话状态
     */
    private void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // Registered only for call-state changes; onDestroy unregisters it.
        tm.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private PhoneCallListener phoneCallListener;

    /**
     * 来电时退出视频
     *
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Only ringing finishes the screen; the other call states fall through to the
                // superclass call.
                case TelephonyManager.CALL_STATE_RINGING:
                    Intent intent = new Intent();
                    intent.putExtra("phone_state", 1);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

}
