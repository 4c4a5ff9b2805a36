/*
 * Runs one listen-and-speak exam screen. It loads the exam from a JSON file and walks through its
 * parts using partIndex, questionIndex and childIndex. A state machine moves from step to step,
 * driven by three sources: the end of each audio clip (playListener.stop), the end of each timed
 * phase (onStateChanged) and the messages that reach the handler. Spoken answers are recorded with
 * Mp3Recorder into the work's answer media folder and stored as LswAnswer objects through
 * recordAnswer. Progress is saved in shared preferences and a serializable cache, keyed by
 * downloadInfo, module, position, workId and workUuid, so that loadData can resume an interrupted
 * session. The flags skipTick and stoppedByUser let a stop swallow the next handler message and
 * the next play-stop callback once each.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.ModuleSet;
import com.caldario.epaper.modules.epaper.bean.QuestionRule;
import com.caldario.epaper.modules.epaper.bean.QuestionScore;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.modules.epaper.ui.QuestionSelectDialog;
import com.caldario.epaper.modules.epaper.util.ContentDialog;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil.State;
import com.caldario.epaper.modules.epaper.util.TipDialog;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.audio.recorder.Mp3Recorder;
import com.caldario.libs.audio.recorder.OnRecorderListener;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DateFormat;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Supplies the handler, the audio listener, the resume logic and the navigation results. The
 * position fields it reads and writes (partIndex, questionIndex, childIndex, state, questionType,
 * countdown) and step helpers such as startBigQuestionStem, switchSmallQuestion and
 * stopRecordingAndAdvance come from NewBaseListenSpeakActivity.
 */
public class NewListenSpeakActivity extends NewBaseListenSpeakActivity {
    /**
     * Items of the loaded exam, assigned in setupView. Every handler branch and audio callback
     * that indexes it with partIndex depends on setupView having run first.
     */
    private List<ResourceDetail> resourceDetails;
    /**
     * File of the current spoken answer, named with the current millisecond time inside the work's
     * answer media folder. It is set by startRecording, or just before the video screen with
     * request 1006 opens, and buildAnswer stores it as the answer content.
     */
    private String recordPath;
    /**
     * Handler code for sliding the resume tip away; handleBack posts it 3000 ms after the tip
     * slides in.
     */
    protected final int hideTipMessage = 107;
    /**
     * Set by switchToItem so that the next prepareQuestion goes straight to switchSmallQuestion
     * instead of opening the video screen with request 1005; prepareQuestion clears it on that
     * path.
     */
    private boolean skipPrompt = false;
    private Timer timer = new Timer();

    /**
     * The one runtime permission asked for in init; only index 0 is checked.
     */
    private String[] permissions = {
            android.Manifest.permission.RECORD_AUDIO };

