/*
 * Runs a timed listen-and-speak exam screen as a state machine that subclasses finish by
 * implementing onStateChanged and onBigStemAudioSkipped. preCreate reads the work context from
 * intent extras; the part, small-question and child indices plus the state field then say where
 * the exam is. timerHandler counts the current countdown once per second through message 2 and
 * hands the expired state to onStateChanged, while message 3 keeps the total elapsed time.
 * advanceQuestion records the answer for the question being left, moves to the next child, small
 * question or part, and ends the exam after the last part. Answers and per-part completion flags
 * are persisted under keys built from the download info, module, position, work id and workUuid,
 * and some answers are uploaded.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.adapter.AnswerCardAdapter;
import com.caldario.epaper.modules.epaper.answer.ListenSpeakService;
import com.caldario.epaper.modules.epaper.bean.Attachments;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleSet;
import com.caldario.epaper.modules.epaper.bean.OptionDetail;
import com.caldario.epaper.modules.epaper.bean.OptionInfo;
import com.caldario.epaper.modules.epaper.bean.QuestionRule;
import com.caldario.epaper.modules.epaper.bean.QuestionScore;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.modules.epaper.util.BackHelper;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.recorder.Mp3Recorder;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DateFormat;
import com.caldario.mobilelib.callback.GoBackListener;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilelib.widget.ProgessBeakPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses must call into this flow themselves: startPart, playAttachments and advanceQuestion
 * only set state and start countdowns, and what happens when a countdown expires is decided by
 * onStateChanged.
 */
public abstract class NewBaseListenSpeakActivity extends BaseActivity {

    /**
     * Tag used for every debug log line written by this activity.
     */
    private final String logTag = "retryscore";

    private View rootView;
    private BackHelper homeKeyWatcher;
    private CallStateListener callStateListener;
    protected Activity activity;

    protected QuestionLayout questionLayout;
    protected LsBottomView bottomView;

    protected ProgessBeakPoint bottomProgress;
    protected SeekBar seekBar;
    protected TextView bottomNo;
    protected TextView tipsView;
    protected ScrollView scrollContainer;

    /**
     * Elapsed exam time in seconds, incremented by timer message 3 and passed on with the results
     * and the saved state.
     */
    protected int totalTime;
    /**
     * When set, the next timer message of either kind is swallowed once and the flag is cleared,
     * so exactly one tick is lost.
     */
    protected boolean skipTick = false;
    protected Mp3Recorder recorder;

    protected DownLoadInfo downloadInfo;
    protected Module module;
    protected int position;
    protected String workId = "0";
    protected String classId;
    protected String checkedResource;
    protected boolean notLegacy = false;
    /**
     * Random per activity instance; it is part of every persistence key and is stamped on each
     * built answer, so a new instance does not reuse an earlier instance's keys.
     */
    protected String workUuid = UUID.randomUUID().toString();
    protected boolean running = true;
    protected int action;
    protected int serviceId;
    protected WorkContents workContents;

    /**
     * Current step of the exam; timerHandler picks the countdown label from it and passes it to
     * onStateChanged when a countdown reaches zero.
     */
    protected ListenSpeakUtil.State state = ListenSpeakUtil.State.START;
    /**
     * Position shown as current on the answer card; advanceQuestion bumps it once per question
     * moved to and once per part skipped.
     */
    protected int answeredIndex = 0;
    protected int partIndex = 0;
    protected int questionIndex = 0;
    /**
     * Index of the current child question inside the current small question, or -1 when no child
     * is active.
     */
    protected int childIndex = -1;
    protected int questionType = 1;
    protected ListenspeakExam exam;
    /**
     * Static, so it is shared by every instance of this activity; when set, it receives the
     * per-part completion flags each time a part is marked done.
     */
    public static ListenSpeakUtil.ResultCallback answerListener;
    protected ArrayList<LswAnswer> answers = new ArrayList<LswAnswer>();

    protected Dialog answerDialog;
    protected AnswerCardAdapter answerCardAdapter;
    /**
     * One flag per part, true once that part has been answered through; advanceQuestion skips
     * parts already true.
     */
    protected ArrayList<Boolean> recordedFlags = new ArrayList<Boolean>();

    protected boolean autoPlay = true;
    /**
     * Set when the user skips a countdown and cleared when a countdown runs out on its own, so
     * onStateChanged can tell the two apart.
     */
    protected boolean forceRestart = false;

    /**
     * Seconds left in the running countdown; totalCountdown counts the seconds already used, and
     * the ready and look fields keep the starting value.
     */
    protected int countdown;
    protected int totalCountdown;
    protected int audioPosition;
    protected int readyCountdown = 0;
    protected int lookCountdown = 0;

    private class CallStateListener extends PhoneStateListener {
        /**
         * Closes the exam as soon as the phone starts ringing; other call states are passed
         * through unchanged.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    ErrorReporter.getInstance().report(105, "finish 2", "听说模考追踪中途finish");
                    finish();
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Cleared each time an audio attachment starts playing.
     */
    protected boolean audioDone = false;
    /**
     * Set when a stem audio attachment starts so that startPart follows it with the ready
     * countdown instead of the look countdown.
     */
    protected boolean readyPending = false;
    protected boolean skipReady = false;
    /**
     * Set before the recorder is stopped or the activity is closed from the exit dialog, so that
     * other code can tell the stop came from the user.
     */
    protected boolean stoppedByUser = false;

    @Override
    protected void preCreate() {
        super.preCreate();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Missing extras leave downloadInfo, module, workContents, classId and checkedResource
        // null; position and action default to 0, serviceId to -1 and redoIndex to 0.
        downloadInfo = (DownLoadInfo) getIntent().getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        module = (Module) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        position = getIntent().getIntExtra("INTENT_FLAG_POSITION", 0);
        classId = getIntent().getStringExtra("INTENT_FLAG_CLASS_ID");
        checkedResource = getIntent().getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
        action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 0);
        String id = getIntent().getStringExtra("INTENT_FLAG_WORK_ID");

