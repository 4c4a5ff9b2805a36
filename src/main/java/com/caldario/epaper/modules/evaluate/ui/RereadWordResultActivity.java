/*
 * Shows the results of a word reread exercise and submits them. Each recorded word is listed with
 * its score, and the user can re-record a word on a detail screen. On submit, any recordings
 * without a remote URL are uploaded through OssUploader, then the answer JSON is posted through
 * AnswerManager, and on success a ScoreResultPage with ranking and share buttons is shown.
 * answerRecorders and workAnswers arrive in the intent bundle and are written to SerializableCache
 * after each change. The submitting and submitted flags decide what the back action does. A
 * once-a-second TimerTask samples the app's sent bytes and hands them to a Handler, which updates
 * the speed and remaining-time text.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.SubmitResult;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.share.ShareCallback;
import com.caldario.epaper.modules.share.ShareDispatcher;
import com.caldario.epaper.modules.share.ShareManager;
import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.UrlBuilder;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ScoreResultPage;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements WordPlayListener so the list adapter can hand a tapped word back to this screen,
 * which opens that word's detail screen.
 */
public class RereadWordResultActivity extends BaseActivity implements View.OnClickListener,
    RereadWordAdapter.WordPlayListener {

    /**
     * Shows the upload speed and the estimated remaining time; only progressHandler writes to it.
     */
    private TextView uploadProgressText;

    /**
     * Holds kilobytes still to send, not a time: it starts at getPendingUploadKb() and each sample
     * subtracts the measured KB per second, never going below zero.
     */
    private int remainingUploadTime;

    /**
     * Starts a submit from the word list after checking the network and recomputing the score.
     */
    public Button commitButton;

    private ListView resultListView;

    /**
     * Shown inside the failure layout; it repeats the whole submit, including any uploads still
     * pending.
     */
    public Button retryButton;

    private WorkContents workContents;

    /**
     * Indexed by adapter position, so its order must match the list passed to RereadWordAdapter.
     */
    private ArrayList<WordDetail> wordsList;

    private RereadWordAdapter wordAdapter;

    /**
     * Source of versionId, workId, parentVersionId, resourceName, duration and packageId. Before
     * it is posted, submitWork writes the score, the session id and the work answers JSON into it.
     */
    protected Answer answer;

    /**
     * Read from the intent (default 0); it is part of the stored-state keys and is passed to the
     * detail screen.
     */
    protected int readMode;

    /**
     * Intent UUID that names the local answer directory and is part of the answer and submit-state
     * keys.
     */
    private String uuid;

    /**
     * Rounded average from computeScore, refreshed on every commit or retry click. It stays 0
     * until then, so share texts built before a submit show 0.
     */
    private float actualScore;

    private SeekBar progressSeekBar;

    /**
     * One recorder per word, holding the local sound path, the remote URL once uploaded, and the
     * score. The detail-screen result and the upload callbacks change it in place.
     */
    private ArrayList<AnswerRecorder> answerRecorders;

    /**
     * Set only by onSubmitSuccess; it makes the back action clear stored progress and stops the
     * speed timer.
     */
    private boolean submitted = false;

    /**
     * True from startSubmit until success or any failure path; while true, back asks for
     * confirmation instead of leaving.
     */
    private boolean submitting = false;

    /**
     * Counts recorders that have a remote URL (or were marked missing). Submission goes ahead only
     * when it equals totalCount.
     */
    private int uploadedCount = 0;

    /**
     * Counts recorders whose upload reached any outcome. When it reaches totalCount, the last
     * callback decides between submit and failure.
     */
    private int finishedCount = 0;

    /**
     * Number of recorders when the uploads start; it is also the seek bar maximum.
     */
    private int totalCount = 0;

    private String versionId;

    private String parentVersionId;

    /**
     * Set from SubmitResult on a normal success and used in the detail and share URLs. The
     * error-code-52 success path leaves it as it was.
     */
    private String doWorkId;

    private String packageId;

    /**
     * downloadInfo, module and position, together with workId, uuid and readMode, form every
     * storage key in this screen.
     */
    private DownLoadInfo downloadInfo;

    private Module module;

    private int position;

    private LinearLayout submittingLayout;

    private RelativeLayout resultContainer;

    private RelativeLayout submitFailLayout;

    private ViewGroup submitResultLayout;

    private ScoreResultPage scoreResultPage;

    /**
     * Answer entries that are serialized to JSON at submit; a re-recorded word updates the
     * matching entry's score.
     */
    private ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswers;

    /**
     * Full mark shown on the result page: 100 unless workContents carries a positive work score.
     */
    private float totalScore2 = 100f;

    private ImageView shareQqSpaceImage;

    private String resourceName;

    /**
     * Answer work length, formatted by ListenSpeakUtil for the result page.
     */
    private int workDuration;

    private ImageView shareWeixinButton;

    private ImageView shareWeixinFriendButton;

    private ImageView shareQqButton;

    private Button returnButton;

    /**
     * lastBytes and lastTime keep the previous traffic sample so each tick measures only the
     * change; both start at zero.
     */
    private long lastBytes;

    private long lastTime;

    /**
     * Also parsed as a Long after success, to decide whether the ranking link appears.
     */
    private String workId;

    @Override
    protected void preCreate() {
        // Reads workContents before the rest of setup. It may be null when the extra is absent,
        // and every later use checks for that.
        super.preCreate();
        Intent intent = getIntent();
        workContents = (WorkContents) intent.getSerializableExtra("INTENT_FLAG_WORK_CONTENTS");
    }

    @Override
    public void playWordAudio(int position) {
        IntentLauncher.startWordReadActivityForDetail(R.string.go_back, this,
                wordsList.get(position), true, readMode, uuid, 1);
    }

    /**
     * When EpaperConstants.qqAppId is null or empty, both shareQq buttons get their uninstalled
     * icons and are disabled so they cannot be tapped.
     */
    public void updateShareButtons() {
        if (EpaperConstants.qqAppId == null || EpaperConstants.qqAppId.equals("")) {
            shareQqButton.setImageResource(R.drawable.share_qq_unstalled);
            shareQqSpaceImage.setImageResource(R.drawable.share_qq_space_unstalled);
            shareQqButton.setEnabled(false);
            shareQqSpaceImage.setEnabled(false);
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_reread_word_result;
    }

    @Override
    protected void findViews() {
        commitButton = (Button) findViewById(R.id.commit_homework_btn);

        resultListView = (ListView) findViewById(R.id.reread_word_result_lv);
        commitButton = (Button) findViewById(R.id.commit_homework_btn);
        retryButton = (Button) findViewById(R.id.retry_submit_bt);

        resultContainer = (RelativeLayout) findViewById(R.id.result_contail);
        submittingLayout = (LinearLayout) findViewById(R.id.submiting);
        submitFailLayout = (RelativeLayout) findViewById(R.id.submit_fail);
        progressSeekBar = (SeekBar) findViewById(R.id.submit_seek_bar_make_score);

        submitResultLayout = (ViewGroup) findViewById(R.id.submit_result_lay);
        scoreResultPage = (ScoreResultPage) findViewById(R.id.score_result_page);

        shareWeixinButton = (ImageView) findViewById(R.id.share_weixin);
        shareWeixinFriendButton = (ImageView) findViewById(R.id.share_weixin_friend);
        shareQqButton = (ImageView) findViewById(R.id.share_qq);
        shareQqSpaceImage = (ImageView) findViewById(R.id.share_qq_space);
        uploadProgressText = (TextView) findViewById(R.id.tx_upload_progress);
        returnButton = (Button) scoreResultPage
            .findViewById(R.id.btn_return_last_page);

    }

    @Override
    protected void initEvent() {
        returnButton.setOnClickListener(this);
        // The score is recomputed just before each submit, so re-recorded words count. Offline,
        // only a toast is shown and no state changes.
        commitButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                try {
                    if (NetworkUtils.isOnline()) {
                        actualScore = computeScore();
                        startSubmit();
                    } else {
                        Toast.makeText(RereadWordResultActivity.this, "网络不可用,请连接网络后重试!",
                            Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });
        retryButton.setOnClickListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                try {
                    if (NetworkUtils.isOnline()) {
                        // The failure layout is hidden first because startSubmit shows only the
                        // submitting layout and the results container.
                        submitFailLayout.setVisibility(View.GONE);
                        actualScore = computeScore();
                        startSubmit();
                    } else {
                        Toast mToast = Toast.makeText(RereadWordResultActivity.this,
                            "网络不可用,请连接网络后重试!", Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        mToast.show();
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Opening the detail page counts as leaving after success: stored answers, the answer
        // directory, the session id and the share time are cleared. Then a URL such as
        // resultPageUrl +
        // "pageType=1&clientId=…&userId=…&brandId=…&versionId=…&parentVersionId=…&doWorkId=…" is
        // opened as a learn-record page. Unlike buildShareUrl, this query is not passed through
        // UrlBuilder.
        scoreResultPage.setOnCheckDetailListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveAnswers(null, null);
                    FileUtils.delete(FilePaths.getOrCreateAnswerDir(uuid));
                    saveSessionId(null);
                    CWSys.setSharedInt(getShareTimeKey(), 0);
                    String url = AppUrls.resultPageUrl + "pageType=" + 1;
                    StringBuffer urlPreffix = new StringBuffer(url)
                        .append("&clientId=").append(EpaperConstants.sSchemeHost);
                    long cwUserId = getUserInfoBase().getUserId();
                    urlPreffix.append("&userId=").append(cwUserId).append("&brandId=")
                        .append(EApplication.loadState).append("&versionId=").append(versionId)
                        .append("&parentVersionId=").append(parentVersionId).append("&doWorkId=")
                        .append(doWorkId);
                    MeNavigator.goToLearnRecordH5(10, RereadWordResultActivity.this,
                        R.string.go_back, -1, urlPreffix.toString(),
                        resourceName);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        shareWeixinButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                try {
                    // An empty ShareCallback is registered with ShareManager before every share
                    // from this button.
                    ShareManager.getInstance().register(RereadWordResultActivity.this,
                        new ShareCallback() {
                        });

                    ShareMsgObj so = new ShareMsgObj();
                    // wxType 1 here against 2 on shareWeixinFriendButton. This one puts
                    // resourceName in the title and the score text in the description; the other
                    // puts the score text in the title.
                    so.setWxType(1);
                    so.setShareType(5);
                    so.setMsgTitle(resourceName);

                    // Both shareWeixin buttons decode the thumbnail from a drawable, while both
                    // shareQq buttons pass a file path from FileHelper.
                    so.setThunbBmp(BitmapFactory.decodeResource(getResources(),
                        R.drawable.word_share_icon));

                    so.setUrl(buildShareUrl());
                    String score = getString(R.string.speech_word_score,
                        ScoreFormatter.formatScore(actualScore));
                    so.setMsgDesription(getString(
                        R.string.str_share_contentword, score));

                    ShareManager.getInstance().share(so);

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        shareWeixinFriendButton.setOnClickListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                try {
                    ShareManager.getInstance().register(RereadWordResultActivity.this,
                        new ShareCallback() {
                        });

                    ShareMsgObj so = new ShareMsgObj();
                    so.setWxType(2);
                    so.setShareType(5);
                    so.setThunbBmp(BitmapFactory.decodeResource(getResources(),
                        R.drawable.word_share_icon));
                    so.setUrl(buildShareUrl());
                    String score = getString(R.string.speech_word_score,
                        ScoreFormatter.formatScore(actualScore));
                    so.setMsgTitle(getString(R.string.str_share_contentword,
                        score));

                    ShareManager.getInstance().share(so);

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        });

        // Goes through ShareDispatcher rather than ShareManager; its results come back via
        // onActivityResult.
        shareQqButton.setOnClickListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                try {
                    ShareMsgObj shareMsgObj = new ShareMsgObj();
                    shareMsgObj.setShareType(5);
                    shareMsgObj.setMsgTitle(resourceName);
                    shareMsgObj.setLocalImgUrl(FileHelper.getWordShareIconPath(getApplicationContext()));
                    shareMsgObj.setUrl(buildShareUrl());
                    String score = getString(R.string.speech_word_score,
                        ScoreFormatter.formatScore(actualScore));
                    shareMsgObj.setMsgDesription(getString(
                        R.string.str_share_contentword, score));

                    ShareDispatcher.getInstance().shareToQq(RereadWordResultActivity.this,
                        shareMsgObj);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });
        // Differs from the shareQq button: it sets the image with setImg_url and uses the score
        // text as the title, with no description.
        shareQqSpaceImage.setOnClickListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                try {
                    ShareMsgObj shareMsgObj = new ShareMsgObj();
                    shareMsgObj.setShareType(5);
                    shareMsgObj.setImg_url(FileHelper.getWordShareIconPath(getApplicationContext()));
                    shareMsgObj.setUrl(buildShareUrl());
                    String score = getString(R.string.speech_word_score,
                        ScoreFormatter.formatScore(actualScore));
                    shareMsgObj.setMsgTitle(getString(
                        R.string.str_share_contentword, score));
                    ShareDispatcher.getInstance().shareToQqSpace(RereadWordResultActivity.this,
                        shareMsgObj);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }
        });

        // Registers the same backListener that onBackPressed uses, so the title-bar back and the
        // hardware back behave alike.
        setGoBackListener(backListener);

    }

    @Override
    public void onBackPressed() {
        backListener.goBack();
    }

    /**
     * Back has three outcomes. While submitting, progress is saved and a confirm dialog decides.
     * After a submit, stored progress is wiped and a status broadcast is sent. Otherwise progress
     * is saved so the exercise can be resumed.
     */
    GoBackListener backListener = new GoBackListener() {

        @Override
        public void goBack() {
            if (submitting) {
                saveAnswers(workAnswers, answerRecorders);
                showCancelSubmitDialog();
            } else if (submitted) {
                saveAnswers(null, null);
                FileUtils.delete(FilePaths.getOrCreateAnswerDir(uuid));
                saveSessionId(null);
                CWSys.setSharedInt(getShareTimeKey(), 0);
                RereadWordResultActivity.this.sendBroadcast(new Intent(
                    "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
                finish();
            } else {
                saveAnswers(workAnswers, answerRecorders);
                finish();
            }
        }
    };

    /**
     * Builds the share link for pageType 2. Unlike the detail URL, the query string is passed
     * through UrlBuilder.buildUrl before being appended to AppUrls.resultPageUrl.
     */
    public String buildShareUrl() {
        StringBuffer urlPreffix = new StringBuffer(AppUrls.resultPageUrl);
        StringBuffer sBuffer = new StringBuffer().append("pageType=" + 2).append("&clientId=")
            .append(EpaperConstants.sSchemeHost);
        long cwUserId = getUserInfoBase().getUserId();
        sBuffer.append("&userId=").append(cwUserId).append("&brandId=")
            .append(EApplication.loadState).append("&versionId=").append(versionId)
            .append("&parentVersionId=").append(parentVersionId).append("&doWorkId=")
            .append(doWorkId);
        String appUrl = UrlBuilder.buildUrl(sBuffer.toString());
        return urlPreffix.append(appUrl).toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to ShareManager, presumably so it can react after returning from a
        // share.
        ShareManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in init, since OssUploader is a shared instance that outlives
        // this screen.
        OssUploader.getInstance().removeListener(uploadCallback);
        super.onDestroy();
    }

    @Override
    protected void init() {
        TAG = "retryscore2";
        // uploadCallback is registered before any submit so that upload results reach this screen,
        // and removed in onDestroy.
        OssUploader.getInstance().addListener(uploadCallback);
        updateShareButtons();
        setValideSource(false);
        setBackImg(R.drawable.icon_x_exit);
    }

    @Override
    protected void loadData() {
        loadIntentData();
    }

    /**
     * Every object comes from the "INTENT_FLAG_OBJ" bundle. If that bundle or answer is missing,
     * the exception is caught and the remaining fields stay unset.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle intentBundle = new Bundle();
            intentBundle = intent.getBundleExtra("INTENT_FLAG_OBJ");
            try {
                answerRecorders = (ArrayList<AnswerRecorder>) intentBundle
                    .getSerializable("INTENT_FLAG_USERANSWERROCORD");

                workAnswers = (ArrayList) intentBundle
                    .getSerializable("INTENT_FLAG_USERANSWERLIST");
                wordsList = (ArrayList<WordDetail>) intentBundle
                    .getSerializable("INTENT_FLAG_WORDSLIST");
                answer = (Answer) intentBundle.getSerializable("INTENT_FLAG_ANSWER");
                downloadInfo = (DownLoadInfo) intentBundle
                    .getSerializable("INTENT_FLAG_DOWNLOADINFO");
                module = (Module) intentBundle.getSerializable("INTENT_FLAG_MODULE");
                position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
                versionId = answer.getVersionId();
                workId = answer.getWorkId();
                parentVersionId = answer.getParentVersionId();
                resourceName = answer.getResourceName();
                workDuration = answer.getWorkLong();
                packageId = answer.getPackageId();
                setTitleText(resourceName);
                uuid = intent.getStringExtra("INTENT_FLAG_UUID");
                readMode = intent.getIntExtra("INTENT_FLAG_READMODLE", 0);
                // The persisted submit-state flag is set by startSubmit and cleared only by
                // onSubmitSuccess. If it is still true, an earlier submit never finished, so the
                // screen opens on the retry layout and no list adapter is created.
                if (CWSys.getSharedBoolean(getSubmitStateKey(), false)) {
                    resultContainer.setVisibility(View.GONE);
                    submittingLayout.setVisibility(View.GONE);
                    submitFailLayout.setVisibility(View.VISIBLE);
                } else {
                    wordAdapter = new RereadWordAdapter(this, wordsList, answerRecorders);
                    resultListView.setAdapter(wordAdapter);
                    wordAdapter.setWordPlayListener(this);
                    // Item taps are handled the same way as the adapter's own play button, and the
                    // list is invalidated afterwards to redraw each row's state.
                    resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                            wordAdapter.playWordAudio(position);
                            wordAdapter.notifyDataSetInvalidated();
                        }
                    });
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

    /**
     * 当发出请求启动子Activity返回结果的时候调用
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // These two request codes belong to ShareDispatcher's shares and are passed through
            // unchanged.
            if (requestCode == 10103 || requestCode == 10104) {
                ShareDispatcher.getInstance().handleActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 1 && data != null) {
                // The returned recorder's sound URLs, grade, score and time are copied onto every
                // recorder with the same word id.
                AnswerRecorder ar = (AnswerRecorder) data
                    .getSerializableExtra("INTENT_FLAG_OBJ");
                for (AnswerRecorder answerRecorder : answerRecorders) {
                    if (answerRecorder.getwId().equals(ar.getwId())) {
                        answerRecorder.setAliyunSoundUrl(ar.getAliyunSoundUrl());
                        answerRecorder.setGradeWord(ar.getGradeWord());
                        answerRecorder.setScore(ar.getScore());
                        answerRecorder.setSoundUrl(ar.getSoundUrl());
                        answerRecorder.setUsetime(ar.getUsetime());
                    }
                }
                String workId = ar.getwId();
                // The probe carries the word id as its versionId, and indexOf finds the entry
                // through WorkAnswers.equals. When nothing matches (-1), workAnswers keeps its old
                // scores.
                WorkAnswers<RepeatAnswerInfo> findItem = new WorkAnswers<RepeatAnswerInfo>();
                findItem.setVersionId(workId);
                int indexOf = workAnswers.indexOf(findItem);
                if (indexOf != -1) {
                    workAnswers.get(indexOf).setScore(ar.getScore());
                }
                wordAdapter.notifyDataSetInvalidated();
                saveAnswers(workAnswers, answerRecorders);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Persists the submit-state flag, starts the speed display, and shows the submitting layout.
     * Submission then goes ahead right away, or after the last upload callback.
     */
    public void startSubmit() {
        submitting = true;

        setSubmittingState(true);
        // Example: two pending files of 40960 bytes each give 80 KB remaining.
        remainingUploadTime = (int) getPendingUploadKb();
        // A TimerTask runs only once scheduled and cannot be scheduled twice, so each submit
        // replaces the previous task.
        progressTimerTask.cancel();
        progressTimerTask = newProgressTimerTask();
        // Each submit creates its own Timer; the task fires after one second, then every second.
        new Timer().schedule(progressTimerTask, 1000, 1000);

        resultContainer.setVisibility(View.GONE);
        submittingLayout.setVisibility(View.VISIBLE);
        // True means no uploads were needed. False means uploads are running, and uploadCallback
        // will call submitWork after the last one.
        if (uploadPendingRecordings()) {
            submitWork();
        }
    }

    /**
     * Returns true only when every recorder already has a non-empty remote URL. The local path is
     * passed both as the file and as the upload id, which is how the callbacks find the recorder.
     * Example: 5 recorders, 3 already uploaded → uploadedCount=finishedCount=3, totalCount=5, two
     * uploads start, result false, seek bar 3 of 5. An empty list returns true.
     */
    public boolean uploadPendingRecordings() {
        boolean result = true;
        try {
            List<AnswerRecorder> recordingList = answerRecorders;
            // A retry counts again from zero.
            uploadedCount = 0;
            finishedCount = 0;
            totalCount = recordingList.size();
            for (AnswerRecorder recording : recordingList) {
                String wordRemoteUrl = recording.getAliyunSoundUrl();
                if (wordRemoteUrl == null || "".equals(wordRemoteUrl)) {
                    OssUploader.getInstance().uploadFollowRead(
                        recording.getSoundUrl(),
                        recording.getSoundUrl());
                    result = false;
                } else {
                    uploadedCount++;
                    finishedCount++;
                }
            }

            progressSeekBar.setMax(totalCount);
            progressSeekBar.setProgress(uploadedCount);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * Sends the answer only if a session id is stored under the do-work UUID key. Without one, the
     * stored share time, answers and session id are cleared and the screen closes without posting.
     */
    public void submitWork() {
        try {
            if (answer != null) {
                answer.setActualScore(actualScore);
                // This local uuid comes from shared storage and hides the intent-supplied uuid
                // field inside this method.
                String uuid = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo,
                    module, position, workId, readMode), null);
                Log.d(TAG, "#######submit() 提交作业 uuid#########" + uuid);
                if (uuid != null) {
                    answer.setSessionId(uuid);
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type, so Gson writes each entry's
                    // RepeatAnswerInfo fields.
                    String workAnswersJson = gson.toJson(workAnswers,
                        new TypeToken<List<WorkAnswers<RepeatAnswerInfo>>>() {
                        }.getType());
                    if (!TextUtils.isEmpty(workAnswersJson)) {
                        answer.setWorkAnswers(workAnswersJson);
                    }
                    String data = answer.toString();
                    try {
                        // answer.toString() carries workAnswers as a JSON string. It is swapped
                        // for the parsed array, so "workAnswers":"[{…}]" is sent as
                        // "workAnswers":[{…}]. If parsing fails, the unchanged text is sent.
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("workAnswers")) {
                            JSONArray processesJonsArray = new JSONArray(answer.getWorkAnswers());
                            jsonObject.remove("workAnswers");
                            jsonObject.put("workAnswers", processesJonsArray);
                            data = jsonObject.toString();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The failure paths cancel the timer and show the retry layout but leave the
                    // persisted submit-state flag true, so reopening the screen also lands on
                    // retry.
                    AnswerManager.getInstance()
                        .fetchByTypeWithErrorMapping(
                    data,
                    10, answer.getWorkId(),
                    new AuthErrorCallback(this, getUserInfoBase().getUserId() + "") {

                        @Override
                        public void success(Object data) {
                            SubmitResult result = (SubmitResult) data;
                            doWorkId = result.getDoWorkId();
                            Log.d(RereadWordResultActivity.this.TAG, "#######提交作业 success#########");
                            onSubmitSuccess();
                        }

                        @Override
                        public void failed(Object data) {
                            if (data != null) {
                                Log.d(RereadWordResultActivity.this.TAG,
                                    "#######提交作业 failed#########" + data.toString());
                            }
                            try {

                                submitting = false;
                                progressTimerTask.cancel();
                                resultContainer.setVisibility(View.GONE);
                                submittingLayout.setVisibility(View.GONE);
                                submitFailLayout.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                        @Override
                        public void failed(int errorCode, Object errorMsg) {
                            try {
                                // The superclass handler runs first, before the code is examined
                                // here.
                                super.failed(errorCode, errorMsg);
                                if (errorMsg != null) {
                                    Log.d(RereadWordResultActivity.this.TAG,
                                        "#######提交作业 failederrorCode #########"
                                        + errorMsg.toString());
                                }
                                // 52 is treated as an already accepted submission
                                if (errorCode == 52) {
                                    onSubmitSuccess();
                                } else {
                                    submitting = false;
                                    progressTimerTask.cancel();
                                    resultContainer.setVisibility(View.GONE);
                                    submittingLayout.setVisibility(View.GONE);
                                    submitFailLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.getStackTrace();
                            }

                        }
                    });
                } else {
                    CWSys.setSharedInt(getShareTimeKey(), 0);
                    saveAnswers(null, null);
                    saveSessionId(null);
                    finish();
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Clears every stored trace of this attempt and shows the score page. It resets the persisted
     * flag and both in-memory flags, then broadcasts the status change.
     */
    private void onSubmitSuccess() {
        try {
            clearSessionId();
            saveAnswers(null, null);
            FileUtils.delete(FilePaths.getOrCreateAnswerDir(uuid));
            saveSessionId(null);
            CWSys.setSharedInt(getShareTimeKey(), 0);
            resultContainer.setVisibility(View.GONE);
            submittingLayout.setVisibility(View.GONE);
            submitFailLayout.setVisibility(View.GONE);
            submitResultLayout.setVisibility(View.VISIBLE);
            showResultPage();
            setSubmittingState(false);
            submitted = true;
            submitting = false;
            RereadWordResultActivity.this.sendBroadcast(new Intent(
                "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // The ranking link needs a workId that parses to a positive number and non-null
            // workContents. A null or non-numeric workId throws, and the catch hides the link.
            if (Long.valueOf(workId) > 0 && workContents != null) {
                scoreResultPage.setRankLinIsVis(View.VISIBLE);
                scoreResultPage.setOnToRankListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MeNavigator.goToRanking(R.string.go_back,
                            RereadWordResultActivity.this, workContents.getContentId() + "",
                            workContents.getResourceName());
                    }
                });
            } else {
                scoreResultPage.setRankLinIsVis(View.GONE);
            }
        } catch (Exception e) {
            scoreResultPage.setRankLinIsVis(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * The count text is the number of recorders. The score is passed as float text, so 86 shows as
     * "86.0".
     */
    public void showResultPage() {
        scoreResultPage.setDispayType(1);
        if (workContents != null && workContents.getWorkScore() > 0) {
            totalScore2 = workContents.getWorkScore();
        }
        scoreResultPage.setToalScore(totalScore2);
        scoreResultPage.setScoreText("" + answerRecorders.size());
        scoreResultPage.updateResult(true, actualScore + "", -1);
        scoreResultPage.setTitleText(resourceName);
        scoreResultPage.setWorkTime(ListenSpeakUtil.formatDuration(this, workDuration));
        hideTitleBar();
    }

    /**
     * Sums the scores of non-null recorders but divides by the full list size, so a null entry
     * counts as zero. The average is formatted by ScoreFormatter, parsed back, and rounded
     * half-up: scores 80, 91, 86 average 85.67, and if that text is 85.7 the result is 86.
     */
    public int computeScore() {
        int scoreCount = answerRecorders.size();
        float totalScore = 0;
        for (AnswerRecorder answerRecorder : answerRecorders) {
            if (answerRecorder != null) {
                totalScore += answerRecorder.getScore();
            }
        }
        String avgScore = (ScoreFormatter.formatScore(totalScore / scoreCount, 1));
        BigDecimal b = new BigDecimal(Float.parseFloat(avgScore));
        return b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Scoped per user by the "_" + userId suffix and per attempt by uuid. getShareTimeKey leaves
     * uuid out.
     */
    protected String getSubmitStateKey() {
        return FilePaths.buildResourceName(downloadInfo, module, position, workId, "SUBMIT_STATE",
            readMode, uuid) + "_" + getUserInfoBase().getUserId();
    }

    /**
     * Writes both caches under keys built from the same identifiers. Passing nulls is how the
     * other methods clear stored progress.
     */
    protected void saveAnswers(ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswers,
        ArrayList<AnswerRecorder> answerRecorders) {
        String key = UserShareKeys.getAnswerRecordKey(downloadInfo, module, position, workId, uuid);
        SerializableCache.getInstance().saveSerializable(key, workAnswers);
        String doWorkKey = UserShareKeys.getDoWorkRecordKey(downloadInfo, module, position, workId,
            uuid);
        SerializableCache.getInstance().saveSerializable(doWorkKey, answerRecorders);
    }

    /**
     * The same key is read by submitWork, which needs a stored value to post anything.
     */
    protected void saveSessionId(String id) {
        CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId,
            readMode), id);
    }

    /**
     * Holds the stored share time, which is reset to 0 whenever stored progress is cleared.
     */
    protected String getShareTimeKey() {
        return FilePaths.buildResourceName(downloadInfo, module, position, workId, "SHARE_KEY_TIME",
            readMode) + "_" + getUserInfoBase().getUserId();
    }

    /**
     * Persisted rather than kept only in memory, so loadIntentData can tell that a submit was
     * interrupted.
     */
    protected void setSubmittingState(boolean isSubmitting) {
        CWSys.setSharedBoolean(getSubmitStateKey(), isSubmitting);
    }

    /**
     * Created up front so the first startSubmit has a task to cancel; cancelling a task that was
     * never scheduled is allowed.
     */
    TimerTask progressTimerTask = newProgressTimerTask();

    /**
     * Runs on the Timer thread and cancels itself once a submit succeeds or the activity is
     * finishing.
     */
    private TimerTask newProgressTimerTask() {
        return new TimerTask() {

            @Override
            public void run() {
                if (submitted || isFinishing()) {
                    cancel();
                } else {
                    updateSpeedDisplay();
                }
            }
        };
    }

    /**
     * Runs off the main thread, so it only posts the rate to progressHandler. Example: 300 KB more
     * after 1000 ms gives a rate of 300 KB per second.
     */
    private void updateSpeedDisplay() {
        long currentBytes = getTotalTxKb();
        long currentTime = System.currentTimeMillis();
        long rate = (currentBytes - lastBytes) * 1000 / (currentTime - lastTime);
        lastTime = currentTime;
        lastBytes = currentBytes;
        Message message = progressHandler.obtainMessage();
        message.what = refreshWhat;
        message.obj = (int) rate;
        progressHandler.sendMessage(message);
    }

    /**
     * Counts all bytes the app's uid has sent, not only these uploads. When the platform reports
     * UNSUPPORTED, it returns 0.
     */
    private long getTotalTxKb() {
        long txBytes = TrafficStats.getUidTxBytes(getApplicationInfo().uid);
        if (txBytes == TrafficStats.UNSUPPORTED) {
            return 0;
        } else {
            return txBytes / 1024;
        }
    }

    /**
     * Adds the sizes of local files for recorders without a remote URL, skipping paths that are
     * empty, null or missing, and converts the total to KB once at the end.
     */
    private long getPendingUploadKb() {
        long kb = 0;
        try {
            List<AnswerRecorder> recordingList = answerRecorders;
            for (AnswerRecorder recording : recordingList) {
                String wordRemoteUrl = recording.getAliyunSoundUrl();
                if (("".equals(wordRemoteUrl) || wordRemoteUrl == null)
                    && !"".equals(recording.getSoundUrl()) && recording.getSoundUrl() != null) {
                    File file = new File(recording.getSoundUrl());
                    if (file.exists()) {
                        kb += file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        return kb / 1024;
    }

    /**
     * Declared final so it can serve as a switch case label.
     */
    private final int refreshWhat = 100;

    /**
     * Created while the activity is constructed, so its messages run on that thread and can touch
     * views.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    try {
                        int rate = (Integer) msg.obj;
                        remainingUploadTime -= rate;
                        if (remainingUploadTime < 0) {
                            remainingUploadTime = 0;
                        }
                        // Example: 120 KB left at 30 KB/s shows 4 seconds. With a rate of 0, the
                        // remaining KB value itself is shown.
                        int remaining = rate > 0 ? (remainingUploadTime / rate) : remainingUploadTime;
                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadProgressText.setText(ListenSpeakUtil.formatNetSpeed(
                            RereadWordResultActivity.this, rate, remaining, true));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Cancel leaves the upload running. OK finishes the screen; goBack has already saved the
     * progress.
     */
    private void showCancelSubmitDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(R.string.confirm_no_submit_work);
        builder.setCancelable(true);
        builder.setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    RereadWordResultActivity.this.finish();
                }
            }).show();
    }

    /**
     * Registered on the shared uploader; each event is matched to a recorder by comparing objectId
     * with the local sound path.
     */
    private OssUploader.UploadListener uploadCallback = new OssUploader.UploadListener() {

        @Override
        public void onProgress(Object objectId, long value, long max) {

        }

        // Both counters rise even if no recorder matches. Progress is saved after each upload so
        // the remote URL survives leaving the screen.
        @Override
        public void onSuccess(Object objectId, String remoteUrl) {
            try {
                uploadedCount++;
                finishedCount++;
                for (AnswerRecorder recorder : answerRecorders) {
                    if (objectId.equals(recorder.getSoundUrl())) {
                        recorder.setAliyunSoundUrl(remoteUrl);
                    }
                }

                progressSeekBar.setProgress(uploadedCount);

                saveAnswers(workAnswers, answerRecorders);
                if (finishedCount == totalCount) {
                    if (uploadedCount == totalCount) {
                        submitWork();
                    } else {
                        submitting = false;
                        submittingLayout.setVisibility(View.GONE);
                        resultContainer.setVisibility(View.GONE);
                        submitFailLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void onFailure(Object objectId, int errorCode) {
            try {
                finishedCount++;
                // ERROR_NO_FILE: the local recording no longer exists, count it as done
                if (errorCode == OssUploader.ERROR_NO_FILE) {
                    for (AnswerRecorder recorder : answerRecorders) {
                        if (objectId.equals(recorder.getSoundUrl())) {
                            // A non-empty marker, so uploadPendingRecordings and
                            // getPendingUploadKb treat the missing file as done.
                            recorder.setAliyunSoundUrl("文件不存在");
                            uploadedCount++;
                        }
                    }
                    progressSeekBar.setProgress(uploadedCount);

                    saveAnswers(workAnswers, answerRecorders);

                }

                if (finishedCount == totalCount) {
                    if (uploadedCount == totalCount) {
                        submitWork();
                    } else {
                        submitting = false;
                        progressTimerTask.cancel();
                        resultContainer.setVisibility(View.GONE);
                        submittingLayout.setVisibility(View.GONE);
                        submitFailLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

    };

    /**
     * Broadcasts status 1 with the float score, so other screens can refresh, then closes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_return_last_page) {
            Intent intent = new Intent("INTENT_BOACK_REF_WORK");
            intent.putExtra("INTENT_FLAG_WORK_STATUS", 1);
            intent.putExtra("INTENT_FLAG_ACTUAL_SCORE", actualScore);
            sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Writes null under the same key that saveSessionId uses.
     */
    private void clearSessionId() {
        CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId,
            readMode), null);
    }

}