    /**
     * Receives messages from the Mp3Recorder, which is built with this handler, and from this
     * class (101 to replay a stem clip, hideTipMessage to hide the resume tip). It is created
     * during field initialisation, so it runs on the thread that built the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive while the activity is finishing are dropped, so no view of a
            // closing screen is touched.
            if (isFinishing()) {
                return;
            }

            // skipTick is set by resetPlayback and onDestroy. It swallows exactly one message and
            // is then cleared, so one message left over from before a stop does nothing.
            if (skipTick) {
                skipTick = false;
                return;
            }

            // The same flag is also consumed by playListener.stop. Whichever of the two callbacks
            // sees it first clears it, and only that callback skips its work.
            if (stoppedByUser) {
                stoppedByUser = false;
                return;
            }
            try{
                CWLog.d("newlistenspeak", "########录音msg.what#########" + msg.what);
                switch (msg.what) {
                    case 0:
                        bottomView.setCountdownVisibility(View.VISIBLE);
                        CWLog.d("newlistenspeak", "########录音倒计时#########");
                        restartLookCountdown();
                        break;
                    // Unless skipReady was set by message 5, the state becomes END_AUDIO. When the
                    // closing prompt ends, playListener.stop sees END_AUDIO and saves the
                    // recording through saveAnswerAndNext.
                    case 1:
                        if (skipReady) {
                            return;
                        }

                        state = State.END_AUDIO;
                        // forceRestart makes this one end skip the closing prompt and save at
                        // once. It is cleared so it applies a single time.
                        if (!forceRestart) {
                            AudioPlayer.getInstance().play(ListenSpeakUtil.PromptStrings.END_AUDIO_TEXT, NewListenSpeakActivity.this, null);
                        } else {
                            forceRestart = false;
                            final int templateType = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
                            saveAnswerAndNext(templateType);
                        }
                        break;
                    // While skipReady is true, message 1 is ignored and a loading dialog stays up.
                    // onResume later clears the flag and restarts the current part through
                    // switchToItem.
                    case 5:
                        CWLog.d("newlistenspeak", "########     Mp3Recorder.MSG_ERROR_AUDIO_RECORD    录音失败#########");
                        skipReady = true;
                        DialogHelper.showLoadingDialog(NewListenSpeakActivity.this);
                        break;
                    // The volume level arrives in the bundle under key "db". NaN values are
                    // dropped so the volume meter only ever gets numbers.
                    case 9:
                        final Bundle bundle = msg.getData();
                        if (null != bundle) {
                            final double db = bundle.getDouble("db");
                            if (!Double.isNaN(db)) {
                                bottomView.onVolumeChanged(db);
                            }
                        }
                        break;
                    // Posted by playListener.stop 3000 ms after a stem clip ends while plays
                    // remain. msg.obj holds the source of the clip that just ended, so the same
                    // clip plays again. Setting running lets onPlaying refresh the remaining-time
                    // tip again.
                    case 101:
                        running = true;
                        if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                            bottomView.updatePlayState(questionType);
                            AudioPlayer.getInstance().play(msg.obj.toString());
                        }
                        break;
                    case hideTipMessage: {
                        // tipsView is hidden only in onAnimationEnd, so it stays visible while it
                        // slides up.
                        Animation slide_up2 = AnimationUtils.loadAnimation(NewListenSpeakActivity.this,
                                R.anim.slide_up2);
                        slide_up2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tipsView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                        });
                        tipsView.startAnimation(slide_up2);

                        break;
                    }
                    default:
                        break;
                }
            }catch (NullPointerException e){

            }
        }

    };

    @Override
    protected void init() {
        super.init();
        AudioPlayer.getInstance().setOnPlayListener(playListener);
        // The microphone is asked for before the first answer; a refusal ends in the recorder's
        // error message (5) and its permission dialog.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    protected void loadData() {
        String savedUuid = CWSys.getSharedString(ListenSpeakUtil.buildUuidKey(downloadInfo, module, position, workId), null);
        autoPlay = CWSys.getSharedBoolean("SHARE_KEY_IS_PLAY_STEM_AUDIO"+getUserInfoBase().getUserId(), true);
        if (!TextUtils.isEmpty(savedUuid) && savedUuid != null) {
            workUuid = savedUuid;
            handleBack();
        } else {
            resetAndLoad();
            CWSys.setSharedString(ListenSpeakUtil.buildUuidKey(downloadInfo, module, position, workId), workUuid);
        }
    }


    @Override
    protected void onResume() {
        // After a recorder failure (message 5), returning to the screen restarts the current part
        // from its big stem.
        super.onResume();
        if (skipReady) {
            skipReady = false;
            switchToItem(partIndex);
        }
    }

    /**
     * Loads the saved answers for this uuid and picks one of three paths. Action 3 reloads at
     * redoIndex. A finished attempt goes to the results. Anything else shows the resume tip and
     * reloads at the saved question number. For example, a saved number of 4 with a count of 6
     * resumes at partIndex 4, while 6 of 6 counts as finished.
     */
    protected void handleBack() {
        SerializableCache.getInstance().loadSerializable(ListenSpeakUtil.buildAnswerRecordKey(downloadInfo,
                module, position, workId, workUuid), new RequestCallback() {
            @Override
            public void success(Object object) {
                // Nothing saved yet (left before the first answer): start over as on a failure.
                if (object == null) {
                    failed(null);
                    return;
                }
                answers = (ArrayList) object;
                // Adds the time saved for this uuid to totalTime; the default is 0.
                totalTime += CWSys.getSharedInt(ListenSpeakUtil.buildTimeKey(downloadInfo, module, position,
                        workId, workUuid), 0);
                int pageCurrentIndex = CWSys.getSharedInt(
                        ListenSpeakUtil.buildQuestionNoKey(downloadInfo, module, position, workId,workUuid), 0);
                int pageTotalIndex = CWSys.getSharedInt(
                        ListenSpeakUtil.buildQuestionCountKey(downloadInfo, module, position, workId,workUuid), 0);
                // Finished when the saved question number has reached the saved count. If both
                // keys are missing, both read as 0 and 0 >= 0 holds, so the attempt counts as
                // finished.
                boolean mySaveState = pageTotalIndex >= 0 && (pageCurrentIndex >= pageTotalIndex);
                // 未由记录判断出答题完成时，再由redo结果来判断
                if (!mySaveState && (action == 1 || action == 2)) {
                        mySaveState = CWSys.getSharedBoolean(ListenSpeakUtil.buildRedoPageKey(downloadInfo,module, position, workId, workUuid), false);
                }
                // Action 3 is checked before the finished state, so a single-part redo reloads
                // that part even when the attempt is complete.
                if (action == 3) {
                    partIndex = redoIndex;
                    loadExam(false);
                } else if (mySaveState) {
                    boolean isFromResult = CWSys.getSharedBoolean(
                            ListenSpeakUtil.buildResultPageKey(downloadInfo, module, position,workId, workUuid), false);
                    // A flag stored per uuid chooses between opening the result activity with
                    // request code 23 and showing the results on this screen. When request 23
                    // returns RESULT_OK, onActivityResult closes this screen too.
                    if (isFromResult) {
                        IntentLauncher.startListenSpeakResultActivity(
                                R.string.listen_speak, activity, downloadInfo, module,
                                checkedResource, position, workId, classId, totalTime, serviceId, answers, exam, 23, workContents, action);
                        finish();
                    } else {
                        showSpeakResult();
                    }
                } else {
                    // Resume path: the tip slides down now, and hideTipMessage hides it 3000 ms
                    // later.
                    Animation slide_down2 = AnimationUtils.loadAnimation(NewListenSpeakActivity.this,
                            R.anim.slide_down2);
                    tipsView.startAnimation(slide_down2);
                    tipsView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(hideTipMessage, 3000);
                    partIndex = pageCurrentIndex;
                    loadExam(false);
                }


            }

            @Override
            public void failed(int errCode, Object obj) {
                failed(null);
            }

            @Override
            public void failed(Object obj) {
                boolean isRedo = false;
                if (action == 1) {
                    isRedo = CWSys
                            .getSharedBoolean(ListenSpeakUtil.buildRedoPageKey(downloadInfo, module, position,
                                    workId, workUuid), false);
                }

                if (isRedo) {
                    boolean isFromResult = CWSys.getSharedBoolean(
                            ListenSpeakUtil.buildResultPageKey(downloadInfo, module, position, workId, workUuid),
                            false);
                    if (isFromResult) {
                        IntentLauncher.startListenSpeakResultActivity(
                                R.string.listen_speak, activity, downloadInfo, module,
                                checkedResource, position, workId, classId, totalTime, serviceId, answers, exam, 23, workContents, action);
                        finish();
                    } else {
                        showSpeakResult();
                    }
                } else {
                    if (action == 3) {
                        partIndex = redoIndex;
                    } else {
                        partIndex = 0;// 从第一步开始再一做
                    }

                    // The folder comes from the uuid in preferences. loadData only calls
                    // handleBack when that uuid is non-empty.
                    String path = FilePaths.getOrCreateAnswerDir(CWSys.getSharedString(
                            ListenSpeakUtil.buildUuidKey(downloadInfo, module, position, workId)));
                    FileUtils.delete(path);
                    onSkip();
                    loadExam(false);
                }
            }
        });
    }

