/*
 * Runs a sentence-by-sentence repeat-reading exercise: the learner hears each sentence, records
 * it, and gets a score for it. Setup reads the intent extras and reuses a per-work uuid from
 * shared preferences. It builds the presenter, loads cached answers and then the sentence JSON
 * file, and hands both to the presenter. Presenter callbacks drive the progress bar, score badge,
 * record buttons and completion view. Elapsed time is summed over play/pause segments and stored
 * on the last answer. Recordings are uploaded through OssUploader, and answers are saved to
 * SerializableCache under a key that includes the uuid, on finish, on submit and on destroy.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.evaluate.bean.SentenceAnswerBean;
import com.caldario.epaper.modules.evaluate.bean.SentencesDetail;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.OssUploader.UploadListener;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.CountDownDialog;
import com.caldario.epaper.widget.PlayStateView;
import com.caldario.epaper.widget.evaluate.SentenceSpeechView;
import com.caldario.epaper.widget.evaluate.SentenceSpeechView.StressListener;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.reflect.TypeToken;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 句子跟读
 */
public class SentenceRepeatActivity extends BaseActivity implements View.OnClickListener,SpeechPlayController.SpeechPlayListener, CountDownDialog.OnCountDownListener, StressListener {

    protected DownLoadInfo downloadInfo;
    protected Module module;
    protected int position;
    protected String resourceName;
    /**
     * Replaced in preCreate only when the intent carries a non-empty work id; it is part of the
     * uuid key and the answer and state cache keys.
     */
    protected String workId = "0"; // 默认值
    protected String classId;

    protected int serviceId;
    protected int contentId;
    protected RequirementContent requirementContent;
    /**
     * Read from INTENT_FLAG_TYPE with default 1; it goes into the uuid key and is passed on to the
     * result and stress screens.
     */
    protected int activityType; // 入口类型

    /**
     * Comma-separated version ids; when non-empty, loadSentenceDetails keeps only these sentences,
     * in this order.
     */
    protected String checkedResource;

    // UI
    private TextView repeatNoText, repeatCountText;
    private RelativeLayout scoreLayout;
    private TextView scoreText;
    private TextView scoreUnit;
    private ImageView scoreIcon;
    private RelativeLayout studentRecordLayout;
    private RelativeLayout getWorkLayout;
    private RelativeLayout playLayout;
    private TextView upWorkButton;
    private TextView finishRecordButton;
    private ProgressBar progressBar;

    /**
     * Null until the sentence file loads; progress, completion and save logic all read its size.
     */
    protected ArrayList<SentencesDetail> sentences;
    /**
     * Created in initPresenter from the intent type; it owns the current index, the stopped flag
     * and the answer list.
     */
    protected SpeechPlayController presenter;

    protected PlayStateView playStateView;
    protected ImageView playIcon;
    protected TextView playAllText;
    protected View topView;
    private View showRecordTip;

    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs it; it
     * posts delayed hides and moves presenter callbacks onto that thread.
     */
    Handler handler = new Handler();

    /**
     * Lets onFinish ignore a countdown that ends while the activity is paused.
     */
    private boolean isResumed;

    /**
     * Set when a play segment begins in showTimeOut; each pause or finish adds now minus this
     * value to elapsedTime.
     */
    private long segmentStartTime = 0;
    protected CountDownDialog helpDialog;
    protected SentenceSpeechView speechView;
    /**
     * Cleared once every sentence has an answer, so back then exits without the confirmation
     * dialog.
     */
    private boolean confirmBackEnabled = true;
    /**
     * Starts as a fresh random id; init swaps in the stored one when this work already has one.
     */
    protected String uuid;
    /**
     * Milliseconds spent playing, restored from the last cached answer's countTime and summed over
     * segments.
     */
    private long elapsedTime = 0;

    public SentenceRepeatActivity() {
        uuid = UUID.randomUUID().toString();
    }