        workContents = (WorkContents) getIntent().getSerializableExtra("INTENT_FLAG_LSW_WORK_CONTENTS");
        // workId keeps its default "0" when the extra is missing or empty.
        if (!TextUtils.isEmpty(id)) {
            workId = id;
        }
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        // notLegacy is false only when the extra equals "1.0" ignoring case; a missing extra makes
        // it true.
        notLegacy = !"1.0".equalsIgnoreCase(getIntent().getStringExtra("INTENT_FLAG_STR"));

        redoIndex = getIntent().getIntExtra("INTENT_FLAG_REDO_QUES_INDEX", 0);
    }

    @Override
    protected int setView() {
        return R.layout.new_listen_speak_work;
    }

    @Override
    protected void findViews() {
        scrollContainer = (ScrollView) findViewById(R.id.ls_container);
        questionLayout = (QuestionLayout) findViewById(R.id.question_layout);
        // When notLegacy is set, the question title is hidden.
        if (notLegacy) {
            questionLayout.setTitleVisibility(View.GONE);
        }
        bottomView = (LsBottomView) findViewById(R.id.ls_bottom_view);
        bottomProgress = (ProgessBeakPoint) findViewById(R.id.bottom_progress);
        bottomNo = (TextView) findViewById(R.id.bottom_no);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_make_score);
        tipsView = (TextView) findViewById(R.id.tx_record_continue_tips);
        rootView = findViewById(R.id.lsw_root_view);
    }

    /**
     * Back navigation and both skip buttons are wired here; both skip buttons share
     * skipClickListener.
     */
    @Override
    protected void initEvent() {
        setGoBackListener(new GoBackListener() {

            @Override
            public void goBack() {
                handleBack();
            }
        });
        bottomView.setOnSkipListener(skipClickListener);
        bottomView.setOnBlankSkipListener(skipClickListener);
    }

    /**
     * The activity is stored for use inside anonymous callbacks, and watching starts for the home
     * key and incoming calls, each of which closes the exam.
     */
    @Override
    protected void init() {
        this.activity = this;
        listenHomeKey();
        listenPhoneState();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Stops the home-key watcher and unregisters the call listener with LISTEN_NONE so neither
     * keeps a reference to the finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
        if (callStateListener != null) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
    }

    /**
     * With action 3 back closes at once; otherwise the user must confirm in the exit dialog.
     */
    private void handleBack() {
        if (action == 3) {
            finish();
        } else {
            showExitDialog();
        }
    }

    /**
     * Continues the current part after a stem or its audio has finished.
     */
    protected void startPart(final List<ResourceDetail> questionRes) {
        // A small question whose stem is playing at question index 0 with children opens its first
        // child directly, without playing that child's stem.
        if (state == ListenSpeakUtil.State.SMALL_QUESTION_STEM && questionIndex == 0) {
            // 还未切题
            List<Questions> children = questionRes.get(partIndex).getQuestions().get(questionIndex).getChildren();
            if (children != null && !children.isEmpty()) {
                childIndex = 0;
                startChildQuestion(children.get(childIndex), false, questionRes);
                return;
            }
        }

        // readyPending is set by playAudioAttachment, so after stem audio the part's ready time is
        // counted as READY_CHILD_QUESTION and the flag is cleared; otherwise the part's look time
        // is counted as LOOK_CHILD_QUESTION.
        if (readyPending) {
            int readyTime = questionRes.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule()
                    .getReadyTime();
            startReadyCountdown(readyTime, false);
            readyPending = false;
        } else {
            int look = questionRes.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getLookTime();
            state = ListenSpeakUtil.State.LOOK_CHILD_QUESTION;
            startLookCountdown(look);
        }
    }

    /**
     * Starts the per-second countdown at once with the given look time; the caller sets state
     * first, because this method does not. For look 3 the label shows 2, 1, 0 and onStateChanged
     * fires about three seconds after the call.
     */
    protected void startLookCountdown(int look) {
        bottomView.onNextTipsChanged(View.GONE);
        audioPosition = 0;
        countdown = look;
        lookCountdown = countdown;
        logState();
        totalCountdown = 0;
        bottomView.setProgressMax(countdown);
        // Any tick already queued is dropped first so that only one message-2 chain runs at a
        // time.
        cancelTimerMessage(2, timerHandler);
        timerHandler.sendEmptyMessage(2);
    }

    /**
     * questionStem picks READY_SMALL_QUESTION when true and READY_CHILD_QUESTION when false; the
     * countdown then runs like the look countdown.
     */
    protected void startReadyCountdown(int readyTime, boolean questionStem) {
        audioPosition = 0;
        state = questionStem ? ListenSpeakUtil.State.READY_SMALL_QUESTION : ListenSpeakUtil.State.READY_CHILD_QUESTION;
        logState();
        countdown = readyTime;
        readyCountdown = countdown;
        totalCountdown = 0;
        bottomView.setProgressMax(countdown);
        cancelTimerMessage(2, timerHandler);
        timerHandler.sendEmptyMessage(2);
    }

    /**
     * Shows the small question with its look countdown and plays no stem.
     */
    protected void startSmallQuestion(final List<ResourceDetail> questionRes, Questions smallQuestion) {
        startSmallQuestionStem(questionRes, smallQuestion, false);
    }

    /**
     * Shows a small question's stem and options, then either plays its attachments or goes
     * straight to the look countdown.
     */
    protected void startSmallQuestionStem(final List<ResourceDetail> questionRes, Questions smallQuestion,
                                          boolean playStem) {
        state = playStem ? ListenSpeakUtil.State.SMALL_QUESTION_STEM : ListenSpeakUtil.State.LOOK_SMALL_QUESTION;
        OptionDetail trunk = smallQuestion.getTrunk();
        // A non-empty sort value is put in front of the stem with "、", e.g. sort "2" and body
        // "Listen" give "2、Listen"; a null or empty sort leaves the body alone.
        String body = smallQuestion.getSort() != null && !"".equals(smallQuestion.getSort()) ? smallQuestion.getSort() + "、"
                + trunk.getBody() : trunk.getBody();
        questionLayout.setSmallQuestionStem(body);
        Log.d(logTag, "######  startLoadSmallQuestion loadOptionLayout ######" + state);
        questionLayout.loadOptionLayout(smallQuestion.getOptions(), questionType);
        QuestionRule rule = questionRes.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule();
        // 类型 5 使用根题的时间设置
        boolean isRootType = smallQuestion.getType() == 5;
        int look = isRootType ? rule.getRootLookTime() : rule.getLookTime();

        // In this branch the trunk is shown after playAttachments has started the audio or
        // countdown; in the other branch it is shown before the look countdown starts.
        if (playStem) {
            playAttachments(trunk, isRootType ? rule.getRootAudioViews() : rule.getAudioViews(), look,
                    isRootType ? rule.getRootReadyTime() : rule.getReadyTime(), playStem, true);
            questionLayout.showSmallQuestionTrunk(smallQuestion.getTrunk(), bottomView.getSeekBarView());
        } else {
            questionLayout.showSmallQuestionTrunk(smallQuestion.getTrunk(), bottomView.getSeekBarView());
            startLookCountdown(look);
        }
    }

    /**
     * Same flow as startSmallQuestionStem for a child question, always using the part's plain look
     * and ready times; when playStem is true the child's trunk is not shown here.
     */
    protected void startChildQuestion(Questions childQuestion, boolean playStem, final List<ResourceDetail> questionRes) {
        state = playStem ? ListenSpeakUtil.State.CHILD_QUESTION_STEM : ListenSpeakUtil.State.LOOK_CHILD_QUESTION;
        logState();
        OptionDetail trunk = childQuestion.getTrunk();
        String body = childQuestion.getSort() != null && !"".equals(childQuestion.getSort()) ? childQuestion.getSort() + "、"
                + trunk.getBody() : trunk.getBody();
        questionLayout.setChildQuestionStem(body, notLegacy);

        Log.d(logTag, "######  startLoadChildQuestion loadOptionLayout ######" + state);
        questionLayout.loadOptionLayout(childQuestion.getOptions(), questionType);

        QuestionRule rule = questionRes.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule();
        int look = rule.getLookTime();

        if (playStem) {
            playAttachments(trunk, rule.getAudioViews(), look, rule.getReadyTime(), playStem, false);
        } else {
            questionLayout.showChildQuestionTrunk(trunk, bottomView.getSeekBarView());
            startLookCountdown(look);
        }
    }

    /**
     * Sorts the stem's attachments into images and audio, shows the images, then plays the first
     * audio or starts a countdown. With attachments but no audio, the ready countdown starts even
     * if playAudio is false; with no attachments, playAudio picks ready over look.
     */
    protected void playAttachments(OptionDetail stem, int audioPosition, int lookTime, int readyTime,
                                   boolean playAudio, boolean rootSentence) {
        List<Attachments> list = stem.getAttachments();
        List<String> audioUrls = new ArrayList<String>();
        if (list != null && !list.isEmpty()) {
            List<String> imageUrls = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                Attachments attachments = list.get(i);
                // Null attachments and ones with an empty URL are skipped.
                if (attachments == null) {
                    continue;
                }
                String url = attachments.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // 1: 图片, 2: 音频
                    switch (attachments.getFileType()) {
                        case 1:
                            imageUrls.add(FilePaths.toFileUrl(url));
                            break;
                        case 2:
                            audioUrls.add(FilePaths.toFileUrl(url));
                            break;
                        default:
                            break;
                    }
                }
            }

            // The progress bar is hidden and the image area shown only once, before the first
            // image is added; each image gets its index and the full URL list.
            if (!imageUrls.isEmpty()) {
                questionLayout.clearImages();
                for (int i = 0; i < imageUrls.size(); i++) {
                    if (i == 0) {
                        bottomView.setProgressVisibility(View.GONE);
                        questionLayout.setImageVisibility(View.VISIBLE);
                    }
                    questionLayout.addImage(imageUrls.get(i), i, imageUrls);
                }
            }
            // Only the first audio URL is played, e.g. attachments image, audio A, audio B show
            // the image and play only A.
            if (!audioUrls.isEmpty()) {
                playAudioAttachment(audioPosition, audioUrls);
            } else {
                startReadyCountdown(readyTime, rootSentence);
            }
        } else if (playAudio) {
            startReadyCountdown(readyTime, rootSentence);
        } else {
            startLookCountdown(lookTime);
        }
    }

    /**
     * Marks readyPending so that startPart later begins the ready countdown; audioUrls must hold
     * at least one entry because index 0 is read.
     */
    protected void playAudioAttachment(int audioPosition, List<String> audioUrls) {
        this.audioPosition = audioPosition;
        readyPending = true;
        bottomView.updatePlayState(questionType);
        audioDone = false;
        AudioPlayer.getInstance().play(audioUrls.get(0));
    }

    /**
     * Stops an active recording, marking it user-stopped first, then moves on exactly as
     * advanceQuestion does.
     */
    protected void stopRecordingAndAdvance(final List<ResourceDetail> questionRes) {
        bottomView.onNextTipsChanged(View.GONE);
        if (recorder != null && recorder.isRecording()) {
            stoppedByUser = true;
            recorder.stop();
        }
        advanceQuestion(questionRes);
    }

    /**
     * Records the answer of the question being left, then opens the next child, the next small
     * question, the next undone part, or ends the exam. Each step is tried only when the previous
     * level is used up.
     */
    protected void advanceQuestion(final List<ResourceDetail> questionRes) {
        Log.d(logTag, "#########切题 关闭选择题可答题#########");
        questionLayout.setOptionsEnabled(false);
        // Options are locked before this check, so a finishing activity still stops accepting
        // choices.
        if (isFinishing()) {
            return;
        }
        // child stays null when the part has no questions or questionIndex is past its end.
        final List<Questions> bigQuestion = questionRes.get(partIndex).getQuestions();
        List<Questions> child = null;
        if (bigQuestion != null && !bigQuestion.isEmpty()) {
            if (questionIndex < bigQuestion.size()) {
                child = bigQuestion.get(questionIndex).getChildren();
            }
        }
        // Only a child that is actually active, with childIndex in range and not -1, has its
        // answer recorded, and only for types 1 and 3.
        if (child != null && !child.isEmpty() && childIndex < child.size() && childIndex != -1) {
            Questions currChild2 = child.get(childIndex);
            if (currChild2.getType() == 1 || currChild2.getType() == 3) {
                LswAnswer data = buildAnswer(questionRes, currChild2);
                if (data != null) {
                    recordAnswer(data);
                }
            }
        }
        // With childIndex -1 and any children, this test holds too, so the first child opens; e.g.
        // three children and childIndex 2 fall through to the small-question step.
        if (child != null && !child.isEmpty() && childIndex < child.size() - 1) {
            prepareNextQuestion();
            // 继续答题
            childIndex++;
            answeredIndex++;
            refreshAnswerCard();
            final Questions currChild = child.get(childIndex);
            // A child of a type that is not a listening type is announced and passed over by
            // recursing, which moves on one more step.
            if (!ListenSpeakUtil.isListeningType(currChild.getType())) {
                showToastError(R.string.question_type_not_exist);
                advanceQuestion(questionRes);
                return;
            }
            switchQuestion(currChild, questionRes);
            return;
        }
        // Once the children are used up, the small question itself is recorded if it is of type 1
        // or 3.
        childIndex = -1;
        Questions currQues = null;
        if (bigQuestion != null && !bigQuestion.isEmpty()) {
            currQues = bigQuestion.get(questionIndex);
            if (currQues.getType() == 1 || currQues.getType() == 3) {
                LswAnswer data = buildAnswer(questionRes, currQues);

                if (data != null) {
                    recordAnswer(data);
                }
            }
        }
        // Moves to the next small question of the same part, showing its stem and options and
        // counting its look time from ListenSpeakUtil.getLookTime.
        if (bigQuestion != null && questionIndex < bigQuestion.size() - 1) {
            prepareNextQuestion();
            questionIndex++;
            answeredIndex++;
            refreshAnswerCard();
            currQues = bigQuestion.get(questionIndex);
            if (!ListenSpeakUtil.isListeningType(currQues.getType())) {
                showToastError(R.string.question_type_not_exist);
                advanceQuestion(questionRes);
                return;
            }
            questionLayout.setQuestionIndex(partIndex, questionIndex);
            String body = currQues.getSort() != null && !"".equals(currQues.getSort()) ? currQues.getSort() + "、"
                    + currQues.getTrunk().getBody() : currQues.getTrunk().getBody();
            questionLayout.setSmallQuestionStem(body);
            Log.d(logTag, "######  startSwitchNextQuestion loadOptionLayout ######" + state);
            questionLayout.loadOptionLayout(currQues.getOptions(), questionType);
            int look = ListenSpeakUtil.getLookTime(questionRes, currQues, partIndex);
            state = ListenSpeakUtil.State.LOOK_SMALL_QUESTION;
            startLookCountdown(look);
            if (bigQuestion != null && !bigQuestion.isEmpty()) {
                final Questions question = bigQuestion.get(questionIndex);
                questionLayout.showSmallQuestionTrunk(question.getTrunk(), bottomView.getSeekBarView());
            }
        } else {
            // With action 3 the exam stops after its current part and returns the time, answers
            // and completion flags to the caller.
            if (action == 3) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_FLAG_WORK_TIME", totalTime);
                intent.putExtra("INTENT_FLAG_OBJ_LIST", answers);
                intent.putExtra("INTENT_FLAG_LSW_IS_DO_REDORD", recordedFlags);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Not the last part: the bottom progress moves one point on, and the label shows
                // the new point plus one out of the total, e.g. point 0 becomes 1 and shows 2.
                if (partIndex < questionRes.size() - 1) {
                    prepareNextQuestion();
                    questionLayout.setImageVisibility(View.GONE);

                    int currentPoint = bottomProgress.getCurrentPoint();
                    currentPoint++;
                    bottomProgress.setCurrentPoint(currentPoint);
                    bottomNo.setText(getString(R.string.show_bottom_no, currentPoint + 1,
                            bottomProgress.getPoint()));

                    // Without a completion flag for this part it only moves to the next part and
                    // saves progress, marking nothing done.
                    if (recordedFlags == null || partIndex < 0 || partIndex >= recordedFlags.size()) {
                        questionIndex = 0;
                        answeredIndex++;
                        partIndex++;
                        saveProgress(true, partIndex);
                        startNextPart(questionRes);
                        return;
                    }
                    // 答题完毕
                    recordedFlags.set(partIndex, true);
                    // The updated flags go to the shared listener and are persisted under the
                    // do-record key before the index moves.
                    if (answerListener != null) {
                        answerListener.onResult(recordedFlags);
                    }
                    SerializableCache.getInstance().saveSerializable(
                            ListenSpeakUtil.buildDoRecordKey(downloadInfo, module, position, workUuid),
                            recordedFlags);
                    if (partIndex < 0) {
                        partIndex = 0;
                    }
                    questionIndex = 0;

                    answeredIndex++;
                    // Following parts already flagged done are skipped, each adding one to
                    // answeredIndex; e.g. flags false, true, true, false with part 0 just done
                    // mark it done, skip parts 1 and 2 and open part 3, with answeredIndex up by
                    // three.
                    partIndex++;

                    // 跳过已完成的大题
                    while (partIndex < recordedFlags.size()) {
                        if (!recordedFlags.get(partIndex)) {
                            startNextPart(questionRes);
                            break;
                        }
                        answeredIndex++;
                        partIndex++;
                    }
                    // All remaining parts were already done, so the exam ends: controls hidden,
                    // elapsed timer stopped, state END, end prompt played.
                    if (partIndex >= recordedFlags.size()) {
                        bottomView.hideControls();
                        timerHandler.removeMessages(3);
                        state = ListenSpeakUtil.State.END;
                        questionLayout.onExamEnd();
                        AudioPlayer.getInstance().play(ListenSpeakUtil.PromptStrings.END_EXAM_TEXT, this, null);
                    }
                } else {
                    // Last part: it is marked done when it has a flag, and the exam ends the same
                    // way.
                    if (isFinishing()) {
                        return;
                    }
                    if (recordedFlags != null && partIndex >= 0 && partIndex < recordedFlags.size()) {
                        recordedFlags.set(partIndex, true);
                        if (answerListener != null) {
                            answerListener.onResult(recordedFlags);
                        }
                        SerializableCache.getInstance().saveSerializable(
                                ListenSpeakUtil.buildDoRecordKey(downloadInfo, module, position, workUuid),
                                recordedFlags);
                    }
                    bottomView.hideControls();
                    timerHandler.removeMessages(3);
                    state = ListenSpeakUtil.State.END;
                    questionLayout.onExamEnd();
                    AudioPlayer.getInstance().play(ListenSpeakUtil.PromptStrings.END_EXAM_TEXT, this, null);
                }
                // Progress is stored under the new part index after either branch, including after
                // the exam has ended.
                saveProgress(true, partIndex);
            }
        }
    }

    /**
     * Clears both stems, reloads the part at partIndex and plays its big-question stem.
     */
    protected void startNextPart(final List<ResourceDetail> questionRes) {
        questionLayout.setSmallQuestionStem(null);
        questionLayout.setChildQuestionStem(null, notLegacy);
        resetPartState(questionRes);
        startBigQuestionStem(questionRes);
        refreshAnswerCard();
    }

    /**
     * With autoPlay the part's template audio plays with the stem highlighted; otherwise
     * onBigStemAudioSkipped takes over at once.
     */
    protected void startBigQuestionStem(final List<ResourceDetail> questionRes) {
        state = ListenSpeakUtil.State.BIG_QUESTION_STEM;
        logState();
        if (questionRes != null) {
            ResourceDetail resDetail = questionRes.get(partIndex);
            if (resDetail != null) {
                ModuleSet templateSetting = resDetail.getTemplateSettings();
                if (autoPlay) {
                    AudioPlayer.getInstance().play(FilePaths.toFileUrl(templateSetting.getAudioUrl()));
                    bottomView.updatePlayState(questionType);
                    questionLayout.setBigStemHighLight(true);
                } else {
                    onBigStemAudioSkipped();
                }
            }
        }
    }

    /**
     * Returns to the first small question of partIndex with state START; questionType changes only
     * when loadBigQuestion returns a positive type, so 0 keeps the previous type.
     */
    protected void resetPartState(List<ResourceDetail> questionRes) {
        questionIndex = 0;
        questionLayout.setQuestionIndex(partIndex, questionIndex);
        state = ListenSpeakUtil.State.START;

        int type = questionLayout.loadBigQuestion(questionRes, partIndex, questionIndex, bottomView.getSeekBarView());
        if (type > 0) {
            questionType = type;
        }
    }

    /**
     * Jumps to a small question chosen on the answer card: startSmallQuestion begins its look
     * countdown, then stem, trunk and options are set for the question type just taken.
     */
    protected void switchSmallQuestion(final List<ResourceDetail> questionRes, Questions q) {
        questionType = q.getType();
        questionLayout.setQuestionIndex(partIndex, questionIndex);
        startSmallQuestion(questionRes, q);

        OptionDetail trunk = q.getTrunk();
        String body = q.getSort() != null && !"".equals(q.getSort()) ? q.getSort() + "、" + trunk.getBody() : trunk
                .getBody();
        questionLayout.setSmallQuestionStem(body);
        questionLayout.showSmallQuestionTrunk(trunk, bottomView.getSeekBarView());

        Log.d(logTag, "######  switchSmallQuestion loadOptionLayout ######" + state);
        questionLayout.loadOptionLayout(q.getOptions(), questionType);
    }

    /**
     * questionType is taken from the child before it is shown, because the option layout and timer
     * labels depend on it.
     */
    protected void switchQuestion(Questions currChild, final List<ResourceDetail> questionRes) {
        questionType = currChild.getType();
        startChildQuestion(currChild, false, questionRes);
    }

    /**
     * Clears the shown question and its selection and slides the container in from the right.
     */
    protected void prepareNextQuestion() {
        questionLayout.clearQuestion();
        scrollContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_enter));
        questionLayout.setSelectedIndex(-1);
    }

    /**
     * Called when a part's big-question stem audio is not auto-played.
     */
    protected abstract void onBigStemAudioSkipped();

    /**
     * Called with the current state whenever a countdown runs out or the user skips, to decide the
     * next step.
     */
    protected abstract void onStateChanged(ListenSpeakUtil.State state);

    protected void onSkip() {
    }

    /**
     * Confirming stops playback and closes the exam; cancelling leaves the exam running.
     */
    private void showExitDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(R.string.confirm_back_work);
        builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stoppedByUser = true;
                AudioPlayer.getInstance().stop();
                ErrorReporter.getInstance().report(105, "finish 1", "听说模考追踪中途finish");
                finish();
            }
        }).show();
    }

    /**
     * The listener is kept in a field so that onDestroy can unregister it.
     */
    private void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Key, pause, stop and touch events are only logged and then handled by the superclass as
     * usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "###############onKeyDown##################" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "###############onPause()##################");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag, "###############onStop##################");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(logTag, "###############onTouchEvent##################" + event.toString());
        return super.onTouchEvent(event);
    }

    /**
     * A home press closes the exam at once; a long press is ignored.
     */
    private void listenHomeKey() {
        homeKeyWatcher = new BackHelper(this);
        homeKeyWatcher.setBackListener(new BackHelper.BackListener() {

            @Override
            public void onHomeLongPressed() {
            }

            @Override
            public void onHomePressed() {
                Log.d(logTag, "###############onHomePressed()##################");
                ErrorReporter.getInstance().report(105, "finish 3", "听说模考追踪中途finish");
                finish();
            }
        });
        homeKeyWatcher.startWatch();
    }

    /**
     * Marks the redo page as reached in shared preferences, opens the redo screen with the work
     * context, answers, time and completion flags, then closes this one.
     */
    protected void showSpeakResult() {
        CWSys.setSharedBoolean(
                ListenSpeakUtil.buildRedoPageKey(downloadInfo, module, position, workId, workUuid), true);
        IntentLauncher.startLswRedoActivity(R.string.listen_speak, activity, downloadInfo, module,
                checkedResource, position, workId, classId, totalTime, serviceId, answers, exam,
                23, workContents, action, recordedFlags);
        finish();
    }

    /**
     * Read from INTENT_FLAG_REDO_QUES_INDEX in preCreate, 0 when absent.
     */
    protected int redoIndex = 0;

    /**
     * Updates the current position only while the card dialog is showing and its adapter exists.
     */
    protected void refreshAnswerCard() {
        if (answerDialog != null && answerDialog.isShowing() && answerCardAdapter != null) {
            answerCardAdapter.setCurrentPosition(answeredIndex);
            answerCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the answer-card grid; tapping a number stops all timers and jumps to that part, small
     * question or child.
     */
    protected void showAnswerCard(final List<ResourceDetail> questionRes, final Handler handler) {
        answerDialog = new Dialog(NewBaseListenSpeakActivity.this, R.style.MyDialogStyle_Dim);
        answerDialog.setCancelable(true);
        answerDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(NewBaseListenSpeakActivity.this, R.layout.answer_card, null);
        GridView gv_question_no = (GridView) contentView.findViewById(R.id.gv_question_no);
        // The dismiss listener nulls the adapter, so each showing after a dismiss builds a fresh
        // adapter for the newly inflated grid.
        if (answerCardAdapter == null) {
            answerCardAdapter = new AnswerCardAdapter(NewBaseListenSpeakActivity.this,
                    ListenSpeakUtil.buildQuestionNumbers(questionRes));
            gv_question_no.setAdapter(answerCardAdapter);
        }
        answerCardAdapter.setCurrentPosition(answeredIndex);
        answerCardAdapter.notifyDataSetChanged();

        gv_question_no.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the number that is already current does nothing and leaves the dialog
                // open.
                if (answerCardAdapter.getCurrentPosition() != position) {
                    answerDialog.dismiss();
                    bottomProgress.setCurrentPoint(position);
                    bottomNo.setText(getString(R.string.show_bottom_no,
                            bottomProgress.getCurrentPoint() + 1, bottomProgress.getPoint()));
                    prepareNextQuestion();
                    answerCardAdapter.setCurrentPosition(position);
                    answerCardAdapter.notifyDataSetChanged();
                    // 题号格式: 大题[.小题[.子题]]
                    String text = ((TextView) view).getText().toString();

                    // Numbers read as part[.small[.child]]; without a dot only the first character
                    // is read as the part, e.g. "2" gives part 2.
                    int indexOf = text.indexOf(".");
                    if (indexOf == -1) {
                        indexOf = 1;
                    }
                    bottomView.setPlayBtnState(false);
                    questionLayout.clearQuestion();

                    questionLayout.setImageVisibility(View.GONE);

                    // Timers, the passed handler and audio are stopped before the jump so that no
                    // old countdown or audio carries over into the new question.
                    stopAllTimers(handler);
                    questionLayout.setSmallQuestionStem(null);
                    questionLayout.setChildQuestionStem(null, notLegacy);

                    answeredIndex = position;

                    int currPart = Integer.parseInt(text.substring(0, indexOf));

                    // Choosing a different part restarts it from its big-question stem and ignores
                    // the rest of the number.
                    if (currPart != partIndex + 1) {
                        partIndex = currPart - 1;
                        resetPartState(questionRes);
                        startBigQuestionStem(questionRes);
                    } else {
                        // "2.3" has its last dot at its first dot, so it selects small question 3
                        // (index 2) with no child.
                        int lastIndexOf = text.lastIndexOf(".");
                        if (lastIndexOf == indexOf) {
                            questionIndex = Integer.parseInt(text.substring(indexOf + 1, text.length())) - 1;
                            childIndex = -1;
                            final Questions smallQuestion = questionRes.get(partIndex).getQuestions().get(questionIndex);
                            if (ListenSpeakUtil.isListeningType(smallQuestion.getType())) {
                                switchSmallQuestion(questionRes, smallQuestion);
                            } else {
                                showToastError(R.string.question_type_not_exist);
                            }
                        } else {
                            // For "2.3.1" qIndex reads 3 and the child index reads 0; the small
                            // question is restarted only when it is not already current.
                            int qIndex = Integer.parseInt(text.substring(indexOf + 1, lastIndexOf));
                            final Questions smallQuestion = questionRes.get(partIndex).getQuestions().get(qIndex - 1);
                            if (!ListenSpeakUtil.isListeningType(smallQuestion.getType())) {
                                showToastError(R.string.question_type_not_exist);
                            } else {
                                if (qIndex != questionIndex + 1) {
                                    questionIndex = qIndex - 1;
                                    startSmallQuestion(questionRes, smallQuestion);
                                }
                                List<Questions> childQuestions = smallQuestion.getChildren();
                                if (childQuestions != null && !childQuestions.isEmpty()) {
                                    List<Questions> children = smallQuestion.getChildren();
                                    if (children != null) {
                                        int childIndex = Integer.parseInt(text.substring(lastIndexOf + 1, text.length())) - 1;
                                        final Questions childStem = children.get(childIndex);
                                        if (!ListenSpeakUtil.isListeningType(childStem.getType())) {
                                            showToastError(R.string.question_type_not_exist);
                                        } else {
                                            // The local childIndex shadows the field, so the field
                                            // is set through the outer instance before the child
                                            // opens.
                                            NewBaseListenSpeakActivity.this.childIndex = childIndex;
                                            switchQuestion(childStem, questionRes);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        // Nulling the adapter here also makes refreshAnswerCard a no-op while the card is closed.
        answerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                answerCardAdapter = null;
            }
        });

        answerDialog.setContentView(contentView);
        answerDialog.show();
    }

    /**
     * Restarts ticking from the current countdown without resetting it, as after a pause.
     */
    protected void restartLookCountdown() {
        cancelTimerMessage(2, timerHandler);
        timerHandler.sendEmptyMessage(2);
    }

    /**
     * Kicks the elapsed-time chain; the message-3 handler drops any queued 3 before it
     * reschedules, so a repeat call adds one second at once but no second chain.
     */
    protected void startElapsedTimer() {
        timerHandler.sendEmptyMessage(3);
    }

    /**
     * Clears every timer message and the given handler, stops audio and hides controls, then
     * restarts only the elapsed-time chain.
     */
    protected void stopAllTimers(Handler handler) {
        running = true;
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            // The new message 3 is handled at once and counts one second straight away.
            timerHandler.sendEmptyMessage(3);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        AudioPlayer.getInstance().stop();
        bottomView.onNextTipsChanged(View.GONE);
        bottomView.hideControls();
    }

    /**
     * Writes the part number only when advance is true.
     */
    protected void saveProgress(boolean advance, int partNo) {
        if (advance) {
            CWSys.setSharedInt(ListenSpeakUtil.buildQuestionNoKey(downloadInfo, module, position, workId, workUuid),
                    partNo);
        }
    }

    protected void logState() {
        CWLog.d(logTag, "state：" + state);
    }

    // 消息 2: 读题/准备/作答倒计时, 3: 总用时
    protected Handler timerHandler = new Handler() {
        // Message 2 ticks the countdown and message 3 the elapsed time; nothing is handled once
        // the activity is finishing.
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            if (skipTick) {
                skipTick = false;
                return;
            }

            switch (msg.what) {
                case 2:
                    // At zero the chain stops and onStateChanged gets the current state; a
                    // NullPointerException thrown inside it is swallowed so the timer keeps
                    // working.
                    if (countdown <= 0) {
                        cancelTimerMessage(2, timerHandler);
                        forceRestart = false;
                        try {
                            onStateChanged(state);
                        } catch (NullPointerException e) {
                        }
                    } else {
                        // Each tick takes one second off countdown and adds one to totalCountdown;
                        // the tick that reaches zero still shows 0, and onStateChanged follows one
                        // second later.
                        countdown--;
                        totalCountdown++;
                        removeMessages(2);
                        // Only look, ready and answer states have a label; in the stem, START and
                        // END states the countdown goes down once and is not rescheduled.
                        int tip = -1;
                        switch (state) {
                            case BIG_QUESTION_STEM:
                                break;
                            case SMALL_QUESTION_STEM:
                                break;
                            case LOOK_SMALL_QUESTION:
                            case LOOK_CHILD_QUESTION:
                                tip = R.string.look_question;
                                break;
                            case READY_SMALL_QUESTION:
                            case READY_CHILD_QUESTION:
                                tip = R.string.ready_read;
                                break;
                            case ANSWER:
                                tip = (questionType == 1 || questionType == 3)
                                        ? R.string.answer_question
                                        : R.string.answer_audio;
                                break;
                            case CHILD_QUESTION_STEM:
                                break;
                            case END:
                                break;
                            case START:
                                break;
                        }
                        // The next tick is queued only for states with a label, so those are the
                        // only states that count down to onStateChanged.
                        if (tip > 0) {
                            sendEmptyMessageDelayed(2, 1000);
                            Spannable label = new SpannableString(getString(R.string.tip_timer2,
                                    getString(tip), countdown));
                            // The span colors from just after the first "余" to the end; with no
                            // "余", indexOf returns -1 and the whole label is colored.
                            label.setSpan(
                                    new ForegroundColorSpan(getResources().getColor(R.color.score_green)),
                                    label.toString().indexOf("余") + 1, label.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The answer_audio label passes 1 to updateState, the answer_question
                            // label passes 4 for type 1 and 5 for type 3, and look and ready
                            // labels pass 2.
                            if (tip == R.string.answer_audio) {
                                bottomView.updateState(label, totalCountdown, true, 1, state);
                            } else if (tip == R.string.answer_question) {
                                if (questionType == 1) {
                                    bottomView.updateState(label, totalCountdown, true, 4, state);
                                } else if (questionType == 3) {
                                    bottomView.updateState(label, totalCountdown, true, 5, state);
                                }
                            } else {
                                bottomView.updateState(label, totalCountdown, true, 2, state);
                            }
                        }
                    }
                    break;
                // The queued 3 is removed before rescheduling so that one chain at most runs;
                // totalTime is above zero after any increment from zero or more.
                case 3:
                    totalTime++;
                    questionLayout.setShowTotalTime(DateFormat.showTime(totalTime));
                    cancelTimerMessage(3, timerHandler);
                    if (totalTime > 0) {
                        sendEmptyMessageDelayed(3, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * During the big-question stem skip only stops the audio; in any other state the countdown is
     * zeroed and onStateChanged runs at once with forceRestart set.
     */
    View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (state) {
                case BIG_QUESTION_STEM:
                    AudioPlayer.getInstance().stop();
                    break;
                default:
                    cancelTimerMessage(2, timerHandler);
                    countdown = 0;
                    forceRestart = true;
                    onStateChanged(state);
                    break;
            }
        }
    };

    /**
     * Removes the handler's queued messages of the given kind, if any.
     */
    protected void cancelTimerMessage(int what, Handler handler) {
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
    }

    /**
     * Persists the answer list, the part number, the elapsed time and the number of exam items;
     * exam must be set before any answer is recorded, since its items are read here.
     */
    protected void saveState(int partNo, int time) {
        SerializableCache.getInstance().saveSerializable(
                ListenSpeakUtil.buildAnswerRecordKey(downloadInfo, module, position, workId, workUuid), answers);
        CWSys.setSharedInt(ListenSpeakUtil.buildQuestionNoKey(downloadInfo, module, position, workId, workUuid),
                partNo);
        CWSys.setSharedInt(ListenSpeakUtil.buildTimeKey(downloadInfo, module, position, workId, workUuid), time);
        CWSys.setSharedInt(ListenSpeakUtil.buildQuestionCountKey(downloadInfo, module, position, workId, workUuid),
                exam.getItems().size());
    }

    protected void recordAnswer(LswAnswer data) {
        // 避免重复插入记录
        for (Iterator<LswAnswer> iterator = answers.iterator(); iterator.hasNext();) {
            // At most one answer per version id is kept: a new answer for version V drops the old
            // one and is appended at the end.
            LswAnswer item = iterator.next();
            if (item.getVersionId().equals(data.getVersionId())) {
                Log.d("removeexist", "#############remove exist#############");
                iterator.remove();
            }
        }
        answers.add(data);

        // The whole state is persisted after each answer so that progress survives a restart.
        saveState(partIndex, totalTime);

        // Answers from buildAnswer carry type 2 or 3 and are only stored; only answers of other
        // types passed in here are uploaded.
        if (data.getAnswerType() != 2 && data.getAnswerType() != 3) {
            uploadAnswer(data);
        }
    }

    /**
     * Sends one answer to the scoring service and updates its upload state and submit record in
     * the answer list.
     */
    private void uploadAnswer(final LswAnswer answer) {
        ListenSpeakService.getInstance().submitAnswer(answer, new RequestCallback() {

            @Override
            public void success(Object data) {
                CWLog.d(logTag, "###########上传成功############" + answer.getVersionId());
                RecordSubmitPart record = ((RecordSubmitPart) data);
                // Entries are found again by version id rather than by reference, so an entry that
                // replaced the sent one is updated too; each match saves the state once.
                if (record != null && answers != null) {
                    for (int i = 0; i < answers.size(); i++) {
                        if (answers.get(i).getVersionId().equals(answer.getVersionId())) {
                            answers.get(i).setUploadState(1);
                            answers.get(i).setRecordSubmitPart(record);
                            saveState(partIndex, totalTime);
                        }
                    }
                }
            }

            // The variant with a request type is sent to the same handling as the plain failure.
            @Override
            public void failed(int reqestType, Object data) {
                failed(data);
            }

            @Override
            public void failed(Object data) {
                CWLog.d(logTag, "###########上传失败############" + answer.getVersionId());
                if (data != null) {
                    ErrorReporter.getInstance().report(0, data.toString(), "听说模考上传语音评分失败");
                }
                // Failure resets the upload state to 0 for every entry with the same version id;
                // the error is reported only when data is not null.
                if (answers != null) {
                    for (int i = 0; i < answers.size(); i++) {
                        if (answers.get(i).getVersionId().equals(answer.getVersionId())) {
                            answers.get(i).setUploadState(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the answer for a listening-type question from the current part's reference scores and
     * the user's input on screen; returns null for any other type, and for type 3 when there is no
     * blank answer.
     */
    private LswAnswer buildAnswer(List<ResourceDetail> questionRes, Questions currQues) {
        if (ListenSpeakUtil.isListeningType(currQues.getType())) {
            List<QuestionScore> refAnswers = questionRes.get(partIndex).getScores();
            LswAnswer data = new LswAnswer();
            data.setWorkSaveUUid(workUuid);
            data.setVersionId(currQues.getVersionId());
            data.setUploadState(1);
            CWLog.d(logTag, "########setAnswerType###########" + currQues.getType());
            // If several scores match the version id, the last one found sets the reference score.
            for (QuestionScore questionScore : refAnswers) {
                if (questionScore.getQuestionVersionId().equals(currQues.getVersionId())) {
                    data.setRefScore(questionScore.getScore());
                }
            }
            // A choice question always gets a single answer content with sid 0, whose reference
            // answer is the id of the last option marked isAnswer 1.
            if (currQues.getType() == 1) {
                data.setAnswerType(2);
                List<AnswerContent> choiceAnswerContents = new ArrayList<AnswerContent>();
                AnswerContent answerContent = new AnswerContent();
                answerContent.setSid(0);
                List<OptionInfo> opts = currQues.getOptions();
                // Options that are null or empty leave the reference answer unset.
                if (opts != null && opts.size() > 0) {
                    for (OptionInfo option : opts) {
                        if (option.getIsAnswer() == 1) {
                            answerContent.setRefAnswer(option.getId());
                        }
                    }
                }

                OptionInfo o = questionLayout.getChoicOptionInfo();
                if (o != null) {
                    CWLog.d(logTag, "#########选择题作答 id##########" + o.getId());
                    answerContent.setContent(o.getId());
                    choiceAnswerContents.add(answerContent);
                    data.setAnswerContents(choiceAnswerContents);
                } else {
                    // With nothing selected the content is an empty string and the answer is
                    // marked false, so a skipped choice question is still recorded.
                    answerContent.setContent("");
                    choiceAnswerContents.add(answerContent);
                    data.setAnswerContents(choiceAnswerContents);
                    data.setAnswer(false);
                }
                return data;
            } else if (currQues.getType() == 3 && questionLayout.getBlankAnswer() != null) {
                // Blank answers are stored as returned by questionLayout.getBlankAnswer.
                data.setAnswerType(3);
                data.setAnswerContents(questionLayout.getBlankAnswer());
                return data;
            }
        }
        return null;
    }

}
