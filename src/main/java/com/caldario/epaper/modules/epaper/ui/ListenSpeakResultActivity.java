/*
 * Drives the result screen shown after a listening-and-speaking exam is answered: it uploads the
 * recorded answers, submits the work and then fetches and shows the score. Launch extras are read
 * into fields in preCreate, and init loads the exam JSON and starts an upload pass or goes
 * straight to submitWork. uploadNextAnswer and onUploadItemDone form a chain that uploads one
 * pending answer at a time, and at the end of a pass either submitWork runs or the failed state
 * with its retry button is shown. A successful submit leads to fetchScore, and the returned
 * doworkId and score then feed the share buttons, the detail page and the broadcast sent in
 * finish. A single Timer thread samples this app's sent traffic and upload progress each second
 * and posts the results to the main-thread handler.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.ListenSpeakService;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.LswScoreResult;
import com.caldario.epaper.modules.epaper.bean.LswUploadResult;
import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.UrlBuilder;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.NetworkTipsDialog;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.GoBackListener;
import com.caldario.mobilelib.callback.RepeatClickListener;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 功能描述:听说模考结果页
 */
public class ListenSpeakResultActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 更新网速
     */
    private final int MSG_UPDATE_SPEED = 100;
    /**
     * MSG_DISMISS_DIALOG closes the no-network dialog two seconds after it opens; MSG_SHOW_TIP
     * slides the low-speed tip in and queues MSG_HIDE_TIP, which slides it out three seconds
     * later.
     */
    private final int MSG_DISMISS_DIALOG = 103;
    private final int MSG_SHOW_TIP = 105;
    private final int MSG_HIDE_TIP = 107;

    /**
     * States passed to updateUiState: STATE_SUCCESS shows the result area without a score,
     * STATE_SCORED shows it with the score, and STATE_FAILED shows the retry button.
     */
    private final int STATE_UPLOADING = 0;
    private final int STATE_SUCCESS = 1;
    private final int STATE_SCORED = 2;
    private final int STATE_FAILED = -1;

    private ImageView uploadStateImage;
    private View uploadingLayout;
    private SeekBar progressBar;
    private Button retryButton;
    private TextView uploadProgressText;
    private TextView lowNetSpeedTips;
    private ScoreResultPage scoreResultPage;
    private View resultLayout;
    private ImageView shareWeixinButton;
    private ImageView shareWeixinFriendButton;
    private ImageView shareQqButton;
    private ImageView shareQqSpaceButton;

    /**
     * exam and workContents give the total score for action 1 and action 2 respectively; position
     * indexes module's resource list, and workId stays "0" when no work id extra is given, which
     * hides the ranking link.
     */
    private ListenspeakExam exam;
    private WorkContents workContents;
    private com.caldario.epaper.modules.epaper.bean.Module module;
    private DownLoadInfo downloadInfo;
    private int position;
    private String workId = "0";
    private int workTime;
    private String classId;
    protected int serviceId;
    protected String checkedResource;
    protected int action;
    /**
     * Set only after a submit that needs no re-upload; it stops speedTask and lets back finish
     * without the confirm dialog.
     */
    private boolean submitted = false;
    /**
     * Replaced by the intent extra in preCreate, so it can be null when the extra is missing; in
     * that case init starts neither an upload nor a submit.
     */
    protected ArrayList<LswAnswer> answers = new ArrayList<LswAnswer>();
    /**
     * Written by the progress task on the timer thread and read on the UI thread to set the
     * progress bar.
     */
    private int uploadedCount = 0;
    /**
     * Index of the answer being uploaded; upload callbacks use it to find their answer, which
     * holds because the next upload only starts from onUploadItemDone.
     */
    private int currentIndex = 0;
    /**
     * One Timer thread runs both speedTask and each progress task; onDestroy cancels it, ending
     * all of them.
     */
    private Timer timer = new Timer();
    /**
     * Limits the low-speed tip to once per upload pass; uploadPendingAnswers resets it before each
     * pass.
     */
    private boolean hintShown;
    private NetworkTipsDialog loadingDialog;
    /**
     * KB still to send, seeded from getPendingSizeKb and lowered by each speed sample to estimate
     * the time left.
     */
    private int remainingKb;

    /**
     * Set by a successful submit; its doworkId feeds fetchScore, the detail page and every share
     * URL.
     */
    private LswUploadResult uploadResult;
    /**
     * Set by fetchScore; it picks the share text and, when present, the extras broadcast in
     * finish.
     */
    private LswScoreResult scoreResult;
    /**
     * Taken from workContents only for action 2 with a positive id, otherwise 0; it is sent with
     * the submit and used for the ranking page.
     */
    private int contentId = 0;
    private float totalScore;
    private Context context;
    private String resourceName;

    /**
     * Created on the main thread, so messages posted from the timer thread are handled where views
     * may be changed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_TIP:
                    Animation animation1 = AnimationUtils
                            .loadAnimation(ListenSpeakResultActivity.this,
                                    R.anim.slide_down2);
                    lowNetSpeedTips.startAnimation(animation1);
                    lowNetSpeedTips.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 3000);
                    break;
                case MSG_UPDATE_SPEED:
                    // Speed is in KB per second, boxed as an Integer by updateSpeedTip.
                    int speed = (Integer) msg.obj;
                    // A sample under 10 KB/s shows the tip two seconds later, once per pass.
                    if (speed < 10 && !hintShown) {
                        hintShown = true;
                        handler.sendEmptyMessageDelayed(MSG_SHOW_TIP, 2000);
                    }

                    // Each sample stands for about one second of sending, so its KB count is taken
                    // off the remainder; for example 500 KB left at 100 KB/s leaves 400.
                    remainingKb = remainingKb - speed;
                    if (remainingKb < 0) {
                        remainingKb = 0;// avoid negative value when size
                        // compare failed
                    }

                    // Seconds left is KB over KB per second, so 400 KB at 100 KB/s gives 4; at
                    // speed 0 the remaining KB is used as is to avoid dividing by zero.
                    int eta = (speed > 0) ? remainingKb / speed : remainingKb;
                    // When every answer is type 2 or 3 no file is being sent, so the speed text is
                    // hidden.
                    if (!allSpokenType()) {
                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadProgressText
                                .setText(ListenSpeakUtil.formatNetSpeed(
                                        ListenSpeakResultActivity.this, speed,
                                        eta, true));
                    } else {
                        uploadProgressText.setVisibility(View.GONE);
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case MSG_HIDE_TIP:
                    Animation animation2 = AnimationUtils.loadAnimation(
                            ListenSpeakResultActivity.this,
                            R.anim.slide_up2);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            lowNetSpeedTips.setVisibility(View.GONE);
                        }
                    });
                    lowNetSpeedTips.startAnimation(animation2);
                    break;
            }
        }
    };

    /**
     * Runs every second on the timer thread; once the work is submitted or the activity is
     * finishing it cancels itself instead of sampling.
     */
    TimerTask speedTask = new TimerTask() {
        @Override
        public void run() {
            if (submitted || isFinishing()) {
                cancel();
            } else {
                updateSpeedTip();
            }
        }
    };

    @Override
    protected void preCreate() {
        super.preCreate();

        // Reads every launch extra that init and the upload and submit steps use; absent extras
        // leave position 0, serviceId -1, workTime 1, action 1 and workId "0".
        downloadInfo = (DownLoadInfo) getIntent().getSerializableExtra(
                "INTENT_FLAG_DOWNLOAD_INFO");
        module = (com.caldario.epaper.modules.epaper.bean.Module) getIntent()
                .getSerializableExtra("INTENT_FLAG_OBJ");
        position = getIntent().getIntExtra(
                "INTENT_FLAG_POSITION", 0);
        String pWorkId = getIntent().getStringExtra(
                "INTENT_FLAG_WORK_ID");
        if (!TextUtils.isEmpty(pWorkId)) {
            workId = pWorkId;
        }
        classId = getIntent()
                .getStringExtra("INTENT_FLAG_CLASS_ID");
        serviceId = getIntent().getIntExtra(
                "INTENT_FLAG_SERVICE_ID", -1);
        workTime = getIntent().getIntExtra(
                "INTENT_FLAG_WORK_TIME", 1);
        checkedResource = getIntent().getStringExtra(
                "INTENT_FLAG_CHECKED_RESOURCE");
        answers = (ArrayList<LswAnswer>) getIntent().getSerializableExtra(
                "INTENT_FLAG_OBJ_LIST");
        exam = (ListenspeakExam) getIntent().getSerializableExtra(
                "INTENT_FLAG_LSW_EXAM");
        workContents = (WorkContents) getIntent().getSerializableExtra(
                "INTENT_FLAG_LSW_WORK_CONTENTS");
        action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 1);
    }

    @Override
    protected void init() {
        setValideSource(false);
        context = this;
        // loadExam may replace exam through its callback; the check below sees whichever exam is
        // set by the time loadExam returns.
        loadExam();

        // Action 1 takes the total score from the exam and action 2 from workContents; any other
        // action leaves totalScore at 0.
        if (action == 1 && exam != null) {
            totalScore = exam.getTotalScore();
            scoreResultPage.setToalScore(exam.getTotalScore());
        } else if (action == 2
                && workContents != null) {
            totalScore = workContents.getWorkScore();
            if (workContents.getContentId() > 0) {
                contentId = workContents.getContentId();
            }
            scoreResultPage.setToalScore(workContents.getWorkScore());
        }
        hideTitleBar();
        setBackImg(R.drawable.icon_x_exit);
        scoreResultPage.setWorkTime(ListenSpeakUtil.formatDuration(this,
                workTime));
        // The resource at position in module names both the page title and the share title.
        scoreResultPage.setTitleText(module.getResourceList().get(position)
                .getResourceName());
        resourceName = module.getResourceList().get(position)
                .getResourceName();
        // The uploading state is shown before any network work so the page never starts blank.
        updateUiState(STATE_UPLOADING, 0f);
        // The stored uuid is keyed by download info, module, position and workId; with no uuid
        // there is nothing to submit, so the page closes.
        String uuid = CWSys.getSharedString(
                ListenSpeakUtil.buildUuidKey(downloadInfo, module, position,
                        workId), null);

        if (uuid == null) {
            finish();
            return;
        }
        // Records under a key that includes the uuid that the result page has been reached for
        // this attempt.
        CWSys.setSharedBoolean(
                ListenSpeakUtil.buildResultPageKey(downloadInfo, module,
                        position, workId, uuid), true);
        // If any answer still needs its file uploaded a full pass runs first; otherwise the work
        // is submitted directly.
        if (answers != null) {
            boolean hasPending = hasPendingUploads();
            if (hasPending) {
                uploadPendingAnswers();
            } else {
                // 暂定继续提交作业
                submitWork();
            }
        }
        // speedTask runs on the field timer, alongside the upload progress task.
        timer.schedule(speedTask, 1000, 1000);

    }

    @Override
    protected int setView() {
        return R.layout.listen_speak_result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();

    }

    @Override
    public void onClick(View v) {
        // The retry button restarts a whole upload pass from the first pending answer.
        int i = v.getId();
        if (R.id.btn_retry_commit == i) {
            uploadPendingAnswers();

        } else if (R.id.img_arrow_shuaxin == i) {

            if (NetworkUtils.isOnline()) {
                if (uploadResult != null) {
                    fetchScore(uploadResult.getDoworkId());
                }
            } else {
                loadingDialog = new NetworkTipsDialog(this, getString(R.string.connect_disable5));
                loadingDialog.show();
                handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 2 * 1000);
            }
        }
    }

    /**
     * Starts one upload pass; it can be called from network callbacks, so the state change is
     * posted to the UI thread.
     */
    private void uploadPendingAnswers() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUiState(STATE_UPLOADING, 0f);
            }
        });
        if (NetworkUtils.isOnline()) {
            if (answers != null && answers.size() > 0) {
                currentIndex = 0;
                // The bound is inclusive so that, when no answer is pending, currentIndex ends at
                // answers.size(); for a list [type 2, uploaded, pending] the loop stops at 2, and
                // for [uploaded, type 3] it ends at 2, which leads to submitWork below.
                for (int i = currentIndex; i <= answers.size(); i++) {
                    currentIndex = i;
                    if (i < answers.size()
                            && answers.get(i).getUploadState() == 0
                            && answers.get(i).getAnswerType() != 2 && answers.get(i).getAnswerType() != 3) {//所有自动播放的类型都不会提交 answerContent
                        break;
                    }
                }
                // The bar's max is the full list size while progress counts only answers in upload
                // state 1.
                uploadedCount = 0;
                progressBar.setProgress(uploadedCount);
                progressBar.setMax(answers.size());

                // The progress task polls countUploaded every second. It cancels itself on the
                // first tick after onUploadItemDone sets stopProgressTimer back to true. Each retry
                // adds another task to the same timer field.
                stopProgressTimer = false;
                if (!destroyed) timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        uploadedCount = countUploaded();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(uploadedCount);
                            }
                        });

                        if (stopProgressTimer) {
                            cancel();
                        }
                    }
                }, 0, 1000);
            }

            // A pending index starts the chain of single uploads with a fresh size estimate; an
            // index equal to the size means nothing is left to upload.
            if (currentIndex < answers.size()) {
                hintShown = false;
                remainingKb = (int) getPendingSizeKb();
                uploadNextAnswer();
            } else if (currentIndex == answers.size()) {
                // 继续提交作业
                submitWork();
            }
        } else {
            // Offline, the failed state is shown so the retry button is available, and a dialog
            // explains the cause for two seconds.
            updateUiState(STATE_FAILED, 0f);
            loadingDialog = new NetworkTipsDialog(this, getString(R.string.connect_disable5));
            loadingDialog.show();
            handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 2 * 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the title bar back button set in initEvent.
        backListener.goBack();
    }

    GoBackListener backListener = new GoBackListener() {
        @Override
        public void goBack() {
            // Before submission the user must confirm leaving; after it, home work status
            // listeners are told and the page closes.
            if (!submitted) {
                showExitDialog();
            } else {
                sendBroadcast(new Intent(
                        "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
                finish();
            }
        }
    };

    /**
     * OK closes the page without submitting; cancel only closes the dialog.
     */
    private void showExitDialog() {
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setMessage(R.string.confirm_no_submit_work);
        dialog.setCancelable(true);
        dialog.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two request codes are forwarded to ShareDispatcher; all others act only on
        // RESULT_OK.
        if (requestCode == 10103
                || requestCode == 10104) {
            ShareDispatcher.getInstance().onActivityResult(requestCode,
                    resultCode, data);
        } else {
            if (resultCode == RESULT_OK) {
                // Code 1 restarts an upload pass; 1017 is the code the detail page is opened with,
                // so returning from it refetches the score, as does 1016.
                if (requestCode == 1) {
                    uploadPendingAnswers();
                } else if (requestCode == 1016
                        || requestCode == 1017) {
                    if (uploadResult != null) {
                        fetchScore(uploadResult.getDoworkId());
                    }

                }
            }
        }
    }

    /**
     * Starts true so no progress task is meant to run; uploadPendingAnswers clears it and
     * onUploadItemDone sets it again at the end of a pass.
     */
    private boolean stopProgressTimer = true;
    /**
     * Checked before scheduling a progress task, because scheduling on a cancelled Timer throws
     * IllegalStateException.
     */
    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().onDestroy();
        ShareDispatcher.getInstance().release();
        // Set before the timer is cancelled so a pass started later schedules nothing on the dead
        // timer.
        destroyed = true;
        timer.cancel();
    }

    @Override
    protected void findViews() {
        uploadStateImage = (ImageView) findViewById(R.id.img_upload_state);
        uploadingLayout = findViewById(R.id.handle_state_upload_ing);
        progressBar = (SeekBar) findViewById(R.id.seek_bar_make_score);
        retryButton = (Button) findViewById(R.id.btn_retry_commit);
        uploadProgressText = (TextView) findViewById(R.id.tx_upload_progress);

        lowNetSpeedTips = (TextView) findViewById(R.id.tx_low_net_speed_tips);
        scoreResultPage = (ScoreResultPage) findViewById(R.id.score_result_page);
        resultLayout = findViewById(R.id.result_lay);
        shareWeixinButton = (ImageView) findViewById(R.id.share_weixin);
        shareWeixinFriendButton = (ImageView) findViewById(R.id.share_weixin_friend);
        shareQqButton = (ImageView) findViewById(R.id.share_qq);
        shareQqSpaceButton = (ImageView) findViewById(R.id.share_qq_space);
        // Runs after the QQ buttons are found because it changes their images and enabled state.
        updateQqShareState();


    }

    @Override
    protected void initEvent() {
        retryButton.setOnClickListener(this);
        // Refreshing the score needs a network connection and a submit result; offline, a
        // two-second dialog is shown instead.
        scoreResultPage.setOnRefreshScoreListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isOnline()) {
                    if (uploadResult != null) {
                        fetchScore(uploadResult.getDoworkId());
                    }
                } else {
                    loadingDialog = new NetworkTipsDialog(ListenSpeakResultActivity.this, getString(R.string.connect_disable5));
                    loadingDialog.show();
                    handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 2 * 1000);
                }
            }
        });

        scoreResultPage.setOnCheckDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page needs a fetched score; without one the click does nothing.
                if (scoreResult == null) {
                    return;
                }
                try {
                    // The detail URL carries client id, user id, brand id, exam version and
                    // doWorkId as query parameters.
                    StringBuffer url = new StringBuffer(AppUrls.resultDetailUrl);
                    url.append("&clientId=").append(EpaperConstants.sSchemeHost);
                    long userId = getUserInfoBase().getUserId();
                    url.append("&userId=").append(userId).append("&brandId=").append(EApplication.loadState);
                    url.append("&versionId=").append(exam.getVersionId())
                            .append("&doWorkId=")
                            .append(uploadResult.getDoworkId());
                    // Opened with request code 1017 so onActivityResult refetches the score on
                    // return.
                    MeNavigator.goToLearnRecordH5(
                            10,
                            ListenSpeakResultActivity.this,
                            R.string.go_back,
                            1017,
                            url.toString(), resourceName);
                } catch (NullPointerException e) {
                }
            }
        });

        // WeChat share with wxType 1: the title is the resource name and the description the score
        // text.
        shareWeixinButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                ShareManager.getInstance().bindCallback(
                        ListenSpeakResultActivity.this, new ShareCallback() {
                        });
                ShareMsgObj msg = new ShareMsgObj();
                String content = "";
                msg.setWxType(1);
                msg.setShareType(5);
                msg.setMsgTitle(resourceName);
                msg.setThunbBmp(BitmapFactory.decodeResource(getResources(),
                        R.drawable.lsw_share_icon));

                // Sharing needs both the submit result and the exam; otherwise nothing is sent.
                if (uploadResult != null && exam != null) {
                    // The share page parameters are formatted into a string, encoded and appended
                    // to the share URL prefix.
                    String shareUrl = getString(R.string.str_share_para,
                            EpaperConstants.sSchemeHost,
                            String.valueOf(getUserInfoBase().getUserId()),
                            String.valueOf(EApplication.loadState),
                            exam.getVersionId(), uploadResult.getDoworkId());
                    Log.d("retryscore2", "########shareUrl#########" + shareUrl);
                    String content1 = UrlBuilder.encode(shareUrl);
                    msg.setUrl(AppUrls.shareUrlPrefix + content1);

                    // With no score yet, or status 16, a text without a score is used; any other
                    // status puts the formatted score in the text.
                    if (scoreResult == null
                            || scoreResult.getStatus() == 16) {
                        content = getString(R.string.str_share_content2);
                    } else {
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(scoreResult.getScore()));
                        content = getString(
                                R.string.str_share_content, score);
                    }
                    msg.setMsgDesription(content);
                    ShareManager.getInstance().share(msg);
                }
            }
        });

        // WeChat share with wxType 2: here both title and description are the score text.
        shareWeixinFriendButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                ShareManager.getInstance().bindCallback(
                        ListenSpeakResultActivity.this, new ShareCallback() {
                        });
                ShareMsgObj msg = new ShareMsgObj();
                msg.setWxType(2);
                msg.setShareType(5);
                msg.setThunbBmp(BitmapFactory.decodeResource(getResources(),
                        R.drawable.lsw_share_icon));
                String content = "";

                if (uploadResult != null && exam != null) {
                    String shareUrl = getString(R.string.str_share_para,
                            EpaperConstants.sSchemeHost,
                            String.valueOf(getUserInfoBase().getUserId()),
                            String.valueOf(EApplication.loadState),
                            exam.getVersionId(), uploadResult.getDoworkId());
                    Log.d("retryscore2", "########shareUrl#########" + shareUrl);
                    String content1 = UrlBuilder.encode(shareUrl);
                    msg.setUrl(AppUrls.shareUrlPrefix + content1);
                    if (scoreResult == null
                            || scoreResult.getStatus() == 16) {
                        content = getString(R.string.str_share_content2);
                    } else {
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(scoreResult.getScore()));
                        content = getString(
                                R.string.str_share_content, score);
                    }
                    msg.setMsgTitle(content);
                    msg.setMsgDesription(content);
                    ShareManager.getInstance().share(msg);
                }
            }
        });

        // QQ share: the title is the resource name and the icon comes from a local file path; the
        // share runs only while the activity is not finishing.
        shareQqButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                ShareMsgObj obj = new ShareMsgObj();
                String content = "";
                obj.setShareType(5);
                obj.setMsgTitle(resourceName);
                obj.setLocalImgUrl(FileHelper.getLswShareIconPath(getApplicationContext()));
                if (uploadResult != null && exam != null) {
                    String shareUrl = getString(R.string.str_share_para,
                            EpaperConstants.sSchemeHost,
                            String.valueOf(getUserInfoBase().getUserId()),
                            String.valueOf(EApplication.loadState),
                            exam.getVersionId(), uploadResult.getDoworkId());
                    Log.d("retryscore2", "########shareUrl#########" + shareUrl);
                    String content1 = UrlBuilder.encode(shareUrl);
                    obj.setUrl(AppUrls.shareUrlPrefix + content1);
                    if (scoreResult == null
                            || scoreResult.getStatus() == 16) {
                        content = getString(R.string.str_share_content2);
                    } else {
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(scoreResult.getScore()));
                        content = getString(
                                R.string.str_share_content, score);
                    }
                    obj.setMsgDesription(content);
                    obj.setMsgDesription(content);
                    try {
                        if (!isFinishing()) {
                            ShareDispatcher.getInstance().share(
                                    ListenSpeakResultActivity.this, obj);
                        }
                    } catch (NullPointerException e) {
                    }

                }
            }
        });

        // QQ space share goes through shareImage with the icon path as the image and the score
        // text as the title.
        shareQqSpaceButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                ShareMsgObj obj = new ShareMsgObj();
                String content = "";
                obj.setShareType(5);
                obj.setImg_url(FileHelper.getLswShareIconPath(getApplicationContext()));

                if (uploadResult != null && exam != null) {
                    String shareUrl = getString(R.string.str_share_para,
                            EpaperConstants.sSchemeHost,
                            String.valueOf(getUserInfoBase().getUserId()),
                            EApplication.loadState + "", exam.getVersionId(),
                            uploadResult.getDoworkId());
                    Log.d("retryscore2", "########shareUrl#########" + shareUrl);
                    String content1 = UrlBuilder.encode(shareUrl);
                    obj.setUrl(AppUrls.shareUrlPrefix + content1);
                    if (scoreResult == null
                            || scoreResult.getStatus() == 16) {
                        content = getString(R.string.str_share_content2);
                    } else {
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(scoreResult.getScore()));
                        content = getString(
                                R.string.str_share_content, score);
                    }
                    obj.setMsgTitle(content);

                    ShareDispatcher.getInstance().shareImage(
                            ListenSpeakResultActivity.this, obj);
                }
            }
        });

        setGoBackListener(backListener);

    }

    /**
     * Uploads the answer at currentIndex and continues the chain through onUploadItemDone on every
     * outcome, so each pending answer is tried once per pass.
     */
    private void uploadNextAnswer() {
        if (answers != null && currentIndex < answers.size()) {
            LswAnswer answer = answers.get(currentIndex);
            // Types 2 and 3 are never sent as files here; they are skipped as a non-success.
            if (answer.getAnswerType() == 2
                    || answer.getAnswerType() == 3) {
                onUploadItemDone(false);
            } else {
                // The first answer content holds the path of the recorded file.
                String content = answer.getAnswerContents().get(0).getContent();
                File file = new File(content);
                if (file.exists() && file.length() > 0) {
                    ListenSpeakService.getInstance().uploadAnswer(
                            answer,
                            new AuthErrorCallback(context,String.valueOf(getUserInfoBase().getUserId())) {
                                @Override
                                public void success(Object result) {
                                    RecordSubmitPart part = (RecordSubmitPart) result;
                                    // Upload state 1 marks the answer as sent, and the returned
                                    // part is kept so a later resubmit request can match it by
                                    // part id.
                                    answers.get(currentIndex).setUploadState(1);
                                    answers.get(currentIndex).setRecordSubmitPart(part);
                                    Log.d("retryscore2", "##########重新上传成功#########");
                                    onUploadItemDone(true);
                                }

                                @Override
                                public void failed(int code, Object result) {
                                    super.failed(code, result);
                                    failed(result);
                                }

                                @Override
                                public void failed(Object result) {
                                    // A failed answer stays in state 0, so hasPendingUploads keeps
                                    // it pending and the pass ends in the failed state.
                                    answers.get(currentIndex).setUploadState(0);
                                    Log.d("retryscore2", "##########重新上传失败#########");

                                    if(null != result)
                                        ErrorReporter.getInstance().report(0, result.toString(), "重新上传失败");
                                    onUploadItemDone(false);
                                }
                            });
                } else {
                    // Removal is locked on the list because countUploaded iterates it on the timer
                    // thread at the same time.
                    synchronized (answers) {
                        answers.remove(answer);
                    }
                    // Stepping back one keeps the answer that shifted into this slot; removing
                    // index 2 of 5 sets currentIndex to 1, and the increment in onUploadItemDone
                    // brings it back to 2, where the old index 3 now sits.
                    currentIndex--;
                    onUploadItemDone(false);
                }
            }
        }
    }

    /**
     * Moves currentIndex past the finished answer to the next one still pending, using the same
     * inclusive scan as uploadPendingAnswers, then either uploads it or ends the pass.
     */
    private void onUploadItemDone(boolean success) {
        currentIndex++;
        for (int i = currentIndex; i <= answers.size(); i++) {
            currentIndex = i;
            if (i < answers.size() && answers.get(i).getUploadState() == 0
                    && answers.get(i).getAnswerType() != 2 && answers.get(i).getAnswerType() != 3) {
                break;
            }
        }

        // The bar takes the last count taken by the progress task before the next upload starts.
        if (currentIndex < answers.size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(uploadedCount);
                }
            });
            uploadNextAnswer();
        } else {
            // Ending the pass lets the progress task cancel itself on its next tick.
            stopProgressTimer = true;
            boolean hasPending = hasPendingUploads();
            // Only a pass with nothing left pending submits the work; any answer still in state 0
            // shows the retry state.
            if (!hasPending) {
                submitWork();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUiState(STATE_FAILED, 0f);
                    }
                });

            }
        }

    }

    /**
     * Switches the page between its four states; score is used only by STATE_SCORED.
     */
    private void updateUiState(int state, float score) {
        switch (state) {
            case STATE_FAILED:
                uploadStateImage.setImageResource(R.drawable.img_upload_state_fail);
                resultLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                break;
            case STATE_UPLOADING:
                uploadStateImage.setImageResource(R.drawable.img_upload_state_ing);
                resultLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                break;
            case STATE_SUCCESS:
                uploadStateImage.setImageResource(R.drawable.img_upload_state_success);
                uploadingLayout.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                // The result area is shown without a score and with action passed on.
                scoreResultPage.updateResult(false, "0", action);

                try {
                    // The ranking link appears only when workId parses to a positive number; the
                    // default "0" hides it, and a non-numeric id throws and is caught, which also
                    // hides it.
                    long endId = Long.valueOf(workId);
                    if (endId > 0) {
                        scoreResultPage.setRankLinIsVis(View.VISIBLE);
                        scoreResultPage
                                .setOnToRankListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MeNavigator
                                                .goToRanking(
                                                        R.string.go_back,
                                                        ListenSpeakResultActivity.this,
                                                        contentId + "",
                                                        workContents
                                                                .getResourceName());
                                    }
                                });
                    } else {
                        scoreResultPage.setRankLinIsVis(View.GONE);
                    }
                } catch (Exception e) {
                    scoreResultPage.setRankLinIsVis(View.GONE);
                    e.printStackTrace();
                }

                break;
            case STATE_SCORED:
                uploadStateImage.setImageResource(R.drawable.img_upload_state_success);
                uploadingLayout.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                // The score is formatted and placed in the score string, and the result page is
                // marked as scored.
                String scoreShow = getString(
                        R.string.speech_word_score, ScoreFormatter.format(score));
                resultLayout.setVisibility(View.VISIBLE);
                scoreResultPage.updateResult(true, scoreShow, action);
                try {
                    long endId = Long.valueOf(workId);
                    if (endId > 0) {
                        scoreResultPage.setRankLinIsVis(View.VISIBLE);
                        scoreResultPage
                                .setOnToRankListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MeNavigator
                                                .goToRanking(
                                                        R.string.go_back,
                                                        ListenSpeakResultActivity.this,
                                                        contentId + "",
                                                        workContents
                                                                .getResourceName());
                                    }
                                });
                    } else {
                        scoreResultPage.setRankLinIsVis(View.GONE);
                    }
                } catch (Exception e) {
                    scoreResultPage.setRankLinIsVis(View.GONE);
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * True when any answer that needs a file upload, meaning any type other than 2 and 3, is still
     * in state 0; false for a null or empty list.
     */
    private boolean hasPendingUploads() {
        if (answers != null) {
            for (LswAnswer answer : answers) {
                if (answer.getUploadState() == 0
                        && answer.getAnswerType() != 2
                        && answer.getAnswerType() != 3) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Counts answers in state 1 under the list lock, since it runs on the timer thread while
     * uploads may remove entries.
     */
    private int countUploaded() {
        int count = 0;
        synchronized (answers) {
            for (LswAnswer answer : answers) {
                if (answer.getUploadState() == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Clears the stored uuid so a later open of this page for the same resource finds no uuid and
     * closes.
     */
    private void clearSharedUuid() {
        CWSys.setSharedString(
                ListenSpeakUtil.buildUuidKey(downloadInfo, module, position,
                        workId), null);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Sends the finished work once no file upload is pending; it may be entered from init, from a
     * pass's end, or again after a resubmit.
     */
    private void submitWork() {
        // Without a class id from the launch extras the default class of the application is used,
        // when one exists.
        if (classId == null
                && EApplication.getInstance().getDefaultClazz() != null) {
            classId = String.valueOf(EApplication.getInstance()
                    .getDefaultClazz().getId());
        }

        String uuid = CWSys.getSharedString(ListenSpeakUtil.buildUuidKey(
                downloadInfo, module, position, workId), null);
        Log.d("retryscore2", "#######提交作业 uuid#########" + uuid);
        // With no stored uuid there is no attempt to submit, so the page closes.
        if (uuid == null) {
            finish();
            return;
        }

        // Only type 2 and 3 answers with at least one content are passed as the answer list.
        ArrayList<LswAnswer> successUploadAnswers = new ArrayList<LswAnswer>();
        if (answers != null) {
            for (LswAnswer answer : answers) {
                if (answer.getAnswerContents() != null
                        && answer.getAnswerContents().size() > 0
                        && (answer.getAnswerType() == 2 || answer
                        .getAnswerType() == 3)) {
                    successUploadAnswers.add(answer);
                }
            }
        }

        // Work time is raised to at least 1, so 0 or a negative value is sent as 1.
        if (workTime < 1) {
            workTime = 1;
        }

        ListenSpeakService.getInstance().submitWork(
                uuid,
                workId,
                classId,
                workTime,
                serviceId,
                successUploadAnswers,
                downloadInfo,
                module,
                position,
                contentId,
                totalScore,
                new AuthErrorCallback(context,String.valueOf(getUserInfoBase().getUserId())) {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        Log.d("retryscore2", "#######提交作业成功#########");
                        uploadResult = (LswUploadResult) result;
                        // A result with no parts to resubmit completes the submission; otherwise
                        // the listed parts must be uploaded again.
                        if(uploadResult.getReSubmitParts() == null || uploadResult.getReSubmitParts().size() == 0){
                            // Done in order: clear the uuid, show the success state, notify
                            // listeners, fetch the score and finally mark the work submitted.
                            clearSharedUuid();
                            updateUiState(STATE_SUCCESS, 0f);
                            Log.d("retryscore2",
                                    "#######mLswUploadResult.getDoworkId()#########"
                                            + uploadResult.getDoworkId());
                            sendBroadcast(new Intent(
                                    "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
                            fetchScore(uploadResult.getDoworkId());
                            submitted = true;
                        }else{
                            // Each answer whose stored part id matches a returned part goes back
                            // to state 0; the others keep their state.
                            if (uploadResult.getReSubmitParts() != null
                                    && uploadResult.getReSubmitParts().size() > 0) {
                                for (RecordSubmitPart partId : uploadResult
                                        .getReSubmitParts()) {
                                    for (int i = 0; i < answers.size(); i++) {
                                        if (answers.get(i).getRecordSubmitPart() != null
                                                && answers
                                                .get(i)
                                                .getRecordSubmitPart()
                                                .getPartId()
                                                .equals(partId.getPartId())) {
                                            answers.get(i).setUploadState(0);
                                        }
                                    }
                                }
                                //在提交作业的时候让所有的未上传的文件进行重新上传,重复已经上传成功的文件不会重复上传
                                uploadPendingAnswers();
                            }
                        }
                    }

                    @Override
                    public void failed(int code, Object result) {
                        super.failed(code, result);
                        failed(result);
                    }

                    @Override
                    public void failed(Object result) {

                        // A failed submit is reported with its result text when there is one and
                        // leaves the retry state on screen.
                        String resultStr = null;
                        if(null != result) {
                            resultStr = result.toString();
                            ErrorReporter.getInstance().report(0, resultStr, "提交听说模考作业错误");
                        }
                        Log.d("retryscore2", "#######提交作业失败#########" + resultStr);
                        updateUiState(STATE_FAILED, 0f);
                    }
                });
    }

    /**
     * Loads the score for a submitted work id, showing a progress indicator until the request ends
     * either way.
     */
    private void fetchScore(String doworkId) {
        showCricleProgress();
        ListenSpeakService.getInstance().fetchScore(doworkId,
                new RequestCallback() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        hideCricleProgress();
                        scoreResult = (LswScoreResult) result;
                        // Listeners are notified on every successful fetch, before the status is
                        // checked.
                        sendBroadcast(new Intent(
                                "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
                        if (scoreResult != null) {
                            // Status 16 keeps the success state without a score; any other status
                            // shows the returned score.
                            if (scoreResult.getStatus() != 16) {
                                CWLog.d("retryscore2",
                                        "###########评分完成############"
                                                + scoreResult.getScore());
                                updateUiState(STATE_SCORED,
                                        scoreResult.getScore());
                            } else {
                                CWLog.d("retryscore2", "###########评分中############");
                                updateUiState(STATE_SUCCESS, 0f);
                            }

                        }
                    }

                    @Override
                    public void failed(int code, Object result) {
                        failed(result);
                    }

                    @Override
                    public void failed(Object result) {
                        // A failed fetch changes no state, so the refresh control can be used
                        // again.
                        CWLog.d("retryscore2", "###########获取评分失败############");
                        if(null != result)
                            ErrorReporter.getInstance().report(0, result.toString(), "听说模考获取分数失败");
                        hideCricleProgress();
                    }
                });
    }

    /**
     * Samples this app's sent traffic once a second on the timer thread and posts the speed to the
     * handler.
     */
    private void updateSpeedTip() {
        long total = getTrafficKb();
        long timestamp = System.currentTimeMillis();
        if (lastTrafficTime == 0) {
            // First tick: only the starting point is taken.
            lastTrafficTime = timestamp;
            lastTrafficBytes = total;
            return;
        }
        // Speed in KB per second is the KB delta times 1000 over the elapsed milliseconds.
        // Example: 300 KB more sent over 1000 ms gives 300.
        long speed = (total - lastTrafficBytes) * 1000
                / (timestamp - lastTrafficTime);
        lastTrafficTime = timestamp;
        lastTrafficBytes = total;
        Message msg = handler.obtainMessage();
        msg.what = MSG_UPDATE_SPEED;
        // The long speed is narrowed to int for the handler, which reads it back as an Integer.
        msg.obj = (int) speed;
        handler.sendMessage(msg);
    }

    /**
     * The previous sample; lastTrafficBytes holds KB as returned by getTrafficKb, and a time of 0
     * means no sample yet.
     */
    private long lastTrafficBytes = 0;
    private long lastTrafficTime = 0;

    /**
     * Returns a running total, so only the difference between two calls is meaningful.
     */
    private long getTrafficKb() {
        long traffic = 0;
        // The per-uid sent count is read. UNSUPPORTED (-1) makes the result 0.
        long tx = TrafficStats.getUidTxBytes(getApplicationInfo().uid);// 获取上传数据，返回字节值
        // ，返回 -1 不支持此方法
        if (tx == TrafficStats.UNSUPPORTED) {
            traffic = 0;
        } else {
            // The value kept is this app's sent total over all interfaces. Integer
            // division turns it into KB.
            traffic = tx;// 包括所有接口的数据，包括wifi
            traffic = traffic / 1024;// 返回KB值
        }
        return traffic;
    }

    /**
     * Sums the sizes of existing files behind answers in state 0, of any type, and converts to KB
     * by integer division; files of 2048 and 1536 bytes give 3584 / 1024 = 3.
     */
    private long getPendingSizeKb() {
        long totalSize = 0;
        for (LswAnswer answer : answers) {
            if (answer.getUploadState() == 0
                    && answer.getAnswerContents() != null
                    && answer.getAnswerContents().size() > 0) {
                String answerPath = answer.getAnswerContents().get(0)
                        .getContent();
                File answerFile = new File(answerPath);
                if (answerFile.exists()) {
                    long size = answerFile.length();
                    totalSize += size;
                }
            }
        }

        return totalSize / 1024;
    }

    /**
     * True when every answer is type 2 or 3, and also for an empty or null list.
     */
    private boolean allSpokenType() {
        // Used by the handler to hide the speed text when no answer needs a file upload.
        if (answers != null) {
            for (LswAnswer answer : answers) {
                if (answer.getAnswerType() != 2 && answer.getAnswerType() != 3) {
                    return false;
                }
            }
        }

        return true;
    }

    public void updateQqShareState() {
        // With no QQ app id both QQ buttons are greyed and disabled; otherwise they are left as
        // they are.
        if (EpaperConstants.qqAppId.equals("")
                || EpaperConstants.qqAppId== null) {
            shareQqButton
                    .setImageResource(R.drawable.share_qq_unstalled);
            shareQqSpaceButton
                    .setImageResource(R.drawable.share_qq_space_unstalled);
            shareQqButton.setEnabled(false);
            shareQqSpaceButton.setEnabled(false);
        }
    }

    public void loadExam() {
        // The exam file path comes from the resource at position and is resolved under the storage
        // directory.
        showMiddleProgressBar(getTitleText());
        String path = module.getResourceList().get(position).getResourceFile();
        String jsonFilePath = FilePaths.getStorageDir(path);
        AnswerManager.getInstance().readJsonFileAs(jsonFilePath,
                ListenspeakExam.class,
                new AuthErrorCallback(ListenSpeakResultActivity.this,
                        "" + EApplication.getInstance().getUserInfoBase()
                                .getUserId()) {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        exam = (ListenspeakExam) result;
                        // checkedResource is a comma-separated list of item indexes; "0,2" keeps
                        // items 0 and 2 in that order, and each entry must parse as an int and be
                        // a valid index into the items.
                        if (!TextUtils.isEmpty(checkedResource)) {
                            String[] checkedResources = checkedResource
                                    .split(",");
                            List itemList = new ArrayList<>();
                            for (String index : checkedResources) {
                                itemList.add(exam.getItems().get(
                                        Integer.parseInt(index)));
                            }
                            exam.setItems(itemList);
                        }
                    }

                    @Override
                    public void failed(int code, Object result) {
                        super.failed(code, result);
                        failed(result);
                    }

                    @Override
                    public void failed(Object result) {
                    }
                });
    }

    @Override
    public void finish() {
        // Every close path passes through here, so listeners get the work status and score
        // whenever a score was fetched.
        if (null != scoreResult) {
            Intent intent = new Intent(
                    "INTENT_BOACK_REF_WORK");
            intent.putExtra("INTENT_FLAG_WORK_STATUS",
                    scoreResult.getStatus());
            intent.putExtra("INTENT_FLAG_ACTUAL_SCORE",
                    scoreResult.getScore());

            sendBroadcast(intent);
        }
        super.finish();
    }


}