    /**
     * Reads all launch extras; the NullPointerException catch leaves the remaining fields at their
     * defaults when an extra is missing. resourceName comes from the module's resource at the
     * given position.
     */
    @Override
    protected void preCreate() {
        super.preCreate();
        Intent intent = getIntent();
        TAG = "retryscore2";
        if (intent != null) {
            try {
                activityType = getIntent().getIntExtra("INTENT_FLAG_TYPE", 1);

                downloadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
                module = (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
                requirementContent = (RequirementContent) intent.getSerializableExtra("INTENT_FLAG_REQU_CONTENT");
                checkedResource = intent.getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
                position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
                if (module != null) {
                    resourceName = module.getResourceList().get(position).getResourceName();
                }
                String workIdString = intent.getStringExtra("INTENT_FLAG_WORK_ID");
                classId = intent.getStringExtra("INTENT_FLAG_CLASS_ID");
                // serviceId defaults to -1 and contentId to 0 when absent.
                serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
                contentId = getIntent().getIntExtra("INTENT_FLAG_CONTENTID", 0);
                if (!TextUtils.isEmpty(workIdString)) {
                    workId = workIdString;
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    protected int setView() {
        return R.layout.sentence_repeat;
    }

    /**
     * Only the first launch for a given work key keeps its random uuid and stores it. Later
     * launches reuse the stored value, so answers saved under the uuid-based record key are found
     * again.
     */
    @Override
    protected void init() {
        String saveUUid = CWSys.getSharedString(
                UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId, activityType), null);
        if (null != saveUUid) {
            uuid = saveUUid;
            Log.d(TAG, "######null != saveUUid######" + saveUUid);
        }else {
            CWSys.setSharedString(
                    UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId, activityType), uuid);
            Log.d(TAG, "######mUuid######" + uuid);
        }
        setTitleText(resourceName);

        // Added here and removed in onDestroy; upload successes write the remote URL back into the
        // presenter's answers.
        OssUploader.getInstance().addListener(resourceListener);

        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                confirmBack();
            }
        });
    }

