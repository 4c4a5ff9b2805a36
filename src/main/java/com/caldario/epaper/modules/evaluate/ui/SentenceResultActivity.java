/*
 * Shows the result of a sentence read-aloud exercise: it takes the recorded answers from the
 * launching Intent, uploads each recording through OssUploader one at a time, then submits all
 * answers as one request through AnswerManager and shows the score page. The answer list is shared
 * by the upload, progress, pending-size and submit steps, and each answer's getUrlLiYun value
 * marks whether its file is done. The flags submitted, submitting and uploadFailed, together with
 * updateUploadState, decide which of three views (uploading, retry, result) is visible and whether
 * a submit may run. Connectivity loss, upload failure, a failed submit and a delayed timeout check
 * all lead to the failed view with a retry button. On destroy, a status value is saved under keys
 * built from the Intent data, so an unfinished upload can later be resumed as pending.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.SentenceAnswer;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.evaluate.bean.SentenceAnswerBean;
import com.caldario.epaper.modules.evaluate.bean.SubmitResult;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.UrlBuilder;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen that drives the upload-then-submit flow and shows the score page with share, ranking and
 * detail actions; it handles its own retry button clicks.
 */
public class SentenceResultActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Fixed at 100 in preCreate and sent as the work score of the submission.
     */
    private float workScore;
    Handler handler;
    DownLoadInfo downloadInfo;
    com.caldario.epaper.modules.epaper.bean.Module module;
    int position;
    private int contentId;
    private int serviceId;
    private String doWorkId;
    private String parentVersionId;
    private String chapterId;
    private String classId;
    private ImageView shareWeixinButton;
    private ImageView shareWeixinFriendButton;
    private ImageView shareQqButton;
    private ImageView shareQqSpaceButton;
    private ScoreResultPage scoreResultPage;
    /**
     * Read from the Intent; the value SAVE_STATUS_PENDING makes init open straight into the failed
     * view with a retry button instead of starting the upload.
     */
    private Integer uploadFailFlag;
    private String workId;
    private String packageId;
    private int moduleId;
    private String versionId;
    private String resourceName;
    private String resourceType;
    private SeekBar uploadProgressBar;
    private View uploadingLayout;
    private View resultLayout;
    private SentenceAnswer sentenceAnswer;
    private ArrayList<SentenceAnswerBean> answerList;
    private TextView uploadProgressText;
    private ImageView uploadStateImage;
    private Button retryButton;
    private TextView lowNetSpeedTips;
    /**
     * Status values written by saveStatus: 5 once the work is submitted, 3 when the screen closes
     * with answers still unsubmitted.
     */
    public static Integer SAVE_STATUS_DONE = 5;
    public static Integer SAVE_STATUS_PENDING = 3;
    public static Integer DEFAULT_UPLOAD_FAIL_FLAG = 1;
    /**
     * State codes passed to updateUploadState: loading shows upload progress, success shows the
     * score page and failed shows the retry button.
     */
    private final int STATE_LOADING = 0;
    private final int STATE_IDLE = 1;
    private final int STATE_SUCCESS = 2;
    private final int STATE_FAILED = -1;
    /**
     * Set by the failed state and cleared by the loading state; while it is true updateTimeText
     * stops scheduling itself.
     */
    private boolean uploadFailed;
    /**
     * Delayed check posted by updateProgress once every file is uploaded; it is kept so the
     * success and failed states and onDestroy can cancel it.
     */
    private UploadTimeoutThread checkThread;
    /**
     * Total score shown on the result page as the maximum.
     */
    private float fullScore = 100.0f;
    /**
     * True only after onSubmitSuccess; it selects the branch in saveProgressState, the exit path
     * in confirmExit and what uploadNextSound does once nothing is left to upload.
     */
    private boolean submitted = false;
    /**
     * Cleared in onDestroy so the once-per-second refresh in updateTimeText stops posting itself.
     */
    private boolean keepRefreshing = true;
    /**
     * Set true by the failed state and false by the loading and success states; submitWork does
     * nothing while it is true, so an upload that finishes after a failure cannot submit until the
     * user presses retry.
     */
    private boolean submitting = false;

    /**
     * Read from the Intent (default 1) and used as one part of the key for the stored session
     * uuid.
     */
    protected int resultType;
    /**
     * Session uuid read once in preCreate; the status and record keys use this copy, so they stay
     * the same after clearSharedCache removes the stored uuid.
     */
    private String cacheKey;

    /**
     * Timeout check used as a Runnable: it is only posted to the handler, so run executes on the
     * handler's thread and is never started as a separate thread.
     */
    class UploadTimeoutThread extends Thread {
        /**
         * Cleared by the success and failed states and by onDestroy so that a run that is already
         * queued changes nothing.
         */
        private boolean keepWaiting = true;

        public void setKeepWaiting(boolean keepWaiting) {
            this.keepWaiting = keepWaiting;
        }

        public void run() {
            if (keepWaiting) {
                // Marks a failure only if the screen is still in the uploading view when the delay
                // ends, that is, when the submit has not reached either the result or the failed
                // state.
                if (uploadingLayout != null
                        && uploadingLayout.getVisibility() == View.VISIBLE) {
                    updateUploadState(STATE_FAILED, 0);
                }
            }
        }
    }

    /**
     * Copies everything the flow needs out of the Intent before the views are created; the other
     * methods read these fields.
     */
    @Override
    protected void preCreate() {
        super.preCreate();

        TAG = "retryscore2";
        Intent intent = getIntent();
        // Any value other than SAVE_STATUS_PENDING, including the default 1, starts a normal
        // upload in init.
        uploadFailFlag = intent.getIntExtra(
                "INTENT_FLAG_UPLOAD_FAIL", DEFAULT_UPLOAD_FAIL_FLAG);
        answerList = (ArrayList<SentenceAnswerBean>) intent
                .getSerializableExtra("INTENT_FLAG_SENTENCE_REUSLT");
        workId = intent.getStringExtra("INTENT_FLAG_WORK_ID");
        downloadInfo = (DownLoadInfo) intent
                .getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");

        module = (com.caldario.epaper.modules.epaper.bean.Module) intent
                .getSerializableExtra("INTENT_FLAG_OBJ");

        classId = intent.getStringExtra("INTENT_FLAG_CLASS_ID");
        // The resource fields are filled only when both module and download info are present;
        // otherwise they stay null or 0 and go into the submission and share URLs as such.
        if (module != null && downloadInfo != null) {
            packageId = downloadInfo.getBookId();
            chapterId = downloadInfo.getChapterId();
            moduleId = module.getModuleInfo().getModuleId();
            position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
            if (module.getResourceList() != null) {
                // The Intent position picks the resource entry whose version ids, name and type
                // describe this exercise.
                ModuleContent moduleContent = module.getResourceList().get(
                        position);
                if (moduleContent != null) {
                    versionId = moduleContent.getVersionId();
                    resourceName = moduleContent.getResourceName();
                    parentVersionId = moduleContent.getParentVersionId();
                    resourceType = moduleContent.getResourceType();
                }
            }
        }
        // Defaults to -1 when absent; it is sent as the work type of the submission.
        serviceId = intent.getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        contentId = intent.getIntExtra("INTENT_FLAG_CONTENTID", 0);

        workScore = 100.0f;
        resultType = getIntent().getIntExtra("INTENT_FLAG_TYPE", 1);

        // Same key as the one submitWork and clearSharedCache use, so the uuid found here is the
        // one the submission is made under.
        cacheKey = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(
                downloadInfo, module, position, workId, resultType), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the share state on every resume, including the return from a share screen.
        ShareManager.getInstance().refreshShareState();

    }

    @Override
    protected int setView() {
        return R.layout.listen_speak_result;
    }

    /**
     * Registers the retry handler and the four share buttons; each share builds a ShareMsgObj of
     * share type 5 with the URL from buildShareUrl and a score text taken from sentenceAnswer.
     */
    @Override
    protected void initEvent() {
        try {
            retryButton.setOnClickListener(this);
            // weixin
            shareWeixinButton.setOnClickListener(new RepeatClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    try {
                        // A share manager is set up with an empty callback before each Weixin
                        // share; the QQ paths below go through ShareDispatcher instead.
                        ShareManager.getInstance().init(SentenceResultActivity.this,
                                new ShareCallback() {
                                });
                        ShareMsgObj shareObj = new ShareMsgObj();
                        // Weixin type 1 here and 2 for the friend button below select the two
                        // Weixin targets; this variant puts the resource name in the title and the
                        // score in the description.
                        shareObj.setWxType(1);
                        shareObj.setShareType(5);
                        shareObj.setMsgTitle(resourceName);
                        shareObj.setThunbBmp(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.word_share_icon));
                        shareObj.setUrl(buildShareUrl());
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(sentenceAnswer.getActualScore()));
                        shareObj.setMsgDesription(getString(
                                R.string.str_share_contentword,
                                score));
                        ShareManager.getInstance().shareToWeixin(shareObj);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });

            // weixinFriend
            shareWeixinFriendButton
                    .setOnClickListener(new RepeatClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            try {
                                ShareManager.getInstance().init(SentenceResultActivity.this,
                                        new ShareCallback() {
                                        });
                                ShareMsgObj shareObj = new ShareMsgObj();
                                // In this variant the score text becomes the title and no resource
                                // name or description is set.
                                shareObj.setWxType(2);
                                shareObj.setShareType(5);

                                shareObj.setThunbBmp(BitmapFactory
                                        .decodeResource(
                                                getResources(),
                                                R.drawable.word_share_icon));
                                shareObj.setUrl(buildShareUrl());
                                String score = getString(
                                        R.string.speech_word_score,
                                        ScoreFormatter.format(sentenceAnswer
                                                .getActualScore()));
                                shareObj.setMsgTitle(getString(
                                        R.string.str_share_contentword,
                                        score));
                                ShareManager.getInstance().shareToWeixin(shareObj);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    });
            // qq
            shareQqButton.setOnClickListener(new RepeatClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    try {

                        ShareMsgObj shareObj = new ShareMsgObj();
                        shareObj.setShareType(5);
                        shareObj.setMsgTitle(resourceName);
                        // QQ shares use the local path of the share icon instead of a decoded
                        // bitmap.
                        shareObj.setLocalImgUrl(FileHelper
                                .getWordShareIconPath(getApplicationContext()));
                        shareObj.setUrl(buildShareUrl());
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(sentenceAnswer.getActualScore()));
                        shareObj.setMsgDesription(getString(
                                R.string.str_share_contentword,
                                score));
                        ShareDispatcher.getInstance().shareToQQ(SentenceResultActivity.this,
                                shareObj);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
            // qqspace
            shareQqSpaceButton.setOnClickListener(new RepeatClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    try {

                        ShareMsgObj shareObj = new ShareMsgObj();
                        shareObj.setShareType(5);
                        // The Qzone variant passes the icon path through setImg_url and puts the
                        // score text in the title.
                        shareObj.setImg_url(FileHelper
                                .getWordShareIconPath(getApplicationContext()));
                        shareObj.setUrl(buildShareUrl());
                        String score = getString(
                                R.string.speech_word_score,
                                ScoreFormatter.format(sentenceAnswer.getActualScore()));
                        shareObj.setMsgTitle(getString(
                                R.string.str_share_contentword,
                                score));
                        ShareDispatcher.getInstance().shareToQzone(SentenceResultActivity.this,
                                shareObj);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            });
        } catch (NullPointerException npe) {

        }
    }

    /**
     * Builds the page URL used by all four shares. For example, it appends
     * encodeParams("pageType=4&clientId=...&userId=...&brandId=...&versionId=...&parentVersionId=...&doWorkId=...")
     * to AppUrls.shareBaseUrl. Before a successful submit doWorkId is null, and
     * StringBuffer.append writes it as the text "null".
     */
    public String buildShareUrl() {

        String shareUrl = AppUrls.shareBaseUrl;
        StringBuffer shareObjUrl = new StringBuffer(shareUrl);

        StringBuffer pendingBuffer = new StringBuffer();
        pendingBuffer.append("pageType=4");
        pendingBuffer.append("&clientId=").append(EpaperConstants.sSchemeHost);
        long userId = getUserInfoBase().getUserId();
        pendingBuffer.append("&userId=").append(userId);
        pendingBuffer.append("&brandId=").append(EApplication.loadState);
        pendingBuffer.append("&versionId=").append(versionId);
        pendingBuffer.append("&parentVersionId=").append(parentVersionId);
        pendingBuffer.append("&doWorkId=").append(doWorkId);

        // Only the query part goes through UrlBuilder.encodeParams; the base URL is kept as it is.
        String pendingUrl = UrlBuilder.encodeParams(pendingBuffer.toString());

        shareUrl = shareObjUrl.append(pendingUrl).toString();

        return shareUrl;
    }

    @Override
    protected void init() {
        // The handler must exist before updateProgress and updateTimeText below, since both post
        // to it.
        handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered again in onDestroy.
        registerReceiver(connectivityReceiver, filter);
        setTitleText(resourceName);
        setBackImg(R.mipmap.icon_x_exit);
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                confirmExit();
            }
        });
        setValideSource(false);
        // Upload callbacks reach this screen through transferListener until onDestroy removes it.
        OssUploader.getInstance().addListener(transferListener);
        // A pending flag only shows the failed view, and the user must press retry to start
        // uploading.
        if (uploadFailFlag.equals(SAVE_STATUS_PENDING)) {
            updateUploadState(STATE_FAILED, 0);
        } else {
            // The loading state resets submitting and uploadFailed first, so the refresh loop and
            // the submit that follows are allowed to run.
            updateUploadState(STATE_LOADING, 0);
            updateProgress();
            updateTimeText();
            uploadNextSound();
        }
        // With no QQ app id configured, both QQ share buttons switch to the not-installed icons
        // and are disabled.
        if (EpaperConstants.qqAppId == null
                || EpaperConstants.qqAppId.equals("")) {
            shareQqButton.setImageResource(R.mipmap.share_qq_unstalled);
            shareQqSpaceButton
                    .setImageResource(R.mipmap.share_qq_space_unstalled);
            shareQqButton.setEnabled(false);
            shareQqSpaceButton.setEnabled(false);
        }
    }

    /**
     * Sets the bar to the number of answers that already have an uploaded URL; for example, 3
     * answers with 2 URLs give max 3 and progress 2.
     */
    public void updateProgress() {
        int max = answerList.size();
        int progress = 0;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).getUrlLiYun() != null
                    && !answerList.get(i).getUrlLiYun().equals("")) {
                progress++;
            }
        }
        uploadProgressBar.setMax(max);
        uploadProgressBar.setProgress(progress);

        // Once every answer is uploaded, the submit has 6000 ms to reach the result or failed view
        // before UploadTimeoutThread marks a failure. An empty list gives 0 == 0 and schedules the
        // check at once, and each call in this state posts a new check and replaces checkThread.
        if (max == progress) {
            checkThread = new UploadTimeoutThread();
            handler.postDelayed(checkThread, 6000);
        }
    }

    /**
     * allNeedSize is pending KB and lastNetflow is KB sent since the last call. For example,
     * 500 KB pending with 50 KB sent gives 10. With no traffic, the pending size itself is
     * shown. This refreshes every second until the result is shown, the activity is destroyed
     * (keepRefreshing false) or an upload has failed.
     */
    private void updateTimeText() {
        long allNeedSize = getPendingBytes();
        long lastNetflow = getTxBytesDelta();
        long speed = lastNetflow > 0 ? (allNeedSize / lastNetflow)
                : allNeedSize;

        uploadProgressText.setVisibility(View.VISIBLE);
        // Both values are cast to int for formatting, so the KB sent and the ratio are passed as
        // whole numbers.
        uploadProgressText.setText(ListenSpeakUtil.formatNetSpeed(this,
                (int) lastNetflow, (int) speed, true));

        if (resultLayout.getVisibility() != View.VISIBLE && keepRefreshing
                && !uploadFailed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateTimeText();
                }
            }, 1000);
        }
    }

    /**
     * Sums the sizes of the recordings that have no uploaded URL yet; files that do not exist add
     * nothing. The total is divided into whole KB, so 1536 + 700 bytes gives 2236 / 1024 = 2.
     */
    private long getPendingBytes() {
        long allNeedSize = 0;
        for (int i = 0; i < answerList.size(); i++) {
            if (answerList.get(i).getUrlLiYun() == null
                    || answerList.get(i).getUrlLiYun().equals("")) {
                File file = new File(answerList.get(i).getSoundUrl());
                if (file.exists()) {
                    allNeedSize += (file.length());
                }
            }
        }
        allNeedSize = allNeedSize / 1024;
        return allNeedSize;
    }

    /**
     * Baseline for getTxBytesDelta, taken when the activity object is created, so the first delta
     * covers everything sent since then.
     */
    private long lastTxBytes = TrafficStats.getUidTxBytes(Process.myUid());

    /**
     * Returns this app's KB sent since the previous call and moves the baseline forward, so
     * each call measures only its own interval.
     */
    private long getTxBytesDelta() {
        long txBytes = TrafficStats.getUidTxBytes(Process.myUid());
        long bytesDelta = txBytes - lastTxBytes;
        lastTxBytes = txBytes;
        bytesDelta = bytesDelta / 1024;

        return bytesDelta;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void findViews() {
        uploadStateImage = (ImageView) findViewById(R.id.img_upload_state);
        uploadingLayout = findViewById(R.id.handle_state_upload_ing);
        uploadProgressBar = (SeekBar) findViewById(R.id.seek_bar_make_score);

        retryButton = (Button) findViewById(R.id.btn_retry_commit);
        uploadProgressText = (TextView) findViewById(R.id.tx_upload_progress);
        lowNetSpeedTips = (TextView) findViewById(R.id.tx_low_net_speed_tips);
        scoreResultPage = (ScoreResultPage) findViewById(R.id.score_result_page);
        resultLayout = findViewById(R.id.result_lay);
        shareWeixinButton = (ImageView) findViewById(R.id.share_weixin);
        shareWeixinFriendButton = (ImageView) findViewById(R.id.share_weixin_friend);
        shareQqButton = (ImageView) findViewById(R.id.share_qq);
        shareQqSpaceButton = (ImageView) findViewById(R.id.share_qq_space);
    }

    /**
     * The timeout check, the refresh loop and the upload listener are stopped before
     * saveProgressState, so no callback changes the state while the status is being saved.
     */
    @Override
    protected void onDestroy() {
        if (checkThread != null) {
            checkThread.setKeepWaiting(false);
            checkThread.interrupt();
            handler.removeCallbacks(checkThread);
        }
        keepRefreshing = false;
        OssUploader.getInstance().removeListener(transferListener);
        saveProgressState();

        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    /**
     * Records why the screen closed. When not yet submitted, only the status 3 is written, the
     * same value that init treats as a pending upload. When submitted, the stored record is
     * cleared and status 5 is written. An empty list writes nothing in both cases.
     */
    private void saveProgressState() {
        if (!submitted) {
            if (answerList.size() > 0) {
                saveStatus(SAVE_STATUS_PENDING);
            }
        } else {
            if (answerList.size() > 0) {
                saveAnswerList(null);
                saveStatus(SAVE_STATUS_DONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the stored answer record and marks it done; it is used after a successful submit.
     */
    private void clearCachedAnswers() {
        if (answerList != null && answerList.size() > 0) {
            saveAnswerList(null);
            saveStatus(SAVE_STATUS_DONE);
        }
    }

    /**
     * Uploads the first answer that has no URL, keyed as its sound path plus its index (for
     * example "/x/a.amr" at index 2 gives "/x/a.amr2"), and returns. transferListener.onSuccess
     * calls this again, so files go one at a time in list order. When none are left, it submits,
     * or if already submitted it shows the result directly.
     */
    private void uploadNextSound() {
        if (answerList != null) {
            for (int i = 0; i < answerList.size(); i++) {
                if (answerList.get(i).getUrlLiYun() == null
                        || answerList.get(i).getUrlLiYun().equals("")) {
                    OssUploader.getInstance().upload(
                            answerList.get(i).getSoundUrl(),
                            answerList.get(i).getSoundUrl() + i);
                    return;
                }
            }
            if (!submitted) {
                submitWork();
            } else {
                if (sentenceAnswer != null) {
                    clearCachedAnswers();
                    updateUploadState(STATE_SUCCESS,
                            Math.round(sentenceAnswer.getActualScore()));
                }
            }
        }
    }

    /**
     * Sends the finished answers under the stored session uuid; the submitting guard blocks it
     * after a failure until the loading state clears the flag.
     */
    private void submitWork() {
        if (!submitting) {
            String uuid = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(
                    downloadInfo, module, position, workId, resultType), null);
            Log.d(TAG, "#######submit() 提交作业 uuid#########" + uuid);
            // Without a stored uuid, no request is made: the record is cleared, status 5 is
            // written and the screen closes.
            if (uuid == null) {
                saveAnswerList(null);
                saveStatus(SAVE_STATUS_DONE);
                finish();
            } else {
                // buildAnswerJson must run first because it creates sentenceAnswer, whose work id
                // is passed just below.
                String submitData = buildAnswerJson(uuid);
                AnswerManager.getInstance().fetchByTypeWithErrorMapping(
                        submitData,
                        10,
                        sentenceAnswer.getWorkId(),
                        new AuthErrorCallback(this, EApplication.getInstance()
                                .getUserInfo().getUserId() + "") {
                            @Override
                            public void success(Object obj) {
                                SubmitResult result = (SubmitResult) obj;
                                if (result != null) {
                                    // The returned do-work id goes into the share and detail URLs
                                    // built later.
                                    doWorkId = result.getDoWorkId();
                                }
                                onSubmitSuccess();
                            }

                            @Override
                            public void failed(Object obj) {
                                updateUploadState(STATE_FAILED, 0);
                                if (obj != null)
                                    Log.d(TAG,
                                            "#######submit() 提交作业 failed#########"
                                                    + obj.toString());

                            }

                            @Override
                            public void failed(int errorCode, Object obj) {
                                // For every other code the failed view is shown before the
                                // inherited handling runs.
                                if (errorCode != 52)
                                    updateUploadState(STATE_FAILED, 0);
                                super.failed(errorCode, obj);
                                // Error code 52 is handled as a completed submission and shows
                                // the success state instead of the failed state.
                                if (errorCode == 52)
                                    onSubmitSuccess();
                                Log.d(TAG,
                                        "#######submit() 提交作业 errorCode#########"
                                                + errorCode);
                                if (obj != null)
                                    Log.d(TAG,
                                            "#######submit() 提交作业 failed#########"
                                                    + obj.toString());
                            }
                        });
            }
        }
    }

    /**
     * submitted is set first so that saveProgressState, confirmExit and uploadNextSound take their
     * done paths from here on. The stored uuid is removed, a home-work status broadcast is sent
     * and the result is shown with the rounded score.
     */
    private void onSubmitSuccess() {
        submitted = true;
        clearSharedCache();
        Log.d(TAG, "#######submit() 提交作业 success doWrok#########" + doWorkId);
        sendBroadcast(new Intent(
                "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
        clearCachedAnswers();
        updateUploadState(STATE_SUCCESS,
                Math.round(sentenceAnswer.getActualScore()));
    }

    /**
     * Turns each answer into one WorkAnswers entry holding a single Answers item with text,
     * uploaded URL, read count and duration, and fills sentenceAnswer with the Intent data. The
     * result of SentenceAnswer.toString is returned as the body to submit.
     */
    private String buildAnswerJson(String uuid) {
        ArrayList<SentenceAnswer.WorkAnswers> workList = new ArrayList<SentenceAnswer.WorkAnswers>();
        int workLong = 0;
        float total = 0;
        for (int i = 0; i < answerList.size(); i++) {
            SentenceAnswerBean bean = answerList.get(i);
            total += bean.getSentence().getScore();
            SentenceAnswer.Answers answer = new SentenceAnswer.Answers(bean.getSentence().getText(),
                    bean.getUrlLiYun(), bean.getReadTimes(),
                    bean.getAudioDuration());
            ArrayList<SentenceAnswer.Answers> answersList = new ArrayList<SentenceAnswer.Answers>();
            answersList.add(answer);
            SentenceAnswer.WorkAnswers workAnswers = new SentenceAnswer.WorkAnswers(bean.getSentence()
                    .getTextId(), bean.getSentence().getScore(), 4, answersList);
            workList.add(workAnswers);
            // The time is taken only from the last answer's count time.
            if (i == answerList.size() - 1) {
                workLong = (int) bean.getCountTime();
            }
        }
        // The score is the average of the sentence scores: 80, 90 and 75 give 245 / 3 = 81.67,
        // stored as Math.round = 82. An empty list gives 0f / 0 = NaN, and Math.round(NaN) is 0.
        float score = (float) ((total) / answerList.size());
        sentenceAnswer = new SentenceAnswer();
        UserInfoBase userInfo = EApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            sentenceAnswer.setUserName(userInfo.getRealName());
        }
        sentenceAnswer.setWorkId(workId);
        sentenceAnswer.setSessionId(uuid);
        sentenceAnswer.setPackageId(packageId);
        sentenceAnswer.setcId(chapterId);
        sentenceAnswer.setClassId(classId);
        sentenceAnswer.setModuleId(moduleId);

        sentenceAnswer.setVersionId(versionId);
        sentenceAnswer.setResourceName(resourceName);
        sentenceAnswer.setParentVersionId(parentVersionId);
        sentenceAnswer.setResourceType(resourceType);

        // Integer division turns milliseconds into whole seconds, for example 65400 gives 65.
        sentenceAnswer.setWorkLong(workLong / 1000);
        sentenceAnswer.setDoWorkPackageUrl("");
        sentenceAnswer.setActualScore(Math.round(score));
        sentenceAnswer.setBrandId(EApplication.loadState);
        sentenceAnswer.setWorkType(serviceId);
        sentenceAnswer.setContentId(contentId);
        sentenceAnswer.setWorkScore(workScore);

        sentenceAnswer.setWorkAnswers(workList);

        String answerJsonString = sentenceAnswer.toString();
        return answerJsonString;
    }

    /**
     * Finds the answer whose path-plus-index key matches the id used in uploadNextSound and stores
     * its uploaded URL; an id that matches nothing is ignored.
     */
    public void onSoundUploaded(String id, String url) {
        if (answerList != null) {
            for (int i = 0; i < answerList.size(); i++) {
                String soundId = answerList.get(i).getSoundUrl() + i;
                if (soundId.equals(id)) {
                    answerList.get(i).setUrlLiYun(url);
                    return;
                }
            }
        }
    }

    /**
     * Switches the screen between its three views and keeps the flags in step. An OutOfMemoryError
     * raised while loading images or building the page is caught, so the call can end with only
     * part of the view changed.
     */
    private void updateUploadState(int state, final float score) {
        try {
            switch (state) {
            case STATE_LOADING:
                submitting = false;
                uploadFailed = false;
                uploadStateImage
                        .setImageResource(R.mipmap.img_upload_state_ing);
                resultLayout.setVisibility(View.GONE);
                uploadingLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
                try {
                    // The ranking link is shown only when the work id parses to a positive number;
                    // a null or non-numeric work id throws and is caught below, which hides the
                    // link.
                    if (Long.valueOf(workId) > 0) {
                        scoreResultPage.setRankLinIsVis(View.VISIBLE);
                        scoreResultPage
                                .setOnToRankListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The ranking screen gets the raw work info string passed
                                        // in the Intent.
                                        String workInfo = getIntent()
                                                .getStringExtra(
                                                        "INTENT_FLAG_SENT_RESULT");

                                        MeNavigator
                                                .goToRanking(R.string.go_back,
                                                        SentenceResultActivity.this,
                                                        workInfo, resourceName);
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
            case STATE_SUCCESS:
                submitting = false;
                // Stops a queued timeout check, so it cannot overwrite the result with the failed
                // view.
                if (checkThread != null) {
                    checkThread.setKeepWaiting(false);
                }

                uploadStateImage
                        .setImageResource(R.mipmap.img_upload_state_success);

                uploadingLayout.setVisibility(View.GONE);

                retryButton.setVisibility(View.GONE);
                hideTitleBar();
                resultLayout.setVisibility(View.VISIBLE);
                scoreResultPage.setToalScore(fullScore);
                scoreResultPage.updateResult(true, ScoreFormatter.format(score), -1);
                scoreResultPage.setWorkTime(ListenSpeakUtil.formatDuration(
                        this, sentenceAnswer.getWorkLong()));
                scoreResultPage.setCountText("句子个数");
                // The count field shows the number of sentences, that is, the size of the answer
                // list.
                scoreResultPage.setScoreText(answerList.size() + "");
                scoreResultPage.setSueButText("完    成");
                scoreResultPage.setTimeTitleText("跟读用时");
                scoreResultPage.setTitleText(resourceName);
                scoreResultPage.backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Going back reports the shown score and work status 1 by broadcast before
                        // the screen closes.
                        Intent i = new Intent(
                                "INTENT_BOACK_REF_WORK");
                        i.putExtra("INTENT_FLAG_ACTUAL_SCORE", score);
                        i.putExtra("INTENT_FLAG_WORK_STATUS", 1);
                        sendBroadcast(i);
                        SentenceResultActivity.this.finish();
                    }
                });
                scoreResultPage.setOnCheckDetailListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String shareUrl = AppUrls.shareBaseUrl;

                            StringBuffer pendingBuffer = new StringBuffer();
                            // Detail URL with page type 3; unlike buildShareUrl, the query is not
                            // passed through UrlBuilder.encodeParams.
                            pendingBuffer.append(shareUrl + "pageType=3");
                            pendingBuffer.append("&clientId="
                                    + EpaperConstants.sSchemeHost);
                            long userId = getUserInfoBase().getUserId();
                            pendingBuffer.append("&userId=").append(userId);
                            pendingBuffer.append("&brandId="
                                    + EApplication.loadState);
                            pendingBuffer.append("&versionId=" + versionId);
                            pendingBuffer.append("&parentVersionId="
                                    + parentVersionId);
                            pendingBuffer.append("&doWorkId=" + doWorkId);

                            String url = pendingBuffer.toString();

                            MeNavigator.goToLearnRecordH5(
                                    10,
                                    SentenceResultActivity.this,
                                    R.string.go_back, -1, url, resourceName);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                });
                try {
                    if (Long.valueOf(workId) > 0) {
                        scoreResultPage.setRankLinIsVis(View.VISIBLE);
                        scoreResultPage
                                .setOnToRankListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        String workInfo = getIntent()
                                                .getStringExtra(
                                                        "INTENT_FLAG_SENT_RESULT");

                                        MeNavigator
                                                .goToRanking(R.string.go_back,
                                                        SentenceResultActivity.this,
                                                        workInfo, resourceName);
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
            case STATE_FAILED:
                if (checkThread != null) {
                    checkThread.setKeepWaiting(false);
                }
                // Blocks submitWork until retry runs the loading state, so uploads that finish
                // after a failure do not trigger a submit.
                submitting = true;
                uploadFailed = true;
                // The view changes are posted to the handler because this state is also reached
                // from upload callbacks, the receiver and the timeout check; the save inside
                // records status 3, or 5 if the work was already submitted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setVisibility(View.GONE);

                        uploadingLayout.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        uploadStateImage
                                .setImageResource(R.mipmap.img_upload_state_fail);
                        saveProgressState();
                    }
                });
                break;
            }
        } catch (OutOfMemoryError e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Retry only works online; it then repeats the normal start sequence from init. Answers
        // that already have URLs are skipped, so only the remaining files are uploaded.
        if (v.getId() == R.id.btn_retry_commit) {
            if (!NetworkUtils.isOnline()) {
                Toast toast = Toast.makeText(this, "网络不可用,请连接网络后重试!",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                updateUploadState(STATE_LOADING, 0);
                updateProgress();
                updateTimeText();
                uploadNextSound();
            }
        }
    }

    /**
     * Writes the status only when the login suffix is non-empty and not ",0". The key combines the
     * download info, module, position, work id and cacheKey.
     */
    private void saveStatus(int status) {
        String loginSuffix = SerializableCache.getInstance()
                .getLoginUserSuffix(true);
        if (loginSuffix != null && !loginSuffix.equals("")
                && !loginSuffix.equals(",0")) {
            String statusKey = UserShareKeys.getSentenceStateKey(downloadInfo,
                    module, position, workId, cacheKey);
            SerializableCache.getInstance().saveSerializable(statusKey, status);
        }
    }

    /**
     * The parameter hides the answerList field. Every caller in this class passes null, which
     * overwrites the stored record for this key.
     */
    private void saveAnswerList(ArrayList<SentenceAnswerBean> answerList) {
        SerializableCache.getInstance().getLoginUserSuffix(true);
        String recordKey = UserShareKeys.getSentenceRecordKey(downloadInfo,
                module, position, workId, cacheKey);
        SerializableCache.getInstance().saveSerializable(recordKey, answerList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean onKeyDown = false;

        // Back is consumed and goes through the same confirmation as the title bar's back image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    /**
     * After a submit, it broadcasts the status change and closes. Otherwise a dialog asks for
     * confirmation; closing there leads to onDestroy, which saves the pending status.
     */
    protected void confirmExit() {
        if (submitted) {
            sendBroadcast(new Intent(
                    "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
            finish();
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage("作业正在提交中，是否确定退出?");
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }
    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Losing the network while the result is not shown switches to the failed view,
                // which stops the refresh loop and blocks submitting until retry.
                if (!NetworkUtils.isOnline()
                        && resultLayout.getVisibility() != View.VISIBLE) {
                    updateUploadState(STATE_FAILED, 0);
                }
            }
        }
    };
    private OssUploader.UploadListener transferListener = new OssUploader.UploadListener() {
        @Override
        public void onProgress(Object object, long l, long l1) {
        }

        @Override
        public void onSuccess(Object object, String rsp) {
            // Order matters: the URL is stored first so uploadNextSound skips this file and moves
            // on, and updateProgress then counts it.
            onSoundUploaded(object.toString(), rsp);
            uploadNextSound();
            updateProgress();
        }

        @Override
        public void onFailure(Object object, int cosErrNum) {
            // Any single file failure puts the whole screen into the failed view; the files
            // already uploaded keep their URLs for the retry.
            updateUploadState(STATE_FAILED, 0);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // QQ and Qzone share results
        if (requestCode == 10103
                || requestCode == 10104) {
            ShareDispatcher.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Removes the stored session uuid, so a later submitWork for the same key would find no uuid
     * and take the finish path.
     */
    private void clearSharedCache() {
        CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo,
                module, position, workId, resultType), null);
    }

}
