/*
 * Drives a follow-read exercise over a list of sentences: each one may first play its own audio
 * (repeat mode 1), then a start tone, then a timed recording scored by the engine. The engine's
 * onStop maps the score, updates the sentence's recorder, shows the score and moves currentIndex
 * on. Moving on happens either when the result sound ends or straight away, as autoAdvance
 * decides. In direct mode each recorder goes to onWordRecorded; otherwise the recording is
 * uploaded and an answer entry is built. The end of the list leads to onFinish. The expected order
 * is construct, setCallback, loadWords, then startEvaluate. pause and release stop work through
 * the shared state code, and onDetach removes the upload listener added in init.
 */
package com.caldario.epaper.modules.evaluate.controller;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.evaluate.ui.WordBottomView;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.widget.evaluate.UnitSpeechView;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.StringUtils;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//跟读评分
public class SpeechController extends BaseSpeechController implements
        AdapterView.OnItemClickListener, UnitSpeechView.OnPageSelectListener {
    /**
     * Prefix for answer audio URLs: the storage that OssUploader uploads to. The rest comes from
     * getRemoteAudioPath.
     */
    public static String baseUrl = UpgradeUrls.HOST + "/oss/";
    /**
     * 是否直接回调评分成功，不用做默认的进入下一个评测的事件
     */
    public boolean directCallback;
    private RequirementContent requirement;
    private UnitSpeechView speechView;
    private List<WordDetail> words;
    /**
     * Callback target; most paths call it without a null check, so it must be set before
     * evaluation starts.
     */
    private EvaluateCallback callback;
    private String firstWordHash;
    private TextView scoreView;
    /**
     * Start time of the current sentence, used for its use time when the sentence completes.
     */
    private long startTime;
    /**
     * Mode 1 plays the sentence audio before the start tone; any other value goes straight to the
     * tone.
     */
    private int repeatMode;

    public void setRequirement(RequirementContent requirement) {
        this.requirement = requirement;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public SpeechController(UnitSpeechView moduleView) {
        super(moduleView.getContext());
        this.speechView = moduleView;
        init();
    }

    private void init() {
        context = speechView.getContext();
        speechView.setOnPageSelectChangeListener(this);
        initEngine();
        // The uploader keeps this listener until onDetach removes it.
        OssUploader.getInstance().addListener(uploadListener);
    }

    public void setCallback(EvaluateCallback callback) {
        this.callback = callback;
    }

    private File getAudioFile(WordDetail word) {
        // The name is audioKey plus the MD5 of the sentence text, so recording the same sentence
        // again overwrites its earlier file.
        return new File(FilePaths.getAnswerMediaDir(audioKey), audioKey + StringUtils.md5(word.getWords()) + ".mp3");
    }

    /**
     * 加载句子
     *
     * @param words
     * @param bottomView
     * @param scoreView  评分显示视图
     */
    public void loadWords(List<WordDetail> words
            , WordBottomView bottomView, TextView scoreView, String audioKey,
                          long duration, boolean directCallback) {

        this.directCallback = directCallback;
        this.words = words;
        this.scoreView = scoreView;
        // An empty key keeps the one already set, so reloading with no key still writes into the
        // previous folder.
        if (!TextUtils.isEmpty(audioKey)) {
            this.audioKey = audioKey;
        }

        wordCount = words == null ? 0 : words.size();

        if (speechView != null) {
            // The view gets the list even when it is null or empty, before the early return below.
            speechView.setSentences(words, bottomView, scoreView, duration, currentIndex);
        }
        if (this.words == null || this.words.isEmpty()) {
            return;
        }
        // Only set when still empty, so a value from setFirstWordHash or an earlier load is kept.
        if (firstWordHash == null || "".equals(firstWordHash)) {
            firstWordHash = StringUtils.md5("" + words.get(0).getWords());
        }
        for (int i = words.size() - 1; i >= 0; i--) {
            WordDetail w = words.get(i);
            w.setWordFile(w.getWordFile());
        }
    }

    public void setFirstWordHash(String firstWordHash) {
        this.firstWordHash = firstWordHash;
    }

    private void playWordPrompt(int p) {
        // An index past the list, a pause or a release means no tone plays and no recording
        // starts.
        if (p < words.size() && !isAborted() && state != 5) {
            //播放开始录音提示音，播放完后开始录音
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The tone is tagged "asideTag"; when it ends, the play listener starts
                    // recording.
                    AudioPlayer.getInstance().setOnPlayListener(playListener).play(
                            R.raw.repeat_read_start_record, context, "asideTag");
                }
            }, 300);

            speechView.resetRecordState();
        }
    }

    private void startRecording() {
        if (isAborted() || state == 5) {
            return;
        }
        try {
            speechView.showRecording();
            speechView.startRecordProgress((int) recordDuration);
            // State 2 makes a pause in this window cancel the engine instead of stopping the
            // player.
            state = 2;
            WordDetail w = words.get(currentIndex);
            engine.setText(w.getWords());
            // The engine writes to the same file that evaluateCurrent later stores as the
            // recorder's audio path.
            engine.setRecordPath(getAudioFile(w).getAbsolutePath());
            UserInfoBase info = EApplication.getInstance().getUserInfo();
            if (info != null) {
                engine.setUid(String.valueOf(info.getUserId()));
            }

            engine.start();
            // A timer ends the recording after recordDuration; if the session was paused
            // meanwhile, only the engine is stopped and the view is left as it is.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAborted()) {
                        engine.stop();
                    } else {
                        stopRecording();
                    }
                }
            }, recordDuration);
        } catch (NullPointerException npe) {
        } catch (OutOfMemoryError ome) {
        }

    }


    private void stopRecording() {
        CWLog.i("SpeechController", "audioDuration:" + recordDuration);
        engine.stop();
        // State -5 comes from pausing after the session was stopped for good.
        if (state != -5) {
            speechView.resetRecordState();
        }
    }

    public void startEvaluate() {
        try {
            if(recorders==null){
                recorders = new ArrayList<>();
            }

            state = 1;

            if (isAborted() || state == 5) {
                return;
            }

            speechView.showWord(currentIndex);
            // Records where this run started, so the caller can tell the current position.
            lastIndex = currentIndex;

            // An index already past the end submits straight away, e.g. when the page selector was
            // moved beyond the last sentence.
            if (currentIndex >= words.size()) {
                // 提交答题结果状态
                submitAnswers(true);
            } else {
                // Appends recorders up to the current index, so list positions match sentence
                // indices even when the first visited index is not 0.
                while (recorders.size() <= currentIndex) {
                    // Example: starting at index 2 with an empty list adds recorders for sentences
                    // 0, 1 and 2.
                    AnswerRecorder recorder = new AnswerRecorder();
                    recorder.setwId(words.get(recorders.size()).getwId());
                    recorders.add(recorder);
                }
                startTime = System.currentTimeMillis();
                notifyProgress(0.0F);
                // Mode 1 plays the sentence first and reaches the tone through the play listener;
                // other modes go straight to the tone.
                if (repeatMode == 1) {

                    playWordSound();
                } else {
                    playWordPrompt(currentIndex);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void playWordSound() {
        // Locks on the sentence list while the state and the index are read and playback starts.
        synchronized (words) {
            state = 1;
            stage = 1;
            if (currentIndex < words.size()) {
                String url = FilePaths.toFileUrl(words.get(currentIndex).getWordFile());
                CWLog.d("SpeechController", "url:" + url);
                if (TextUtils.isEmpty(url)) {
                    showErrorToast(R.string.speech_word_url_invalid_1);
                    // A missing sentence audio reports a null recorder in direct mode. Otherwise
                    // the record prompt plays, as after a failed playback.
                    if (directCallback) {
                        callback.onWordRecorded(null);
                    } else {
                        playWordPrompt(currentIndex);
                    }
                } else {
                    // The sentence audio uses neither listener tag, so its end falls into the
                    // listener's default branch and plays the record tone.
                    AudioPlayer.getInstance().setOnPlayListener(playListener).play(url, true);
                }
            }
        }
    }

    private OnPlayListener playListener = new OnPlayListener() {

        @Override
        public void stop(Object tag) {
            // Every branch is skipped while paused or after release, so a stop event never
            // restarts the flow.
            if (!isAborted() && state != 5) {
                if ("asideTag".equals(tag)) {
                    startRecording();
                } else if ("pcm".equals(tag)) {
                    // In direct mode the end of the result sound does nothing here, since the
                    // delayed onWordRecorded drives the next step.
                    if (!directCallback) {
                        advanceToNext();
                    }
                } else {
                    playWordPrompt(currentIndex);
                }
            }
        }

        @Override
        public void onError(int what, Object tag) {
            CWLog.e("SpeechController", "播放语音失败：" + what + "," + tag);
            // A failing result sound is only logged; for other audio the engine is cancelled and
            // playback stopped.
            if (!"pcm".equals(tag + "")) {
                if (engine != null) {
                    engine.cancel();
                }
                // The toast and view reset are only for the sentence audio; a failed start tone
                // goes on silently.
                if (!"asideTag".equals(tag)) {
                    Toast toast = Toast.makeText(context, "播放音频失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    speechView.resetRecordState();
                }
                AudioPlayer.getInstance().stop();
            }
            // Treats the failure as a finished playback, so the flow continues: a failed tone
            // still starts recording and a failed sentence still plays the tone.
            stop(tag);

        }

        @Override
        public void onPlayStart(Object tag) {

        }

        @Override
        public void onReadPlayer(long read, Object tag) {
            // Only the sentence audio switches the view to playing and resets the recording length
            // to 3500 ms.
            if (!"asideTag".equals(tag) && !"pcm".equals(tag + "")) {
                speechView.showPlaying();
                recordDuration = 3500;

            }
        }

        @Override
        public void onBuffer(Object arg0, long arg1, long arg2) {

        }

        @Override
        public void onPlaying(long current, long total) {
            // 返回音频播放进度
            callback.onPlaybackProgress((int) current, (int) total);
        }

    };

    protected void advanceToNext() {
        // The 1200 ms delay lets the shown score stay on screen before the next sentence appears.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (currentIndex < words.size()) {

                    notifyProgress(0.0F);
                    scoreView.setVisibility(View.GONE);
                    speechView.showWord(currentIndex);

                    // Adds at most one recorder, for the current index, so positions stay aligned
                    // with sentences when moving one step at a time.
                    if (recorders.size() <= currentIndex) {
                        AnswerRecorder recorder = new AnswerRecorder();
                        recorder.setwId(words.get(currentIndex).getwId());
                        recorders.add(recorder);
                    }

                    startTime = System.currentTimeMillis();
                    if (repeatMode == 1) {
                        playWordSound();
                    } else {
                        playWordPrompt(currentIndex);
                    }
                } else {
                    // 提交答题结果状态
                    submitAnswers(true);
                }
            }
        }, 1200);
    }

    public void submitAnswers(boolean advance) {

        final Answer answer = new Answer();
        // totalUseTime is in milliseconds; e.g. 2500 + 3700 = 6200 gives a work length of 6
        // seconds.
        answer.setWorkLong(totalUseTime / 1000);
        callback.onFinish(answer, answers, recorders, audioKey, getAverageScore());
    }

    private void onWordComplete(int p) {
        try {
            // An index with no recorder is ignored, so a result past the list changes nothing.
            if (p < recorders.size()) {
                final AnswerRecorder recorder = recorders.get(p);
                long time = System.currentTimeMillis() - startTime;
                CWLog.i("debug", "onOneWordComplete transcoding:" + recorder.getSoundUrl() + "     time:" + time);
                recorder.setUsetime(time);
                // Direct mode clears the uploaded URL and hands the recorder to the caller instead
                // of uploading and building an answer.
                if (directCallback) {
                    //reset aliyun sound url
                    recorder.setAliyunSoundUrl(null);
                    // With auto advance the callback waits 4000 ms, giving the result sound time
                    // to play.
                    if(autoAdvance){
                    //延迟回调
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            callback.onWordRecorded(recorder);
                        }
                    }, 4000);
                }else {
                        callback.onWordRecorded(recorder);
                    }
                } else {
                    // The upload runs first and fills in the remote URL later through
                    // uploadListener; updateAnswers builds the answer URL from the local file name
                    // right away.
                    uploadRecording(recorder);
                    updateAnswers(recorder, p);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void uploadRecording(AnswerRecorder recorder) {
        // The local path is passed as both source and key; the listener later matches recorders by
        // this same path.
        if (recorder.getSoundUrl() != null)
            OssUploader.getInstance().uploadFollowRead(recorder.getSoundUrl(), recorder.getSoundUrl());
    }

    private OssUploader.UploadListener uploadListener = new OssUploader.UploadListener() {
        @Override
        public void onProgress(Object request, long progress, long total) {

        }

        @Override
        public void onSuccess(Object request, String url) {
            try {
                if (null != recorders) {
                    for (AnswerRecorder recorder : recorders) {
                        // Every recorder with this local path gets the URL, so duplicates of one
                        // recording are all updated.
                        if (request.equals(recorder.getSoundUrl())) {
                            recorder.setAliyunSoundUrl(url);
                        }
                    }
                    callback.onAnswersChanged(answers, recorders, audioKey);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }

        @Override
        public void onFailure(Object request, int code) {
            // Only ERROR_NO_FILE marks the recorders, storing that text in place of a URL. Other failure
            // codes leave them unchanged.
            if (code == OssUploader.ERROR_NO_FILE) {
                try {

                    for (AnswerRecorder recorder : recorders) {
                        if (request.equals(recorder.getSoundUrl())) {
                            recorder.setAliyunSoundUrl("文件不存在");
                        }
                    }
                    callback.onAnswersChanged(answers, recorders, audioKey);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }

        }
    };

    private void updateAnswers(AnswerRecorder recorder, int p) {
        String versionId = words.get(p).getwId();
        WorkAnswers<RepeatAnswerInfo> workAnswer = new WorkAnswers<>();
        workAnswer.setVersionId(versionId);
        // The probe carries only the version id, so the lookup depends on WorkAnswers.equals to
        // find an earlier answer for the same sentence.
        int i = answers.indexOf(workAnswer);
        if (i != -1) {
            // A higher score replaces the old answer; an equal or lower one returns early, so its
            // use time is not added either.
            if (answers.get(i).getScore() < recorder.getScore()) {
                answers.remove(i);
            } else {
                return;
            }
        }

        workAnswer = new WorkAnswers<>();
        workAnswer.setVersionId(versionId);
        workAnswer.setScore(recorder.getScore());
        workAnswer.setAssess(4);
        List<RepeatAnswerInfo> infos = new ArrayList<>();
        RepeatAnswerInfo info = new RepeatAnswerInfo();
        info.setWord(words.get(p).getWords());
        String localPath = recorder.getSoundUrl();
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            // The URL is set only if the local recording exists, e.g. a local "abc.mp3" becomes
            // baseUrl + "work/followread/<user id>/abc.mp3".
            if (file != null && file.exists()) {
                info.setAudioUrl(new StringBuffer(baseUrl).append(getRemoteAudioPath(localPath)).toString());
            }
        }
        // Without a requirement the read count defaults to 1.
        info.setReadTimes(requirement == null ? 1 : requirement.getReadtimes());
        info.setAudioDuration(recordDuration);
        // Only answers that are added or replaced add their use time to the total.
        totalUseTime += recorder.getUsetime();
        infos.add(info);
        workAnswer.setAnswers(infos);
        answers.add(workAnswer);
        callback.onAnswersChanged(answers, recorders, audioKey);
    }

    private void notifyProgress(final float progress) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(progress);
                }
            });
        }
    }

    public void pause() {
        // Only a non-negative state is paused, so a second pause does nothing; state 0 stays 0 and
        // only the view is stopped.
        if (state >= 0) {
            state = -state;
            // Paused playing or result sound stops the player; paused recording cancels the
            // engine, so no result arrives for it.
            if (state == -1 || state == -3) {
                AudioPlayer.getInstance().stop();
            } else if (state == -2) {
                engine.cancel();
            }
            speechView.setCanScroll(false);
            speechView.stopAll();
        }
    }

    public void release() {
        // State 5 blocks every guarded step, and clearing the handler drops pending delayed work
        // such as advancing, the recording timer and hiding the score.
        state = 5;
        AudioPlayer.getInstance().stop();
        speechView.stopAll();
        if (engine != null) {
            engine.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }


    public void onDetach() {
        // Must be called to drop the listener, or the uploader keeps calling into this controller.
        OssUploader.getInstance().removeListener(uploadListener);
    }

    @Override
    public void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onVolume(int volume) {
        speechView.setRms(volume);
    }

    @Override
    public void onStop(final int stopCode, final EvaluateResult result) {
        // Stop code -3 pauses the session and produces no result.
        if (stopCode == -3) {
            pause();
        } else {
            if (result == null) {
                // A missing result goes through onError with -100, which ends in a made-up score
                // that comes back here.
                onError(-100);
            } else {
                // The engine score is mapped in place before it is shown or stored.
                result.setScore(EvaluateTextUtils.mapValue(result.getScore()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopCode == -2) {
                            speechView.resetRecordState();
                        }
                        int finalScore = (int) result.getScore();
                        // autoAdvance also decides whether the result sound plays; with it on, the
                        // end of that sound calls advanceToNext.
                        evaluateCurrent(finalScore, autoAdvance);
                        speechView.showResult(result);
                        // Runs before the increment, so the completed sentence is the one just
                        // recorded.
                        onWordComplete(currentIndex);
                        currentIndex++;
                        lastIndex = currentIndex;
                        showScore(finalScore);
                        // Without auto advance the flow moves on here, unless the sentence audio
                        // was paused (state -1).
                        if (!autoAdvance) {
                            //如果当前在暂停 停止播放的状态就别执行下面的方法了
                            if (state == -1) {
                            } else {
                                advanceToNext();
                            }
                        }
                    }
                });
            }
        }

    }

    private AnswerRecorder evaluateCurrent(int finalScore, boolean playSound) {
        // Past the end there is no sentence and no recorder update, and null is returned.
        if (currentIndex >= words.size()) {
            return null;
        } else {
            WordDetail word = words.get(currentIndex);
            String audioPath = getAudioFile(word).getAbsolutePath();
            return updateRecorder(finalScore, audioPath, playSound);
        }


    }


    @Override
    public void onPageSelect(int position) {
        // Only moves the index; the flow picks it up on the next startEvaluate or advance.
        currentIndex = position;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


    }

    public void showScore(int score) {
        try {
            int color_red;//资源id
            int drawable_res;
            // Example: 60 shows red, 75 yellow with the orange image, 91 green.
            if (score <= 60) {
                color_red = R.color.score_red;
                drawable_res = R.drawable.score_red_rep;
            } else if (score <= 90) {
                color_red = R.color.score_yellow;
                drawable_res = R.drawable.score_orange_rep;
            } else {
                color_red = R.color.score_green;
                drawable_res = R.drawable.score_green_rep;
            }

            if (scoreView != null) {
                Drawable ocean = context.getResources().getDrawable(drawable_res);
                ocean.setBounds(0, 0, ocean.getMinimumWidth(), ocean.getMinimumHeight());
                scoreView.setCompoundDrawables(null, null, null, ocean);
                scoreView.setText(score + "分");
                scoreView.setTextColor(context.getResources().getColor(color_red));
                scoreView.setVisibility(View.VISIBLE);
                // The score hides after 2 seconds, before the 1200 ms advance delay plus the next
                // step has finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scoreView.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    //构建默认路径的url
    private String getRemoteAudioPath(String localPath) {
        // The path is "work/followread/", the stored login user id (0 if none), "/" and the local
        // file name; it is appended to baseUrl.
        return new StringBuffer("work/followread/")
                .append(
                        CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L)
                )
                .append("/")
                .append(new File(localPath).getName())
                .toString();
    }
}