    /**
     * Shows the tip dialog once per user: dismissing it stores false under the user's key. It
     * cannot be cancelled, so only its button closes it, and that button then opens the countdown
     * dialog; later visits go straight to the countdown.
     */
    private void showHelpTip() {
        String key = "SHARE_KEY_REPEAT_READ_HELP_TIP" + getUserInfoBase().getUserId();
        if (CWSys.getSharedBoolean(key, true)) {
            final Dialog dialog = new Dialog(this, R.style.MyDialogStyle_Dim);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_repeat_read_tip);
            dialog.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showHelpDialog();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    CWSys.setSharedBoolean(
                            "SHARE_KEY_REPEAT_READ_HELP_TIP" + getUserInfoBase().getUserId(), false);
                }
            });
            dialog.show();
        } else {
            showHelpDialog();
        }
    }

    /**
     * Shows the stop-record tip view once per user, hides it after 1500 ms, and clears the flag
     * right away.
     */
    private void showStopRecordTip() {
        String key = "SHARE_KEY_STOP_RECORD_TIP" + getUserInfoBase().getUserId();
        if (CWSys.getSharedBoolean(key, true)) {
            if (showRecordTip != null) {
                showRecordTip.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecordTip.setVisibility(View.GONE);
                }
            }, 1500);
            CWSys.setSharedBoolean(key, false);
        }
    }

    /**
     * The activity is the countdown listener, so the dialog's end reaches onFinish and starts the
     * first sentence; the handler also dismisses it after 3000 ms.
     */
    private void showHelpDialog() {
        helpDialog = new CountDownDialog(SentenceRepeatActivity.this, this);
        helpDialog.setAutoDismiss(true);
        helpDialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (helpDialog != null) {
                    helpDialog.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Types 1, 11 and 21 map to a presenter class, and the type is passed into the constructor;
     * the activity receives its callbacks.
     */
    private void initPresenter() {
        // Re-reads the same extra that preCreate stored in activityType, with the same default of
        // 1.
        int type = getIntent().getIntExtra("INTENT_FLAG_TYPE", 1);
        switch (type) {
            case 1:
                presenter = new SpeechPlayController(speechView, 1) ;
                presenter.setListener(this);
                break;
            case 11:
                presenter = new SentenceMp3Player(speechView, 11);
                presenter.setListener(this);
                break;
            case 21:
                presenter = new SentenceMp3Player(speechView, 21);
                presenter.setListener(this);
                break;
        }
        // Scoring follows a per-user preference that defaults to on.
        presenter.setScoreEnabled(CWSys.getSharedBoolean("SHARE_KEY_IS_ASSESS"+getUserInfoBase().getUserId(), true));
    }

    @Override
    protected void findViews() {
        speechView = (SentenceSpeechView) findViewById(R.id.speechView);
        speechView.setStressInterFace(this);
        playStateView = (PlayStateView) findViewById(R.id.play_state_iocn);
        playIcon = (ImageView) findViewById(R.id.start_pas_iocn);
        // The tag records the button state: "play" means idle and a tap starts the next sentence;
        // anything else means running and a tap pauses.
        playIcon.setTag("play");
        playAllText = (TextView) findViewById(R.id.paly_all);
        repeatNoText = (TextView) findViewById(R.id.btn_repeat_read_no);
        repeatCountText = (TextView) findViewById(R.id.btn_repeat_read_count);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        topView = findViewById(R.id.top_view);
        // Stays hidden until updateCompletion finds unfinished work.
        topView.setVisibility(View.GONE);
        scoreLayout = (RelativeLayout) findViewById(R.id.score_rel);
        scoreText = (TextView) findViewById(R.id.score_text);
        scoreUnit = (TextView) findViewById(R.id.score_fen);
        scoreIcon = (ImageView) findViewById(R.id.score_fuhao);
        studentRecordLayout = (RelativeLayout) findViewById(R.id.student_jilu);
        getWorkLayout = (RelativeLayout) findViewById(R.id.get_work_rel);
        playLayout = (RelativeLayout) findViewById(R.id.play_rel);
        upWorkButton = (TextView) findViewById(R.id.up_work_but);
        finishRecordButton = (TextView) findViewById(R.id.finsh_reco);
        showRecordTip = findViewById(R.id.show_reco_tip);
    }

    @Override
    protected void initEvent() {
        playIcon.setOnClickListener(this);
        playAllText.setOnClickListener(this);
        upWorkButton.setOnClickListener(this);
        finishRecordButton.setOnClickListener(this);
    }

    /**
     * initSpeechEngine must run first: it builds the presenter that the loadAnswers callback calls
     * setAnswers on.
     */
    @Override
    protected void loadData() {
        // 1.引擎启动
        initSpeechEngine();
        loadAnswers();
    }

    /**
     * Both success and failure continue to loadSentenceDetails(null), so a missing or empty cache
     * just starts the exercise without restored answers. A non-empty cache restores the running
     * time from its last entry.
     */
    protected void loadAnswers() {
        SerializableCache.getInstance().loadSerializable(UserShareKeys.getSentenceRecordKey(downloadInfo, module, position, workId, uuid), new RequestCallback() {
            @Override
            public void success(Object obj) {
                ArrayList<SentenceAnswerBean> answers = (ArrayList<SentenceAnswerBean>)obj;
                if (answers != null && answers.size() > 0) {
                    elapsedTime = answers.get(answers.size() - 1).getCountTime();
                    presenter.setAnswers(answers);
                }
                loadSentenceDetails(null);
            }

            @Override
            public void failed(int errCode, Object errObj) {
                // The coded failure goes to the single-argument failure handler.
                failed(null);
            }

            @Override
            public void failed(Object errObj) {
                loadSentenceDetails(null);
            }
        });
    }

    /**
     * Compares the shown 1-based number with currentIndex + 1. If they match, it only starts a new
     * segment. If not, it steps back to currentIndex, redraws progress, and finishes when that
     * index is past the last sentence. Example: index 4, text "4", 4 sentences gives 5 != "4",
     * then 4 >= 4, then finishRepeat.
     */
    protected void advanceSentence() {
        try {
            int curIndex = presenter.getCurrentIndex() + 1;
            String indexStr = repeatNoText.getText().toString();
            if (!indexStr.equals(""+curIndex) && sentences != null) {
                curIndex--;
                updateProgress(curIndex, sentences.size());
                if (curIndex >= sentences.size()) {
                    finishRepeat();
                    return;
                }
            }
            showTimeOut();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Only while sentences remain: marks the presenter running, plays the next sentence, shows the
     * pause icon with tag "pa", and stamps the segment start.
     */
    protected void showTimeOut() {
        if (presenter.getCurrentIndex()  < sentences.size()) {
            presenter.setStopped(false);
            highlightCurrent(false);
            playIcon.setTag("pa");
            playIcon.setImageResource(R.drawable.type_time_out);
            segmentStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Does nothing unless the presenter is running, so repeated calls (confirmBack then onPause)
     * add a segment only once. Example: a segment started at 10,000 ms and paused at 25,000 ms
     * adds 15,000 ms.
     */
    protected void pauseRecording(boolean updateView) {
        if (!presenter.isStopped()) {
            if (presenter != null) {
                presenter.setStopped(true);
                setPresenterPaused(updateView);
            }
            if (playIcon != null) {
                playIcon.setTag("play");
                playIcon.setImageResource(R.drawable.play);
            }
            if (finishRecordButton != null && finishRecordButton.getVisibility() == View.VISIBLE) {
                finishRecordButton.setVisibility(View.GONE);
            }
            // restoreIndex runs after the stop, and the segment time is added last.
            presenter.restoreIndex();
            long now = System.currentTimeMillis();
            elapsedTime += (now - segmentStartTime);
        }
    }

    /**
     * Routes the four bound buttons; the play icon's tag picks start or pause.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_pas_iocn) {
            if (v.getTag().equals("play")) {
                advanceSentence();
            } else {
                pauseRecording(true);
            }
        } else if (v.getId() == R.id.paly_all) {
            IntentLauncher.startSentenceAllActivity(R.string.go_back, this, sentences, module, position);
        } else if (v.getId() == R.id.up_work_but) {
            // Without a network, only a centered toast is shown and nothing is saved.
            if (!NetworkUtils.isOnline()) {
                Toast toast = Toast.makeText(this, ("网络不可用,请连接网络后重试!"), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // The state key first gets the upload-fail flag, the same value passed to the
                // result screen, then the answers are saved and this screen closes.
                saveScoreCode(SentenceResultActivity.DEFAULT_UPLOAD_FAIL_FLAG);
                saveAnswers(presenter.getAnswers());
                IntentLauncher.startSentenceResultActivity(R.string.go_back, this,
                        workId, downloadInfo, module,
                        requirementContent, checkedResource, position,
                        activityType, serviceId,
                        classId, contentId, presenter.getAnswers(),
                        SentenceResultActivity.DEFAULT_UPLOAD_FAIL_FLAG, getIntent().getStringExtra("INTENT_FLAG_SENT_RESULT"));
                finish();
            }
        } else if (v.getId() == R.id.finsh_reco) {
            // Ends the current recording before its natural end.
            presenter.stopRecord();
        }
    }

    /**
     * Renders only when playNext reports a next sentence; updateView is passed on as the scroll
     * flag.
     */
    public void highlightCurrent(boolean updateView) {
        if (presenter.playNext()) {
            playSentence(presenter.getCurrentIndex(), true, false, updateView, false);
        }
    }

    /**
     * Only renders through speechView here; protected, so subclasses can override it.
     */
    protected void playSentence(int index, boolean actionable, boolean showScorePopup, boolean isScrollable, boolean isRepeat) {
        speechView.renderSentences(index, actionable, showScorePopup, isScrollable);
    }

    /**
     * Builds the presenter first. When the shared offline-engine state is 2, it shows a failure
     * toast and retries cleanup and init on a background runner after 10 ms, storing 1 on NOERROR
     * and 2 otherwise.
     */
    protected void initSpeechEngine() {
        initPresenter();

        if (EpaperConstants.sIndex == 2) {
            showToastAlert(R.string.speek_init_status_failure);
            BackgroundTaskRunner.getInstance().postDelayed(new Runnable() {
                public void run() {
                    OralEvalSDKFactory.cleanupOfflineSDK(getApplicationContext());
                    EpaperConstants.sIndex = OralEvalSDKFactory.initOfflineSDK(getApplicationContext(),
                            getFilesDir().getAbsolutePath()) == IOralEvalSDK.OfflineSDKError.NOERROR ? 1 : 2;
                }
            }, 10);
        }
    }

    /**
     * Parses the resource's JSON file into SentencesDetail objects; path is only passed through to
     * evaluateSentence.
     */
    public void loadSentenceDetails(final String path) {
        try {
            String filePath = FilePaths.getStorageDir(module.getResourceList().get(position).getResourceFile());
            AnswerManager.getInstance().readJsonFileAs(filePath, new TypeToken<List<SentencesDetail>>() {}.getType(), new AuthErrorCallback(this, String.valueOf(EApplication.getInstance().getUserInfo().getUserId())) {
                @Override
                public void success(Object object) {
                    super.success(object);
                    ArrayList<SentencesDetail> sdList = (ArrayList<SentencesDetail>) object;
                    // Each id is looked up with indexOf on a probe holding only that version id,
                    // so the match relies on SentencesDetail equality; ids not found are dropped.
                    // Example: "b,a" yields [b, a].
                    if (!TextUtils.isEmpty(checkedResource)) {
                        String[] resourceStrs = checkedResource.split(",");
                        sentences = new ArrayList<>();
                        SentencesDetail sd = null;
                        for (String str : resourceStrs) {
                            sd = new SentencesDetail();
                            sd.setVersionId(str);
                            int index = sdList.indexOf(sd);
                            if (index != -1) {
                                sentences.add(sdList.get(index));
                            }
                        }
                    } else {
                        sentences = sdList;
                    }
                    // With no sentences, setup stops here and onAnswersLoaded never runs.
                    if (sentences == null || sentences.isEmpty()) {
                        return;
                    }
                    onAnswersLoaded(path);
                }

                @Override
                public void failed(int errCode, Object errObj) {
                    super.failed(errCode, errObj);
                }

                @Override
                public void failed(Object errObj) {
                    // Closes the screen and casts errObj to an Integer resource id for the toast.
                    finish();
                    showToastError((Integer) errObj);
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Order matters: completion is checked against the restored answers before the presenter loads
     * the sentences. Progress then shows the next unanswered one. Example: 3 of 10 answered gives
     * updateProgress(3, 10), shown as 4/10 and 40%.
     */
    protected void onAnswersLoaded(String path) {
        updateCompletion();
        evaluateSentence(path);
        notifySpeechComplete();
        if (presenter != null && presenter.getAnswers() != null) {
            updateProgress(presenter.getAnswers().size(), sentences.size());
        } else {
            updateProgress(0, sentences.size());
        }
    }

    /**
     * Shows the per-line views only when the answer count equals the sentence count.
     */
    private void notifySpeechComplete() {
        if (presenter.getAnswers() != null && sentences.size() == presenter.getAnswers().size() && speechView != null) {
            speechView.showLineViews();
        }
    }

    /**
     * When every sentence is answered, it stops the presenter, shows the submit layout and turns
     * off back confirmation. Otherwise it shows the help tip, which leads into the countdown, and
     * shows the top view.
     */
    protected void updateCompletion() {
        if (presenter.getAnswers() != null && sentences.size() == presenter.getAnswers().size()) {
            if (presenter != null) {
                presenter.setStopped(true);
            }
            pauseRecording(false);
            showCompletedState();
            confirmBackEnabled = false;
        }
        if (presenter.getAnswers() == null || sentences.size() != presenter.getAnswers().size()) {
            showHelpTip();
            topView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the record layout for 2 s only when some, but not all, sentences are answered.
     */
    private void showRecordHint() {
        if (presenter.getAnswers().size() != sentences.size() && presenter.getAnswers().size() > 0) {
            studentRecordLayout.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    studentRecordLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * Turns a 0-based index into a 1-based display capped at the count; percent is truncated.
     * Example: (2, 8) shows 3/8 and 37. With a count of 0 it shows 0/0, and NaN casts to 0
     * percent.
     */
    protected void updateProgress(int repeatNo, int repeatCount) {
        repeatNo++;
        if (repeatNo > repeatCount) {
            repeatNo = repeatCount;
        }
        int percent = (int) (((double)repeatNo) / repeatCount * 100) ;
        repeatNoText.setText("" + repeatNo);
        repeatCountText.setText("/" + repeatCount);
        progressBar.setProgress(percent);
    }

    /**
     * The last argument tells the presenter whether its own sentence list is still empty; a false
     * result shows the evaluation error toast.
     */
    protected void evaluateSentence(String path) {
        try {
            boolean success = presenter.loadSentences(sentences,
                    module.getResourceList().get(position).getVersionId(), path,
                    playStateView, getUserInfoBase().getUserId(), presenter.sentences.isEmpty());
            if (!success) {
                showToastError(R.string.speek_error);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Presenter callback; indexes at or past lineCount are ignored.
     */
    @Override
    public void onIndexChanged(int index, int lineCount) {
        if (index < lineCount) {
            updateProgress(index, lineCount);
            playSentence(index, true, false, true, false);
        }
    }

    /**
     * Swaps the play controls for the submit layout, opens the stress layout at index 0, and hides
     * play-all and the top view.
     */
    private void showCompletedState() {
        getWorkLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        speechView.showStressLayout(0);
        if (playAllText != null) {
            playAllText.setVisibility(View.INVISIBLE);
        }
        if (topView != null) {
            topView.setVisibility(View.GONE);
        }
    }

    /**
     * Score bands: below 60 is red, 60 to 80 is yellow with the orange icon, above 80 is green; 80
     * is yellow and 81 is green. The badge hides after 2 s.
     */
    @Override
    public void onScore(int score) {
        int color, icon;
        if (score < 60) {
            color = R.color.score_red;
            icon = R.drawable.score_red_rep;
        } else if (score <= 80) {
            color = R.color.score_yellow;
            icon = R.drawable.score_orange_rep;
        } else {
            color = R.color.score_green;
            icon = R.drawable.score_green_rep;
        }

        scoreText.setText("" + score);
        scoreText.setTextColor(getResources().getColor(color));
        scoreUnit.setTextColor(getResources().getColor(color));
        scoreIcon.setImageResource(icon);

        scoreLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scoreLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * isResumed is cleared before pausing, so a countdown ending meanwhile will not advance.
     */
    @Override
    protected void onPause() {
        isResumed = false;
        pauseRecording(true);
        super.onPause();
    }

    /**
     * Stops the presenter, then saves when allowed and sentences exist. A partly done set gets
     * elapsedTime on its last answer so the next loadAnswers can restore it; finishRepeat stamps
     * complete sets. The catch still lets super.onDestroy run.
     */
    @Override
    protected void onDestroy() {
        try {
            if (presenter != null) {
                presenter.setStopped(true);
                if (shouldSaveOnDestroy() && sentences != null) {
                    if (presenter.getAnswers() != null && presenter.getAnswers().size() > 0
                            && sentences != null && presenter.getAnswers().size() != sentences.size()) {
                        presenter.getAnswers().get(presenter.getAnswers().size() - 1).setCountTime(elapsedTime);
                    }

                    saveAnswers(presenter.getAnswers());
                }
            }
            if (helpDialog != null) {
                helpDialog.dismiss();
            }
            if (playStateView != null) {
                playStateView.recycleBitmaps();
            }
            if (resourceListener != null) {
                OssUploader.getInstance().removeListener(resourceListener);
            }
        } catch (NullPointerException e) {
        }
        super.onDestroy();
    }

    /**
     * Subclass hook; this screen always saves on destroy.
     */
    protected boolean shouldSaveOnDestroy() {
        return true;
    }

    /**
     * Countdown end: only while resumed, shows the partial-progress hint and starts the next
     * sentence.
     */
    @Override
    public void onFinish() {
        if (isResumed) {
            showRecordHint();
            advanceSentence();
        }
    }

    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }

    /**
     * Pauses first, so timing stops while the dialog is open; cancel leaves the exercise paused. A
     * completed exercise exits directly.
     */
    protected void confirmBack() {
        pauseRecording(true);
        if (confirmBackEnabled) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.confirm_back_work);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    /**
     * Null or empty lists are not saved. A list longer than the sentence list stores null under
     * the key instead.
     */
    public void saveAnswers(final ArrayList<SentenceAnswerBean> answers) {
        if (answers != null && answers.size() > 0) {
            ArrayList<SentenceAnswerBean> finalAnswers;
            if (answers.size() > sentences.size()) {
                finalAnswers = null;
            } else {
                finalAnswers = answers;
            }
            String key = UserShareKeys.getSentenceRecordKey(downloadInfo, module, position, workId, uuid);
            SerializableCache.getInstance().saveSerializable(key, finalAnswers);
        }
    }

    /**
     * The upload key is the local sound path with the index appended; notifySuccess passes that
     * same string to updateAnswerUrl. Example: path P and index 2 give key "P2".
     */
    @Override
    public void onAnswerRecorded(SentenceAnswerBean answer, int index) {
        OssUploader.getInstance().uploadFollowRead(answer.getSoundUrl(), answer.getSoundUrl() + index);
    }

    /**
     * Only success is acted on; progress and failure callbacks do nothing.
     */
    private UploadListener resourceListener = new UploadListener() {
        @Override
        public void notifyProgress(Object key, long current, long total) {
        }

        @Override
        public void notifySuccess(Object key, String url) {
            presenter.updateAnswerUrl(key.toString(), url);
        }

        @Override
        public void notifyFailure(Object key, int errCode) {
        }
    };

    /**
     * Presenter callback; reaching index total - 1, the last 0-based sentence, finishes the
     * exercise. Example: total 10, current 9.
     */
    @Override
    public void onProgress(int current, int total) {
        updateProgress(current, total);
        if (current >= total - 1) {
            finishRepeat();
        }
    }

    private void finishRepeat() {
        // The running segment is added here only when the presenter is already stopped, otherwise
        // pauseRecording adds it, and the total is stamped on the last answer before saving.
        if (presenter.isStopped()) {
            long now = System.currentTimeMillis();
            elapsedTime += (now - segmentStartTime);
            // Updates the presenter without refreshing its view.
            setPresenterPaused(false);
        }
        pauseRecording(false);
        showCompletedState();
        notifySpeechComplete();
        if (presenter.getAnswers() != null && presenter.getAnswers().size() > 0) {
            presenter.getAnswers().get(presenter.getAnswers().size() - 1).setCountTime(elapsedTime);
        }
        saveAnswers(presenter.getAnswers());
    }

    /**
     * Opens the stress screen for one sentence with single-item lists and request code 1000;
     * onActivityResult merges the returned answer.
     */
    @Override
    public void onStressTextClick(View v, RelativeLayout line) {
        int index = speechView.indexOfStress(line);
        ArrayList<SentencesDetail> detailList = new ArrayList<>();
        detailList.add(sentences.get(index));
        ArrayList<SentenceAnswerBean> answers = new ArrayList<>();
        answers.add(presenter.getAnswers().get(index));
        IntentLauncher.startStressActivity(R.string.go_back, this, detailList, answers, index, 1000, module, position, activityType);
    }

    /**
     * Tapping a sentence opens its stress layout only after every sentence has an answer.
     */
    @Override
    public void onSentenceClick(View v, RelativeLayout line) {
        if (presenter.getAnswers().size() >= sentences.size()) {
            speechView.showStressLayout(speechView.indexOfStress(line));
        }
    }

    @Override
    public void onPlayClick(View v, RelativeLayout line) {
        int index = speechView.indexOfStress(line);
        final ImageView playView = (ImageView)v;
        // start animation
        playView.setImageResource(R.drawable.reread_bg_annimation);
        final AnimationDrawable anim = (AnimationDrawable) playView.getDrawable();
        anim.start();

        AudioPlayer.getInstance().setOnPlayListener(new OnPlayListener() {
            @Override
            public void onPlayStart(Object key) {
            }

            @Override
            public void onReadPlayer(long audio_current_time, Object key) {

            }

            @Override
            public void onPlaying(long current, long total) {
            }

            @Override
            public void onBuffer(Object key, long cur, long total) {
            }

            @Override
            public void stop(Object key) {
                // stop animation
                anim.stop();
            }

            @Override
            public void onError(int code, Object key) {
                // stop animation
                anim.stop();
            }
        }).play("file://" + presenter.getAnswers().get(index).getSoundUrl(), null);
    }

    /**
     * The once-per-user tip appears with the finish-record button when a recording starts.
     */
    @Override
    public void onRecordStart() {
        if (finishRecordButton != null) {
            showStopRecordTip();
            finishRecordButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted through the handler, so the view changes run on the handler's thread.
     */
    @Override
    public void onRecordStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishRecordButton.setVisibility(View.GONE);
                playStateView.hide();
            }
        });
    }

    /**
     * Code 7 pauses and shows a loading dialog on the handler thread; every code is reported under
     * error type 105.
     */
    @Override
    public void onEvaluateError(final int errorCode) {
        handler.post(new Runnable() {
            public void run() {
                if (errorCode != -1 && errorCode == 7) {
                    pauseRecording(true);
                    DialogHelper.showLoadingDialog(SentenceRepeatActivity.this);
                }
            }
        });

        String errorMsg = "###errorCode####" + errorCode;
        String feedbackMsg = "评分失败";
        ErrorReporter.getInstance().report(105, errorMsg, feedbackMsg);
    }

    /**
     * The back key goes through confirmBack when the subclass hook allows it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldConfirmBack()) {
            confirmBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Subclass hook for back-key confirmation; on by default here.
     */
    protected boolean shouldConfirmBack() {
        return true;
    }

    /**
     * Handles the stress screen's result (request and result code 1000). It replaces the answer at
     * the returned index, reloads the presenter, and refreshes the line views.
     */
    @Override
    protected void onActivityResult(int reqestCode, int resultCode, Intent data) {
        switch (reqestCode) {
            case 1000:
                if (resultCode == 1000) {
                    try {
                        ArrayList<SentenceAnswerBean> answers = (ArrayList<SentenceAnswerBean>) data
                                .getSerializableExtra("INTENT_FLAG_SENT_AN");
                        // Dereferences the first answer's word details; a null or empty list, or a
                        // missing sentence, throws, and the catch drops the whole result.
                        answers.get(0).getSentence().getWordDetails();

                        int index = data.getIntExtra("INTENT_FLAG_SENT_INDEX", 0);
                        if (answers.size() > 0) {
                            presenter.getAnswers().set(index, answers.get(0));
                        }
                        evaluateSentence(null);
                        notifySpeechComplete();
                    } catch (RuntimeException e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips saving when the login suffix is null, empty or ",0"; otherwise stores the code as an
     * Integer under the uuid-based state key.
     */
    private void saveScoreCode(int code) {
        String savePath = SerializableCache.getInstance().getLoginUserSuffix(true);
        if (savePath == null || savePath.equals("") || savePath.equals(",0")) {
            return;
        }

        String key = UserShareKeys.getSentenceStateKey(downloadInfo, module, position, workId, uuid);
        SerializableCache.getInstance().saveSerializable(key, Integer.valueOf(code));
    }

    /**
     * Overridable hook that passes the view-refresh flag to the presenter.
     */
    protected void setPresenterPaused(boolean updateView) {
        presenter.updateView(updateView);
    }
}