    /**
     * Fresh start at part 0. listenPhoneState only calls loadExam(false).
     */
    private void resetAndLoad() {
        partIndex = 0;
        onSkip();
        listenPhoneState();
    }

    @Override
    protected void onBigStemAudioSkipped() {
        prepareQuestion();
    }

    /**
     * Builds the answer from recordPath and records it. For a part whose infoRetail is 2, it then
     * goes on to the current child through startChildQuestion; for any other part it calls
     * stopRecordingAndAdvance.
     */
    private void saveAnswerAndNext(int infoRetail) {
        bottomView.resetProgress();
        LswAnswer answer = buildAnswer();
        recordAnswer(answer);
        if (resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail() == 2) {
            Questions myQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex).getChildren().get(childIndex);
            startChildQuestion(myQuestion, true, resourceDetails);
        } else {
            stopRecordingAndAdvance(resourceDetails);
        }
    }


    @Override
    protected void onStateChanged(State newState) {
        // Both counters are zeroed before anything else so the next phase starts with an empty
        // bar.
        countdown = totalCountdown = 0;
        bottomView.resetProgress();

        List<Questions> questions = resourceDetails.get(partIndex).getQuestions();

        bottomView.setNextTipsVisibility(View.INVISIBLE);
        switch (newState) {
            // For question types 1 and 3, options were loaded into questionLayout and nothing is
            // recorded. The layout is locked and the end-answer prompt plays; when it ends, the
            // END_AUDIO case in playListener advances. For other types the recorder is stopped,
            // and its closing message 1 in the handler plays the end-of-recording prompt.
            case ANSWER:
                CWLog.i("newlistenspeak", "答题/录音结束自动切换到下一题");
                if (questionType == 1 || questionType == 3) {
                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_ANSWER"+getUserInfoBase().getUserId(), true);
                    Log.d("RemoveAllViews", "########ls_bottom_view.setStateBarVisibility(View.VISIBLE)#########");
                    bottomView.setStateBarVisibility(View.VISIBLE);
                    // forceRestart skips the prompt and advances at once, and it is cleared so it
                    // applies once.
                    if (forceRestart) {
                        forceRestart = false;
                        stopRecordingAndAdvance(resourceDetails);
                    } else {
                        state = State.END_AUDIO;
                        questionLayout.onAnswerEnd();
                        questionLayout.setAnswerEnabled(false);
                        bottomView.updateRecordingState(false, -1);
                        AudioPlayer.getInstance().play(ListenSpeakUtil.PromptStrings.END_ANSWER_TEXT, this, null);

                    }
                } else {
                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_RECORD"+getUserInfoBase().getUserId(), true);
                    bottomView.setCountdownVisibility(View.GONE);
                    if (recorder != null) {
                        // Cleared so that the recorder's closing message is not swallowed by the
                        // handler's stoppedByUser check.
                        stoppedByUser = false;
                        recorder.stop();
                    }
                }
                break;
            // A part without questions moves on to the next part. Otherwise, an infoRetail 2 part
            // whose question trunk has an image opens the video screen with request 1008, and its
            // OK result calls startSmallQuestionStem. Any other part calls startSmallQuestionStem
            // directly.
            case LOOK_SMALL_QUESTION:
                if (lookCountdown > 0) {

                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_READ"+getUserInfoBase().getUserId(), true);
                }

                if (questions == null || questions.isEmpty()) {
                    CWLog.i("newlistenspeak", "没有小题自动切换到下一题");
                    stopRecordingAndAdvance(resourceDetails);
                } else {
                    final Questions smallQuestion = questions.get(questionIndex);
                    final int templateType = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
                    // Same element as smallQuestion: both are questions.get(questionIndex).
                    final Questions bigQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex);
                    CWLog.d("newlistenspeak", "------小题阅读结束-------infoRetail-------" + templateType);
                    List<String> imgUrl = ListenSpeakUtil.getImageUrls(bigQuestion.getTrunk());
                    if (templateType == 2 && imgUrl != null && imgUrl.size() > 0) {
                        VideoExplainNavigator.openListenSpeakVideo(R.string.go_back,
                                this, 1008, imgUrl.get(0), 0, null,
                                module.getResourceList().get(position).getResourceName());
                    } else {
                        startSmallQuestionStem(resourceDetails, smallQuestion, true);
                    }
                }
                break;
            // Enters the first child (childIndex goes back to 0). If the rule's infoRetail is
            // non-zero, the child's stem attachments play with the rule's view count, look time
            // and ready time under CHILD_QUESTION_STEM; otherwise switchQuestion handles it. A
            // question without children starts answering right away, and a part without questions
            // moves on.
            case READY_SMALL_QUESTION: {
                Log.d("bottomview", "############小题准备倒计时结束 ############mReadyTime##" + readyCountdown);
                if (readyCountdown > 0) {
                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_PREPARE"+getUserInfoBase().getUserId(), true);
                }
                if (questions != null && !questions.isEmpty()) {
                    List<Questions> children = questions.get(questionIndex).getChildren();
                    if (children != null && !children.isEmpty()) {
                        childIndex = 0;
                        Questions childQuestion = children.get(childIndex);
                        if (resourceDetails.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getInfoRetail() != 0) {
                            QuestionRule rule = resourceDetails.get(partIndex).getTemplateSettings()
                                    .getListeningAndSpeakingRule();
                            int audioViews = rule.getAudioViews();
                            int lookTime = rule.getLookTime();
                            int readyTime = rule.getReadyTime();
                            state = State.CHILD_QUESTION_STEM;
                            playAttachments(childQuestion.getTrunk(), audioViews, lookTime, readyTime, true, false);
                        } else {
                            switchQuestion(childQuestion, resourceDetails);
                        }
                    } else {
                        showExitDialog();
                    }
                } else {
                    stopRecordingAndAdvance(resourceDetails);
                }
                break;
            }
            // Three ways on: a non-zero rule infoRetail starts the ready countdown; a part
            // infoRetail of 2 starts it too and clears readyPending; anything else goes straight
            // into the current child.
            case LOOK_CHILD_QUESTION: {
                if (lookCountdown > 0) {
                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_READ"+getUserInfoBase().getUserId(), true);
                }

                boolean isInfoRetail = resourceDetails.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getInfoRetail() != 0;

                int myinfoRetail = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
                CWLog.d("newlistenspeak", "-----------lqi-----isInfoRetail: -->" + isInfoRetail + "--------------infoRetail: ------>" + myinfoRetail);

                if (isInfoRetail) {
                    startReadyCountdown(resourceDetails.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getReadyTime(), false);
                } else if (myinfoRetail == 2) {
                    startReadyCountdown(resourceDetails.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getReadyTime(), false);
                    readyPending = false;
                } else {
                    Questions myQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex).getChildren().get(childIndex);
                    startChildQuestion(myQuestion, true, resourceDetails);

                }
                break;
            }
            // The end of the child's ready time always opens the answer phase.
            case READY_CHILD_QUESTION:
                Log.d("bottomview", "############子题准备倒计时结束############mReadyTime###" + readyCountdown);
                if (readyCountdown > 0) {
                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_PREPARE"+getUserInfoBase().getUserId(), true);
                }
                showExitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the answer phase: it sets state ANSWER, enables answering and plays the start prompt.
     * When that prompt ends, the ANSWER case in playListener sets the answer countdown and either
     * starts recording or starts the on-screen answer countdown.
     */
    protected void showExitDialog() {
        try{
            state = State.ANSWER;
            questionLayout.setAnswerEnabled(true);
            logState();
            int promptText;
            // Uses the same split as the ANSWER case of onStateChanged: types 1 and 3 get
            // START_ANSWER_TEXT, all others START_AUDIO_TEXT.
            if (questionType != 1 && questionType != 3) {
                promptText = ListenSpeakUtil.PromptStrings.START_AUDIO_TEXT;
            } else {
                promptText = ListenSpeakUtil.PromptStrings.START_ANSWER_TEXT;
            }
            AudioPlayer.getInstance().play(promptText, this, null);
        }catch (NullPointerException e){

        }
    }

    /**
     * Runs after the big stem clip ends or is skipped. It resets audioPosition and, for types 1
     * and 3, loads the options. An infoRetail 3 part with an image in its trunk opens the video
     * screen with request 1005, unless skipPrompt or stoppedByUser is set; otherwise
     * switchSmallQuestion is called directly.
     */
    private void prepareQuestion() {
        audioPosition = 0;
        Questions bigQuestion = null;
        List<String> imgUrl = null;
        if (questionType == 1 || questionType == 3) {
            bigQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex);
            Log.d("newlistenspeak", "######  BIG_QUESTION_STEM loadOptionLayout ######" + state);
            questionLayout.loadOptionLayout(bigQuestion.getOptions(), questionType);
        }

        questionLayout.setBigStemHighLight(false);
        int infoRetail = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
        // The range check covers a part with no questions or an index past the end. In that case
        // bigQuestion keeps the value from the types 1 and 3 branch, or stays null for other
        // types.
        if (resourceDetails.get(partIndex).getQuestions() != null && questionIndex < resourceDetails.get(partIndex).getQuestions().size()) {
            bigQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex);
            imgUrl = ListenSpeakUtil.getImageUrls(bigQuestion.getTrunk());
        }
        if (infoRetail == 3 && imgUrl != null && imgUrl.size() > 0 && !skipPrompt && !stoppedByUser) {
            VideoExplainNavigator.openListenSpeakVideo(R.string.go_back,
                    this, 1005, imgUrl.get(0), 0, null,
                    module.getResourceList().get(position).getResourceName());
        } else {
            skipPrompt = false;
            switchSmallQuestion(resourceDetails, bigQuestion);
        }
    }


    /**
     * Drives the flow forward whenever a clip or prompt ends, choosing the next step from the
     * state that was playing.
     */
    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void stop(Object object) {
            if (isFinishing()) {
                return;
            }
            bottomView.setPlayBtnState(false);
            // A stop caused by resetPlayback, onDestroy or the user consumes the flag here and
            // does not advance the flow.
            if (stoppedByUser) {
                stoppedByUser = false;
                return;
            }
            final int infoRetail = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
            CWLog.d("newlistenspeak", "播放结束，status=" + state + "----infoRetail" + infoRetail);

            bottomView.setNextTipsVisibility(View.INVISIBLE);
            switch (state) {

                // In state START the clip that just ended starts the elapsed-time timer and the
                // first big stem. The start-exam prompt is played from setupView and from the 1014
                // result.
                case START:
                    startElapsedTimer();
                    startBigQuestionStem(resourceDetails);
                    break;

                case BIG_QUESTION_STEM:
                    CWSys.setSharedBoolean("SHARE_KEY_LSW_TIPS_PLAY"+getUserInfoBase().getUserId(), true);
                    prepareQuestion();
                    break;
                // audioPosition counts the plays left and is decremented before the check. For
                // example, with 2 it becomes 1 after the first end, and the same clip is replayed
                // 3000 ms later through message 101; after the second end it is 0 and the flow
                // goes on. audioDone switches the tip to the play-again text, and running stops
                // tip updates during the gap.
                case SMALL_QUESTION_STEM:
                case CHILD_QUESTION_STEM:
                    bottomView.resetProgress();
                    --audioPosition;
                    if (audioPosition > 0) {
                        audioDone = true;
                        running = false;
                        int duration = 3000;
                        Message playMsg = new Message();
                        playMsg.what = 101;
                        playMsg.obj = object;
                        handler.sendMessageDelayed(playMsg, duration);
                        return;
                    }

                    audioDone = false;
                    totalCountdown = audioPosition = 0;

                    // Removes any 101 still queued so the finished stem is not replayed.
                    cancelTimerMessage(101, handler);

                    boolean isInfoRetail = resourceDetails.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getInfoRetail() != 0;

                    // After a small stem, the ready countdown uses the rule's root ready time for
                    // question type 5 and its ready time otherwise. After a child stem, a non-zero
                    // rule infoRetail goes to switchQuestion for the current child, a part
                    // infoRetail of 2 advances, and anything else calls startPart.
                    if (state == State.SMALL_QUESTION_STEM) {

                        QuestionRule rule = resourceDetails.get(partIndex).getTemplateSettings()
                                .getListeningAndSpeakingRule();

                        startReadyCountdown(questionType == 5 ? rule
                                .getRootReadyTime() : rule.getReadyTime(), true);
                    } else if (isInfoRetail) {
                        List<Questions> myChildren = resourceDetails.get(partIndex).getQuestions().get(questionIndex).getChildren();

                        Questions myQuestion = myChildren.get(childIndex);
                        switchQuestion(myQuestion, resourceDetails);
                    } else if (infoRetail == 2) {
                        stopRecordingAndAdvance(resourceDetails);
                    } else {
                        startPart(resourceDetails);
                    }
                    break;
                // The start prompt has ended, so the answer countdown is loaded from the rule.
                // templateType stays -1 when partIndex is past the list. The image is looked up
                // only for template 3, from the current child's trunk, after checking both
                // indices.
                case ANSWER: {
                    Log.d("newlistenspeak", "#########允许开始答题########");
                    countdown = resourceDetails.get(partIndex).getTemplateSettings().getListeningAndSpeakingRule().getAnswerTime();
                    bottomView.setCountdown(countdown);
                    List<String> imgUrl = null;
                    int templateType = -1;
                    if (partIndex < resourceDetails.size()) {
                        templateType = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
                        if (templateType == 3) {
                            if (resourceDetails.get(partIndex).getQuestions() != null && questionIndex < resourceDetails.get(partIndex).getQuestions().size()
                                    &&
                                    resourceDetails.get(partIndex).getQuestions().get(questionIndex).getChildren() != null
                                    && childIndex < resourceDetails.get(partIndex).getQuestions().get(questionIndex).getChildren().size()) {
                                imgUrl = ListenSpeakUtil.getImageUrls(resourceDetails.get(partIndex).getQuestions().get(questionIndex).getChildren().get(childIndex).getTrunk());
                            }
                        }
                    }
                    if (questionType == 1 || questionType == 3) {
                        if (questionType == 3) {
                            Log.d("RemoveAllViews", "########ls_bottom_view.setStateBarVisibility(View.GONE)#########");
                            bottomView.setStateBarVisibility(View.GONE);
                            questionLayout.onAnswerStart();
                        }
                        restartLookCountdown();
                    }else {
                        // With an image, the recording happens in the video screen: recordPath and
                        // mode 1 are passed to it, and its 1006 result plays the end prompt that
                        // saves the answer. Without an image, the recording starts here.
                        if (templateType == 3 && imgUrl != null && imgUrl.size() > 0) {
                            recordPath = FilePaths.getAnswerMediaDir(workUuid) + File.separator + System.currentTimeMillis() + ".mp3";
                            VideoExplainNavigator.openListenSpeakVideo(R.string.go_back,
                                    NewListenSpeakActivity.this, 1006, imgUrl.get(0), 1, recordPath,
                                    module.getResourceList().get(position).getResourceName());
                        } else {
                            CWLog.d("newlistenspeak","题目类型："+questionType);
                            totalCountdown = 0;
                            startRecording();
                        }
                    }
                    break;
                }
                // The closing prompt has ended. Types 1 and 3 advance without saving a recording;
                // all other types save recordPath as the answer first.
                case END_AUDIO:
                    if (questionType == 1 || questionType == 3) {
                        stopRecordingAndAdvance(resourceDetails);
                    } else {
                        // 保存答案，然后切换到下一项
                        saveAnswerAndNext(infoRetail);
                    }
                    break;
                // partIndex is set one past the last item before saveState. resetPlayback then
                // stops all audio and timers and shows the results.
                case END:
                    CWLog.d("newlistenspeak", "END-提交答案");
                    partIndex = exam.getItems().size();
                    saveState(partIndex, totalTime);
                    resetPlayback();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int errorCode, Object object) {
            if (isFinishing()) {
                return;
            }
            showToastError(R.string.play_audio_fail);
            CWLog.d("newlistenspeak", "playListener onError errcode:" + errorCode + ",object:" + object);
            stop(object);
        }

        @Override
        public void onBuffer(Object object, long now, long total) {
        }

        @Override
        public void onPlaying(long now, long total) {
            if (isFinishing()) {
                return;
            }
            switch (state) {
                case BIG_QUESTION_STEM:
                    int time = (int) (total - now) / 1000;
                    SpannableString tip = new SpannableString(getString(R.string.tip_timer2,
                            getString(audioDone ? R.string.tip_play_again : R.string.tip_play), time + ""));
                    tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.score_green)),
                            tip.toString().indexOf("余") + 1, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bottomView.updateState(tip, totalCountdown, true, 3, state);
                    // Options left over from the previous question are cleared while the big stem
                    // plays.
                    if (questionLayout.getOptionsLayout().getVisibility() == View.VISIBLE) {
                        Log.d("RemoveAllViews", "#####question_layout.optionsLayoutRemoveAllViews()############");
                        questionLayout.clearOptionsLayout();
                    }
                    break;
                case SMALL_QUESTION_STEM:
                case CHILD_QUESTION_STEM:
                    // totalCountdown tracks playback in milliseconds; the countdown bar shows the total
                    // length.
                    totalCountdown = (int) now;
                    bottomView.setCountdown((int) total);
                    // running is false during the 3000 ms pause before a replay, so the tip is not
                    // refreshed then.
                    if (running) {
                        time = (int) (total - now) / 1000;
                        tip = new SpannableString(getString(R.string.tip_timer2,
                                getString(audioDone ? R.string.tip_play_again : R.string.tip_play), time + ""));
                        tip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.score_green)),
                                tip.toString().indexOf("余") + 1, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        bottomView.updateState(tip, totalCountdown, false, -1, state);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayStart(Object object) {
        }

        @Override
        public void onReadPlayer(long duration, Object object) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        skipTick = true;
        stoppedByUser = true;
        stopAllTimers(handler);
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
        if (timer != null) {
            timer.cancel();
        }

        AppContextInitializer.getInstance().removeLogTag("newlistenspeak");
    }

    public void listenPhoneState() {
        loadExam(false);
    }

    /**
     * Shows the progress bar and reads the resource's JSON file as a ListenspeakExam. A non-empty
     * checkedResource holds comma-separated item indices, and the exam keeps only those items in
     * that order: "0,2" keeps items 0 and 2. Integer.parseInt throws on an entry that is not a
     * number.
     */
    public void loadExam(final boolean isFromResult) {

        this.showMiddleProgressBar(getTitleText());
        String loadPath = FilePaths.getStorageDir(this.module.getResourceList().get(this.position).getResourceFile());
        AnswerManager.getInstance().readJsonFileAs(loadPath, ListenspeakExam.class, new AuthErrorCallback(this.activity, "" + EApplication.getInstance().getUserInfoBase().getUserId()) {
            @Override
            public void success(Object object) {
                super.success(object);
                NewListenSpeakActivity.this.exam = (ListenspeakExam) object;
                if (!TextUtils.isEmpty(NewListenSpeakActivity.this.checkedResource)) {
                    String[] checks = NewListenSpeakActivity.this.checkedResource.split(",");
                    List<ResourceDetail> newItems = new ArrayList();
                    for (String c : checks) {
                        newItems.add(NewListenSpeakActivity.this.exam.getItems().get(Integer.parseInt(c)));
                    }
                    NewListenSpeakActivity.this.exam.setItems(newItems);
                }
                // For action 1, loads the per-item recorded flags for this uuid. An empty result,
                // a null result or a failure gives one false per item.
                if (NewListenSpeakActivity.this.action == 1) {
                    SerializableCache.getInstance().loadSerializable(ListenSpeakUtil.buildDoRecordKey(NewListenSpeakActivity.this.downloadInfo,
                            NewListenSpeakActivity.this.module, NewListenSpeakActivity.this.position, NewListenSpeakActivity.this.workUuid), new RequestCallback() {
                        @Override
                        public void success(Object object) {
                            NewListenSpeakActivity.this.recordedFlags = (ArrayList) object;
                            if (NewListenSpeakActivity.this.recordedFlags == null || NewListenSpeakActivity.this.recordedFlags.isEmpty()) {
                                NewListenSpeakActivity.this.initRecordedFlags();
                            }
                        }

                        @Override
                        public void failed(Object obj) {
                            NewListenSpeakActivity.this.initRecordedFlags();
                        }

                        @Override
                        public void failed(int errCode, Object obj) {
                            failed(null);
                        }
                    });
                }
                NewListenSpeakActivity.this.hideMiddleProgressBar();
                // Every call in this file passes false, so here the path always ends in setupView.
                if (isFromResult && NewListenSpeakActivity.this.action != 3) {
                    IntentLauncher.startListenSpeakResultActivity(R.string.listen_speak,
                            NewListenSpeakActivity.this.activity, NewListenSpeakActivity.this.downloadInfo, NewListenSpeakActivity.this.module,
                            NewListenSpeakActivity.this.checkedResource, NewListenSpeakActivity.this.position, NewListenSpeakActivity.this.workId,
                            NewListenSpeakActivity.this.classId, NewListenSpeakActivity.this.totalTime, NewListenSpeakActivity.this.serviceId,
                            NewListenSpeakActivity.this.answers, NewListenSpeakActivity.this.exam, 23, NewListenSpeakActivity.this.workContents, NewListenSpeakActivity.this.action);
                    ErrorReporter.getInstance().report(105, "finish 5", "听说模考追踪中途finish");   //报错
                    NewListenSpeakActivity.this.finish();
                } else {
                    NewListenSpeakActivity.this.setupView();
                }
            }

            @Override
            public void failed(int errCode, Object errObj) {
                super.failed(errCode, errObj);
                failed(errObj);
            }

            @Override
            public void failed(Object errObj) {
                ErrorReporter.getInstance().report(105, "finish 6", "听说模考追踪中途finish");   //报错
                NewListenSpeakActivity.this.finish();
                NewListenSpeakActivity.this.showToastError(((Integer) errObj).intValue());
                NewListenSpeakActivity.this.hideMiddleProgressBar();
            }
        });
    }

    /**
     * Sets the title and, for action 1, a button that opens QuestionSelectDialog over
     * recordedFlags: choosing reset calls resetPlayback, and choosing another item calls
     * switchToItem. It then fills the progress points, the "1 of total" hint and the total time,
     * and loads the current big question. questionType changes only when a positive type comes
     * back.
     */
    private void setupView() {
        this.setTitleText(this.module.getResourceList().get(this.position).getResourceName());
        if (NewListenSpeakActivity.this.exam != null) {
            if (NewListenSpeakActivity.this.action == 1) {
                setRightBtnBG(R.drawable.ic_switch_question);
                setRightBtnListener(new RepeatClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        final QuestionSelectDialog dialog = new QuestionSelectDialog(
                                NewListenSpeakActivity.this, recordedFlags);
                        final Window window = dialog.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        final WindowManager.LayoutParams lp = window.getAttributes();
                        lp.width = DensityUtil.getScreenWidth(getApplicationContext());
                        window.setAttributes(lp);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setCancelable(true);
                        dialog.setOnQuestionSelectedListener(new QuestionSelectDialog.OnQuestionSelectedListener() {
                            @Override
                            public void onQuestionSelected(int pos, boolean isReset) {
                                if (isReset) {
                                    resetPlayback();
                                } else if (pos != partIndex) {
                                    switchToItem(pos);
                                }
                            }
                        });
                        dialog.show();
                    }
                });
            }
            resourceDetails = NewListenSpeakActivity.this.exam.getItems();
            findViewById(R.id.tv_answer_card).setOnClickListener(answerCardListener);
            if (this.resourceDetails != null && !this.resourceDetails.isEmpty()) {
                int total = this.resourceDetails.size();
                this.bottomProgress.setPoint(total);
                this.bottomProgress.reset();
                this.bottomProgress.invalidate();
                this.bottomNo.setHint(this.getString(R.string.show_bottom_no, 1, total));
                this.questionLayout.setShowTotalTime(DateFormat.showTime(this.totalTime));
                // partIndex must be a valid index here. The resume path in handleBack only gets
                // here with a saved number below the saved count.
                ResourceDetail resourceDetail = this.resourceDetails.get(this.partIndex);
                if (resourceDetail != null) {
                    final ModuleSet set = resourceDetail.getTemplateSettings();
                    if (set != null) {
                        int type = this.questionLayout.loadBigQuestion(this.resourceDetails, this.partIndex, this.questionIndex, this.bottomView.getSeekBarView());
                        if (type > 0) {
                            this.questionType = type;
                        }
                        boolean showTip = CWSys.getSharedBoolean("SHARE_KEY_IS_SHOW_LSW_TIP_SELECT" + getUserInfoBase().getUserId(), false);
                        final boolean tipShowed = CWSys.getSharedBoolean("SHARE_KEY_IS_SHOW_LSW_TIP" + getUserInfoBase().getUserId(), false);
                        // Action 3 starts at once with no prompt. Otherwise the intro dialogs
                        // appear once per user: a TipDialog the first time for action 1, then a
                        // ContentDialog with the template content. The positive button opens
                        // settings with request 1014, which replays the start prompt when it
                        // returns with RESULT_OK; the negative button plays the start prompt. Each
                        // path plays START_EXAM_TEXT, whose end runs the START case of
                        // playListener.
                        if (this.action == 3) {
                            this.startElapsedTimer();
                            this.startBigQuestionStem(this.resourceDetails);
                        } else if (NewListenSpeakActivity.this.action != 1 || showTip) {
                            if (!tipShowed) {
                                CWSys.setSharedBoolean("SHARE_KEY_IS_SHOW_LSW_TIP" + getUserInfoBase().getUserId(), true);
                                final ContentDialog contentDialog = new ContentDialog(NewListenSpeakActivity.this);
                                contentDialog.setContent(set.getContent());
                                contentDialog.setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contentDialog.dismiss();
                                        MeNavigator.goToSetting(activity,
                                                R.string.go_back, 1014, 101);
                                    }
                                });
                                contentDialog.setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        contentDialog.dismiss();
                                        AudioPlayer.getInstance().play(
                                                ListenSpeakUtil.PromptStrings.START_EXAM_TEXT,
                                                activity, null);
                                    }
                                });

                                contentDialog.show();
                            } else {
                                AudioPlayer.getInstance().play(
                                        ListenSpeakUtil.PromptStrings.START_EXAM_TEXT, NewListenSpeakActivity.this, null);
                            }
                        } else {
                            CWSys.setSharedBoolean("SHARE_KEY_IS_SHOW_LSW_TIP_SELECT" + getUserInfoBase().getUserId(), true);
                            final TipDialog tipDialog = new TipDialog(NewListenSpeakActivity.this);
                            tipDialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tipDialog.dismiss();
                                    if (!tipShowed) {
                                        CWSys.setSharedBoolean("SHARE_KEY_IS_SHOW_LSW_TIP" + getUserInfoBase().getUserId(), true);
                                        final ContentDialog contentDialog = new ContentDialog(NewListenSpeakActivity.this);
                                        contentDialog.setContent(set.getContent());
                                        contentDialog.setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                contentDialog.dismiss();
                                                MeNavigator.goToSetting(activity,
                                                        R.string.go_back, 1014, 101);
                                            }
                                        });
                                        contentDialog.setNegativeListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                contentDialog.dismiss();
                                                AudioPlayer.getInstance().play(
                                                        ListenSpeakUtil.PromptStrings.START_EXAM_TEXT,
                                                        activity, null);
                                            }
                                        });

                                        contentDialog.show();
                                    } else {
                                        AudioPlayer.getInstance().play(
                                                ListenSpeakUtil.PromptStrings.START_EXAM_TEXT, NewListenSpeakActivity.this, null);
                                    }
                                }
                            });
                            tipDialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call makes a new file and a new recorder that replaces the previous one. The uuid is
     * stored so that an interrupted session resumes. Recorder messages go to the handler, where
     * message 1 leads to the save step.
     */
    private void startRecording() {
        recordPath = FilePaths.getAnswerMediaDir(workUuid) + File.separator + System.currentTimeMillis() + ".mp3";
        CWSys.setSharedString(ListenSpeakUtil.buildUuidKey(downloadInfo, module, position, workId), workUuid);
        CWLog.d("newlistenspeak", "开始录音");

        recorder = new Mp3Recorder(
                recordPath, 16000, handler);

        recorder.setOnRecorderListener(new OnRecorderListener() {
            @Override
            public void onRecorderListener(int msgType) {
                CWLog.d("newlistenspeak", "######onRecorderListener msgType#########" + msgType);
            }
        });
        recorder.start();
    }


    /**
     * One false per exam item; the list is empty when no exam is loaded.
     */
    protected void initRecordedFlags() {
        recordedFlags = new ArrayList<>();
        if (exam != null) {
            for (ResourceDetail item : exam.getItems()) {
                recordedFlags.add(false);
            }
        }
    }

    /**
     * Stops the recording flow and shows the results. Both skip flags are set before stopping, so
     * the next handler message and the next play-stop callback are ignored. Called from the END
     * case, from a reset in the question dialog and from request 1 returning with no data.
     */
    private void resetPlayback() {
        bottomView.resetProgress();
        skipTick = true;
        stoppedByUser = true;
        stopAllTimers(handler);
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().release();
        showSpeakResult();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 23) {
                setResult(Activity.RESULT_OK);
                ErrorReporter.getInstance().report(105, "finish 7", "听说模考追踪中途finish");   //报错
                finish();
            } else if (requestCode == 1) {
                if (data != null) {
                    int questionNum = data.getIntExtra("INTENT_FLAG_ID", 0);
                    if (questionNum != partIndex) {
                        switchToItem(questionNum);
                    }
                } else {
                    resetPlayback();
                }
            } else if (requestCode == 1005) {
                // Phone states 1 and 101 close the screen. Any other value, or no data, carries on
                // with the small questions for an infoRetail 3 part.
                if (data != null) {
                    final int phoneState = data.getIntExtra("phone_state", -1);
                    if (phoneState == 1 || phoneState == 101) {
                        ErrorReporter.getInstance().report(105, "finish 8", "听说模考追踪中途finish");   //报错
                        finish();
                        return;
                    }
                }

                final int infoRetail = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();

                Questions bigQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex);
                if (infoRetail == 3) {
                    switchSmallQuestion(resourceDetails, bigQuestion);
                }
            } else if (requestCode == 1006) {
                // A call or a confirmed exit in the video screen (phone states 1 and 101) closes
                // this screen as in request 1005, so the cut-off recording is not kept as an answer.
                if (data != null) {
                    final int phoneState = data.getIntExtra("phone_state", -1);
                    if (phoneState == 1 || phoneState == 101) {
                        finish();
                        return;
                    }
                }
                // Stores the uuid and plays the end prompt under END_AUDIO; when it ends, the
                // answer is saved with the recordPath set before the video screen opened.
                CWSys.setSharedString(ListenSpeakUtil.buildUuidKey(downloadInfo, module, position, workId), workUuid);
                state = State.END_AUDIO;
                AudioPlayer.getInstance().play(ListenSpeakUtil.PromptStrings.END_AUDIO_TEXT,
                        this, null);
            } else if (requestCode == 1008) {
                // Only an infoRetail 2 part continues, with its current question's stem.
                final int infoRetail = resourceDetails.get(partIndex).getTemplateSettings().getInfoRetail();
                Questions smallQuestion = resourceDetails.get(partIndex).getQuestions().get(questionIndex);

                if (infoRetail == 2) {
                    startSmallQuestionStem(resourceDetails, smallQuestion, true);
                }
            } else if (requestCode == 1014) {
                // Settings may have changed the play-stem choice, so it is read again before the
                // start prompt plays.
                autoPlay = CWSys.getSharedBoolean("SHARE_KEY_IS_PLAY_STEM_AUDIO" + getUserInfoBase().getUserId(), true);
                AudioPlayer.getInstance().play(ListenSpeakUtil.PromptStrings.START_EXAM_TEXT,
                        NewListenSpeakActivity.this, null);
            }
        }
    }

    /**
     * Returns the child at childIndex when the question has children, otherwise the question at
     * questionIndex. For example, questionIndex 1 with childIndex 2 gives child 2 of question 1.
     * Returns null when the part has no questions.
     */
    private Questions getCurrentQuestion() {
        List<Questions> items = resourceDetails.get(partIndex).getQuestions();
        Questions question = null;
        if (items != null && !items.isEmpty()) {
            question = items.get(questionIndex);
            List<Questions> children = question.getChildren();
            if (children != null && !children.isEmpty()) {
                question = children.get(childIndex);
            }
        }
        return question;
    }

    /**
     * The reference answer falls back to the trunk body when the answer body is empty. The score
     * is the one whose question version id matches; the loop does not stop at the first match, so
     * the last match wins. The answer holds one content with sid 0 that points at recordPath.
     */
    private LswAnswer buildAnswer() {
        Questions question = getCurrentQuestion();
        List<QuestionScore> scores = resourceDetails.get(partIndex).getScores();
        String refAnswer = ListenSpeakUtil.getAnswerBody(question);
        refAnswer = !TextUtils.isEmpty(refAnswer) ? refAnswer : question.getTrunk().getBody();

        LswAnswer recordAnswer = new LswAnswer();
        for (QuestionScore score : scores) {
            if (question.getVersionId().equals(score.getQuestionVersionId())) {
                recordAnswer.setRefScore(score.getScore());
            }
        }
        recordAnswer.setWorkSaveUUid(workUuid);
        recordAnswer.setVersionId(question.getVersionId());
        recordAnswer.setUploadState(0);
        recordAnswer.setAnswerType(1);

        List<AnswerContent> recordAnswerContents = new ArrayList<>();

        AnswerContent recordAnswerContent = new AnswerContent();
        recordAnswerContent.setRefAnswer(refAnswer);
        recordAnswerContent.setContent(recordPath);
        recordAnswerContent.setSid(0);
        recordAnswerContents.add(recordAnswerContent);
        recordAnswer.setAnswerContents(recordAnswerContents);

        return recordAnswer;
    }

    /**
     * Clears the options and the small and child stems, stops the timers and sets skipPrompt so
     * that this item's big stem skips the 1005 video screen. It then resets questionIndex and the
     * part state and starts the new item's big stem.
     */
    private void switchToItem(int position) {
        bottomView.setPlayBtnState(false);
        questionLayout.clearOptionsLayout();
        questionLayout.setOptionsVisibility(View.GONE);
        skipPrompt = true;
        stopAllTimers(handler);
        questionLayout.setSmallQuestionStem(null);
        questionLayout.setChildQuestionStem(null, notLegacy);
        partIndex = position;
        questionIndex = 0;
        resetPartState(resourceDetails);
        startBigQuestionStem(resourceDetails);
    }

    /**
     * Shows the answer card and hands it this activity's handler.
     */
    private View.OnClickListener answerCardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_answer_card) {
                showAnswerCard(resourceDetails, handler);
            }
        }
    };
}
