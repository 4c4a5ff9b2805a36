/*
 * Runs a read-after-me cycle over a list of sentences: play the sentence audio, play a spoken
 * prompt, record and score the learner with the evaluation engine, optionally play a feedback
 * sound for the score level, then move to the next sentence. Each step is chained through the
 * audio player's stop callback, whose flag tells the steps apart ("asideTag" for the prompt, "pcm"
 * for feedback, anything else for the sentence), and through delayed tasks posted on one Handler.
 * currentIndex, timeout, answers and the stopped flag are shared by every step. stopped starts
 * true, so setStopped(false) must come before playNext or nothing plays. Each evaluation adds or
 * replaces a SentenceAnswerBean whose position must match the sentence index.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.evaluate.controller.EvaluateTextUtils;
import com.caldario.epaper.modules.evaluate.bean.Sentence;
import com.caldario.epaper.modules.evaluate.bean.SentenceAnswerBean;
import com.caldario.epaper.modules.evaluate.bean.SentencesDetail;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.widget.PlayStateView;
import com.caldario.epaper.widget.evaluate.SentenceSpeechView;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.oralevaluate.IEvaluateEngine;
import com.caldario.libs.oralevaluate.OnEvaluateListener;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.yunzhisheng.YZSEngine;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.StringUtils;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SpeechPlayController implements OnEvaluateListener {

    protected Context context;
    protected int mode;
    /**
     * Default session id used in recording file names; loadSentences replaces it when it is given
     * a non-empty id.
     */
    public String sessionId = UUID.randomUUID().toString();
    public ArrayList<Sentence> sentences = new ArrayList<Sentence>();
    protected SentenceSpeechView speechView;

    /**
     * Index of the sentence being played or recorded; it also indexes answers, so the answer for
     * sentence i is expected at answers[i].
     */
    protected int currentIndex;
    protected PlayStateView playStateView;
    protected Handler handler = new Handler();
    /**
     * When false, no feedback sound plays and progress is reported as soon as the result delay
     * ends.
     */
    protected boolean scoreEnabled = true;
    /**
     * While true, playSentence and startRecord return at once and a finished sound does not start
     * the next step.
     */
    protected boolean stopped = true;
    private ArrayList<SentenceAnswerBean> answers = new ArrayList<SentenceAnswerBean>();
    protected IEvaluateEngine evaluateEngine;
    /**
     * Recording limit in milliseconds, taken from the sentence's reading time in onPlayReading or
     * forced to 10 s after a failure; it is also stored as the answer's duration.
     */
    protected long timeout;
    /**
     * In redo mode a result replaces the existing answer and the cycle ends after that one
     * sentence.
     */
    private boolean redoMode = false;
    /**
     * Latest pending tasks, kept so setStopped(true) can remove them from the handler; each new
     * schedule overwrites the reference.
     */
    private StopRecordTask stopTask;
    private NextSentenceTask nextTask;
    private EvaluateResultTask resultTask;

    /**
     * Set by prepareSentence and read in onStop, so a result is tied to the sentence prepared
     * last.
     */
    protected Sentence currentSentence;
    /**
     * Becomes one past the last evaluated index; read by restoreIndex.
     */
    private int lastIndex;
    private String textMd5Key;
    /**
     * Bridges audio player callbacks into the cycle; the flag given to play is the one each
     * callback hands back.
     */
    protected OnPlayListener playListener = new OnPlayListener() {

        @Override
        public void onReadPlayer(long time, Object flag) {
            onPlayReading(time, flag);
        }

        @Override
        public void onPlayStart(Object flag) {

        }

        @Override
        public void onPlaying(long positon, long time) {

        }

        @Override
        public void stop(final Object flag) {
            if (stopped) {
                return;
            }
            // Posted so onPlayStop runs on the handler's thread, the same thread the delayed tasks
            // run on.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayStop(flag);
                }
            });

        }

        @Override
        public void onError(int flag, Object mark) {
            // Not posted to the handler; onPlayFailed posts its own toast and delayed step.
            onPlayFailed(mark);
        }

        @Override
        public void onBuffer(Object flag, long bufferedPosition, long total) {

        }
    };

    public void setRedoMode(boolean redo) {
        redoMode = redo;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Resumes after saved work: currentIndex moves past the answered sentences, e.g. three saved
     * answers make the next sentence index 3. A null list leaves the index unchanged.
     */
    public void setAnswers(ArrayList<SentenceAnswerBean> answers) {
        this.answers = answers;
        if (this.answers != null) {
            currentIndex = this.answers.size();
        }
    }

    public ArrayList<SentenceAnswerBean> getAnswers() {
        return answers;
    }

    public void setScoreEnabled(boolean enable) {
        this.scoreEnabled = enable;
    }

    /**
     * Setting true halts all work in flight: playback, the running evaluation, the view's scroll
     * and the three kinds of pending task, so no queued step restarts the cycle.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (this.stopped) {
            AudioPlayer.getInstance().stop();
            if (evaluateEngine != null) {
                evaluateEngine.cancel();
            }
            speechView.resetScroll();
            if (stopTask != null) {
                handler.removeCallbacks(stopTask);
            }
            if (nextTask != null) {
                handler.removeCallbacks(nextTask);
            }
            if (resultTask != null) {
                handler.removeCallbacks(resultTask);
            }
        }
    }

    /**
     * Moves forward only if a result was recorded at or after the current index, e.g. stopping
     * after sentence 3 was scored leaves lastIndex at 4, so the index becomes 4; lastIndex then
     * resets to 0.
     */
    public void restoreIndex() {
        if (lastIndex > currentIndex) {
            currentIndex = lastIndex;
            lastIndex = 0;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public SpeechPlayController() {

    }

    /**
     * After a sentence is scored the screen gets onScore first, then onAnswerRecorded with
     * onProgress once the feedback or delay ends, then onIndexChanged when the next sentence
     * starts.
     */
    public interface SpeechPlayListener {
        void onScore(int score);

        void onIndexChanged(int index, int total);

        void onAnswerRecorded(SentenceAnswerBean answer, int index);

        void onEvaluateError(int code);

        void onProgress(int index, int total);

        void onRecordStart();

        void onRecordStop();
    }

    protected SpeechPlayListener listener;

    public void setListener(SpeechPlayListener listener) {
        this.listener = listener;
    }

    /**
     * The view supplies the context, and the engine is created here with this controller as its
     * listener, so results and errors come back through onStop and onError.
     */
    public SpeechPlayController(SentenceSpeechView view, int mode) {
        this.mode = mode;
        this.context = view.getContext();
        this.speechView = view;
        evaluateEngine = new YZSEngine(context);
        evaluateEngine.setEvaluateListener(this);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 已有句子的读取
     * 
     */
    public boolean loadSentences(List<SentencesDetail> sentencesDetails, String textTitle, String newSessionId,
            PlayStateView playStateView, long timeout, boolean isClear) {
        // Builds one Sentence per detail with its words split out in the default colour, overlays
        // saved answers and binds the list to the view. Sentences are appended only when isClear
        // is true; otherwise the list keeps its current content and the built ones are dropped.
        // The timeout argument goes only to the view; the timeout field is unchanged.
        this.playStateView = playStateView;
        textMd5Key = StringUtils.md5(textTitle);
        if (!TextUtils.isEmpty(newSessionId)) {
            this.sessionId = newSessionId;
        }

        if (sentences == null) {
            sentences = new ArrayList<Sentence>();
        }
        Sentence sentence = null;
        for (SentencesDetail sentencesDetail : sentencesDetails) {
            sentence = new Sentence();
            sentence.setTextId(sentencesDetail.getVersionId());
            String text = sentencesDetail.getName();
            text = text.trim();
            sentence.setText(text);
            sentence.setSentenceMp3(sentencesDetail.getAudioUrl());
            String sentenceString = EvaluateTextUtils.prepareText(text);
            sentenceString = EvaluateTextUtils.formatWords(sentenceString);
            // Splits on a space or an ellipsis character; two separators in a row yield an empty
            // word entry.
            String[] wordlength = sentenceString.split(" |" + "…");
            int wordCounts;
            List<WordDetail> wordDetails = new ArrayList<WordDetail>();
            WordDetail worddetail = null;
            for (wordCounts = 0; wordCounts < wordlength.length; wordCounts++) {
                worddetail = new WordDetail();
                worddetail.setText(wordlength[wordCounts]);
                worddetail.setColor(context.getResources().getColor(R.color.default_text_color));

                wordDetails.add(worddetail);
            }
            sentence.setWordDetails(wordDetails);
            if (isClear) {
                sentences.add(sentence);
            }
        }
        // Runs after building so saved answers win over freshly built sentences at the same
        // positions.
        syncAnswers();

        if (speechView != null) {
            /* 读句子的 */
            speechView.setFillblank(mode == 21);
            speechView.bindSentences(sentences, playStateView, timeout);
        }
        return true;
    }

    /**
     * Replaces the first answers.size() sentences with the sentence objects held by the answers,
     * so their evaluated states show; nothing is replaced when there are more answers than
     * sentences.
     */
    private void syncAnswers() {
        if (answers != null && sentences != null) {
            if (answers.size() <= sentences.size()) {
                for (int i = 0; i < answers.size(); i++) {
                    sentences.set(i, answers.get(i).getSentence());
                }
            }
        }
    }

    /**
     * 初始化设置界面 整体的
     */
    public void updateView(boolean redo) {
        // Renders the whole list from currentIndex, unlike refreshView, which only highlights the
        // current sentence.
        if (speechView != null) {
            speechView.renderSentences(currentIndex, redo, false, false);
        }

    }

    /**
     * 只更新有答案 评测结果
     */
    public void refreshView(boolean redo) {
        if (speechView != null)
            speechView.highlightSentence(currentIndex, redo);
    }

    public boolean playNext() {
        speechView.scrollToTop();
        // Returns false once the index is past the last sentence, so callers can tell the list is
        // done.
        if (currentIndex < sentences.size()) {
            prepareSentence();
            return true;
        }
        return false;
    }

    protected void prepareSentence() {

        currentSentence = sentences.get(currentIndex);

        playSentence(currentIndex, true);
    }

    protected void playSentence(int index, boolean autoRecord) {
        if (stopped) {
            return;
        }
        // The autoRecord Boolean travels as the playback flag, so the sentence's end reaches the
        // last branch of onPlayStop and plays the prompt.
        String sentenceMp3 = sentences.get(index).getSentenceMp3();
        sentenceMp3 = FilePaths.toFileUrl(sentenceMp3);
        // A missing path is passed as an empty string rather than null.
        if (sentenceMp3 == null)
            sentenceMp3 = "";
        AudioPlayer.getInstance().setOnPlayListener(playListener).play(sentenceMp3, autoRecord);
        // Passes the reading time, timeout minus the 2 s margin, using whatever timeout holds at
        // this moment; e.g. a 6000 ms limit gives 4000.
        speechView.playAt(timeout - 2000);
    }

    /**
     * A failed sentence or prompt still leads to recording: the limit becomes 10 s and, 2 s later,
     * the prompt plays (after a failed sentence) or recording starts (after a failed prompt). A
     * failed "pcm" feedback sound counts as played, so the cycle goes on. The toast appears only
     * in mode 1.
     */
    protected void onPlayFailed(Object mark) {
        // Concatenation turns a null mark into "null", which matches neither tag and takes the
        // failure branch.
        if (("" + mark).equals("pcm")) {
            // 评分提示音播放失败时当作播放完毕
            onPlayStop(mark);
        } else {
            // 设置播放失败后,录音最大时限为10秒
            timeout = 10 * 1000;
            if (evaluateEngine != null) {
                evaluateEngine.cancel();
            }
            if (mode == 1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        speechView.resetScroll();
                        Toast toast = Toast.makeText(context, "播放音频失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                });
            }
            AudioPlayer.getInstance().stop();
            // Waits 2 s and checks stopped again, since the session may have been stopped during
            // the wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    // A failed prompt goes on to recording rather than playing the prompt again.
                    if ("asideTag".equals(mark)) {
                        startRecord();
                    } else {
                        playRepeatPrompt(currentIndex);
                    }
                }
            }, 2000);

        }

    }

    /**
     * Only the sentence audio sets the limit; prompt and feedback sounds are skipped. E.g. a
     * reading time of 3500 ms gives 5500 ms; zero or negative gives 10000.
     */
    protected void onPlayReading(long time, Object mark) {
        if (!"asideTag".equals(mark) && !("" + mark).equals("pcm"))
            if (time <= 0) {
                // 设置播放失败后,录音最大时限为10秒
                timeout = 10 * 1000;
            } else {
                // 录音时限为朗读时间加2秒
                timeout = time + 2000;
            }
    }

    protected void onPlayStop(Object flag) {

        // Prompt end starts recording, feedback end reports and advances, and a sentence end plays
        // the prompt.
        if ("asideTag".equals(flag)) {
            // 开始录音
            startRecord();
        } else if ("pcm".equals(flag)) {
            // 评分提示音播放完毕，进入下一句
            if (listener != null) {
                // Relies on the answer just stored being at currentIndex.
                listener.onAnswerRecorded(answers.get(currentIndex), currentIndex);
                listener.onProgress(currentIndex, sentences.size());
            }
            scheduleNextSentence();
        } else {
            // 句子播放完毕，通知开始读
            playRepeatPrompt(currentIndex);
        }

    }

    protected void playRepeatPrompt(int index) {
        try {
            // The prompt plays only for an index in range; its "asideTag" flag makes its end start
            // recording.
            if (index < sentences.size()) {
                AudioPlayer.getInstance().play(R.raw.repeat_read_start_record, context, "asideTag");
            }
        } catch (NullPointerException e) {

        }
    }


    private File getRecordFile(Sentence sentence) {
        // The same text in the same session maps to the same file, so a redo overwrites the
        // earlier recording; onStop recomputes this path for the answer.
        return new File(FilePaths.getAnswerMediaDir(sessionId), sessionId + StringUtils.md5(sentence.getText()) + ".mp3");
    }

    protected void startRecord() {
        try {
            if (stopped) {
                return;
            }
            Sentence sentence = sentences.get(currentIndex);
            String sentenceStr = EvaluateTextUtils.toEvaluateText(sentence.getText());
            // Text, output path and user id are all set before start so the engine records and
            // scores this sentence.
            evaluateEngine.setText(sentenceStr);

            File output = getRecordFile(sentence);
            evaluateEngine.setRecordPath(output.getAbsolutePath());

            // A limit never set by onPlayReading falls back to 10 s.
            if (timeout <= 0) {
                timeout = 10 * 1000;
            }
            speechView.pauseAt(timeout);
            UserInfoBase user = EApplication.getInstance().getUserInfo();
            if (user != null) {
                evaluateEngine.setUid(String.valueOf(user.getUserId()));
            }
            evaluateEngine.start();
            if (listener != null) {
                listener.onRecordStart();
            }
            stopTask = new StopRecordTask();
            // Stops recording automatically once the limit passes, e.g. after 5500 ms for a 3.5 s
            // sentence.
            handler.postDelayed(stopTask, timeout);
        } catch (OutOfMemoryError e) {
        }

    }

    /**
     * Ends recording; the engine then delivers its result through onStop.
     */
    public void stopRecord() {
        evaluateEngine.stop();

        if (listener != null) {
            listener.onRecordStop();
        }
    }

    protected void scheduleNextSentence() {
        nextTask = new NextSentenceTask();
        // Leaves a 1 s pause before the next sentence starts.
        handler.postDelayed(nextTask, 1000);
    }

    // OnEvaluateListener接口
    @Override
    public void onInit(int size) {

    }

    @Override
    public void onError(int code) {
        if (listener != null) {
            listener.onEvaluateError(code);
        }
    }

    @Override
    public void onError(IOralEvalSDK eval,SDKError error, IOralEvalSDK.OfflineSDKError error2) {
        if (listener != null) {
            // SDK errors carry no code and are reported as 0.
            listener.onEvaluateError(0);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onVolume(int volume) {

    }

    @Override
    public void onStop(final int status, final EvaluateResult result) {

        if (result == null) {
            // A missing result is reported as code -100 and no answer is stored.
            onError(-100);
            CWLog.d("SpeechPlayController", "评测错误  结果为空=onError(-100)");
            return;
        }
        // The adjusted score is what the listener, view and feedback level see.
        result.setScore(EvaluateTextUtils.adjustScore(result.getScore()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == -2) {
                }
                // Together with the increment below, lastIndex ends as currentIndex + 1.
                lastIndex = currentIndex;
                int score = (int) result.getScore();
                listener.onScore(score);
                speechView.applyEvaluateResult(result, currentSentence, false);
                // In redo mode the answer at currentIndex is replaced, so that slot must already
                // exist. The index stays on it, so the feedback reports this answer, and
                // NextSentenceTask plays nothing further.
                if (redoMode) {
                    answers.set(currentIndex, new SentenceAnswerBean(currentSentence, getRecordFile(currentSentence)
                            .getAbsolutePath(), (int) timeout));
                } else {
                    // Appending keeps index alignment only if answers held exactly currentIndex
                    // entries beforehand, as setAnswers arranges.
                    answers.add(new SentenceAnswerBean(currentSentence, getRecordFile(currentSentence)
                            .getAbsolutePath(), (int) timeout));
                }
                lastIndex++;
                resultTask = new EvaluateResultTask();
                resultTask.setResult(result);
                resultTask.setScore(score);
                // The last sentence or a redo waits 2 s before feedback; others wait 1 s.
                if (currentIndex == sentences.size() - 1 || redoMode) {
                    // 最后一句
                    handler.postDelayed(resultTask, 2000);
                } else {
                    handler.postDelayed(resultTask, 1000);
                }
            }
        });
    }

    /**
     * Posted to the handler rather than started, so run executes on the handler's thread.
     */
    class EvaluateResultTask extends Thread {

        private EvaluateResult result;

        private int score;

        public void setResult(EvaluateResult result) {
            this.result = result;
        }

        public void setScore(int score) {
            this.score = score;
        }

        @Override
        public void run() {
            handleScore(result, score);
        }
    }

    private void handleScore(EvaluateResult result, int score) {
        // With feedback on, reporting and advancing wait until the "pcm" sound ends in onPlayStop.
        if (scoreEnabled) {
            playScoreFeedback(score);
        } else {
            if (listener != null) {
                listener.onAnswerRecorded(answers.get(currentIndex), currentIndex);
                listener.onProgress(currentIndex, sentences.size());
            }
            scheduleNextSentence();
        }
    }

    class NextSentenceTask extends Thread {
        @Override
        public void run() {
            // Nothing advances after a redo or past the last sentence, and onIndexChanged is not
            // sent then.
            if (!redoMode && currentIndex < sentences.size() - 1) {
                // Advances only outside redo mode and before the last sentence, so the final
                // sentence ends the cycle.
                currentIndex++;
                if (currentIndex <= sentences.size()) {
                    prepareSentence();
                    if (listener != null) {
                        listener.onIndexChanged(currentIndex, sentences.size());
                    }
                }
            }
        }
    }

    class StopRecordTask extends Thread {
        @Override
        public void run() {
            stopRecord();
        }
    }

    /**
     * Bands: below 20 very poor, 20–59 poor, 60–69 fair, 70–89 good, 90 and up excellent; e.g. 65
     * plays the fair sound.
     */
    protected void playScoreFeedback(float score) {
        int id = 0;
        if (score < 20) {
            id = EvaluateTextUtils.getFeedbackSound(EvaluateTextUtils.LEVEL_VERY_POOR);
        } else if (score >= 20 && score < 60) {
            id = EvaluateTextUtils.getFeedbackSound(EvaluateTextUtils.LEVEL_POOR);
        } else if (score >= 60 && score < 70) {
            id = EvaluateTextUtils.getFeedbackSound(EvaluateTextUtils.LEVEL_FAIR);
        } else if (score >= 70 && score < 90) {
            id = EvaluateTextUtils.getFeedbackSound(EvaluateTextUtils.LEVEL_GOOD);
        } else {
            id = EvaluateTextUtils.getFeedbackSound(EvaluateTextUtils.LEVEL_EXCELLENT);
        }
        // The "pcm" flag makes the end, or a failure, of this sound report the answer and advance.
        AudioPlayer.getInstance().play(id, context, "pcm");
    }

    /**
     * 按录音地址找到对应答案，设置其上传后的地址
     */
    public void updateAnswerUrl(String pcmUrl, String UrlLiYun) {
        if (answers != null) {
            for (int i = 0; i < answers.size(); i++) {
                // Matches the sound url with its index appended, e.g. the answer at index 2 with
                // url "a.mp3" matches "a.mp32"; only the first match is updated.
                if ((answers.get(i).getSoundUrl() + i).equals(pcmUrl)) {
                    answers.get(i).setUrlLiYun(UrlLiYun);
                    return;
                }

            }
        }
    }

}
