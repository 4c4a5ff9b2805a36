/*
 * Runs the shared part of a sentence-evaluation session: it owns the speech engine, the
 * per-sentence recorders and answers, and a state code that the pause and release logic reads.
 * initEngine registers the controller as the engine's listener, so engine errors arrive in
 * onError. Most error codes are turned into a synthetic result passed to onStop, so the subclass's
 * normal result path still runs. updateRecorder keeps the best score per sentence and can play a
 * feedback sound for it. EvaluateCallback is how a subclass reports progress, per-sentence
 * recordings, answer changes and the final result.
 */
package com.caldario.epaper.modules.evaluate.controller;

import android.content.Context;
import android.os.Handler;

import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.oralevaluate.IEvaluateEngine;
import com.caldario.libs.oralevaluate.OnEvaluateListener;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.yunzhisheng.YZSEngine;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.widget.CWToast;

import java.util.ArrayList;
import java.util.Random;

public abstract class BaseSpeechController implements OnEvaluateListener {
    protected int stage;
    protected Context context;
    /**
     * Step code of the flow (1 playing, 2 recording, 3 result sound, 5 stopped for good); pausing
     * stores its negative, which isAborted tests.
     */
    protected int state = 0;
    protected int wordCount;
    protected IEvaluateEngine engine;
    public int currentIndex;
    protected int pauseInterval;
    /**
     * Length of each recording window in milliseconds, also used as the delay before recording
     * stops automatically.
     */
    protected long recordDuration = 3500;
    protected Handler handler = new Handler();
    protected int minScore;
    protected int totalUseTime = 0;
    /**
     * Scored answers, at most one per sentence version id, rebuilt as better scores arrive.
     */
    public ArrayList<WorkAnswers<RepeatAnswerInfo>> answers = new ArrayList<>();
    public int lastIndex;
    public String audioKey;
    protected boolean finished = false;
    /**
     * One recorder per sentence, kept at the same positions as the sentence list, so currentIndex
     * addresses both.
     */
    public ArrayList<AnswerRecorder> recorders;
    /**
     * When true, a finished evaluation plays a result sound and the flow continues after it ends;
     * when false, no sound plays and the next step is started directly.
     */
    protected boolean autoAdvance = true;

    protected BaseSpeechController(Context context) {
        this.context = context;
        pauseInterval = 1000;
    }


    public void setAutoAdvance(boolean b){
        this.autoAdvance =b;
    }

    protected void initEngine() {
        engine = new YZSEngine(context);
        engine.setEvaluateListener(this);
    }

    // 暂停时状态取负值
    public boolean isAborted() {
        // Only the three paused play, record and result-sound states count as aborted; 0 stays 0
        // when negated, and -5 (pausing after state 5) is not included.
        return state == -3 || state == -1 ||
                state == -2;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public void setPauseInterval(int interval) {
        this.pauseInterval = interval;
    }

    public void showErrorToast(final int id) {
        // Posts to the handler, which is bound to the looper of the thread that built the
        // controller, so the toast can be requested from engine callback threads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CWToast.centerSquareError(context, id).show();
            }
        });
    }

    /**
     * 得到所有完成练习的成绩平均分
     */
    public int getAverageScore() {
        // Null entries add nothing but still count in the divisor, so they pull the average down;
        // an empty list gives 0/0, which the int cast turns into 0.
        float total = 0;
        int length = recorders.size();
        for (final AnswerRecorder recorder : recorders) {
            if (recorder != null) {
                total += recorder.getScore();
            }
        }
        // Example: scores 80, 70 and 65 give 215 / 3 = 71.67, truncated to 71.
        return (int) (total / length);
    }

    protected void playResultSound(float score) {
        // Nothing plays while paused or after release, so a late result cannot restart audio.
        if (!isAborted() && state != 5) {
            state = 3;
            stage = 5;
            int sound;
            // Bands are checked from low to high, e.g. 65 falls in [60, 70) and picks the pass
            // sound; 90 and above picks the excellent one.
            if (score < 20.0F) {
                sound = EvaluateTextUtils.mapValue(EvaluateTextUtils.SOUND_POOR);
            } else if (score >= 20.0F && score < 60.0F) {
                sound = EvaluateTextUtils.mapValue(EvaluateTextUtils.SOUND_FAIR);
            } else if (score >= 60.0F && score < 70.0F) {
                sound = EvaluateTextUtils.mapValue(EvaluateTextUtils.SOUND_PASS);
            } else if (score >= 70.0F && score < 90.0F) {
                sound = EvaluateTextUtils.mapValue(EvaluateTextUtils.SOUND_GOOD);
            } else {
                sound = EvaluateTextUtils.mapValue(EvaluateTextUtils.SOUND_EXCELLENT);
            }
            try {
                // The "pcm" tag marks this as the result sound, which the subclass's play listener
                // uses to decide what runs after it ends.
                AudioPlayer.getInstance().play(sound, context, "pcm");
            } catch (NullPointerException e) {

            }
        }
    }

    public AnswerRecorder updateRecorder(int score, String audioPath, boolean playResultSound) {
        CWLog.i("SpeechController", "currentListenAndRepeatIndex:" +currentIndex+"     size:"+recorders.size());
        AnswerRecorder r = null;
        if (currentIndex < recorders.size()) {
            r = recorders.get(currentIndex);
            // Keeps the best attempt: an equal score also replaces the audio path, so stored 70
            // with a new 70 takes the newer file, while a new 60 leaves both score and path alone.
            if (r.getScore() <= score) {
                r.setScore(score);
                r.setSoundUrl(audioPath);
            }
            CWLog.i("debug", "onEvaluated transcoding:" + r.getSoundUrl() + "    currentListenAndRepeatIndex:" +currentIndex);
        }
        // The sound is played even when the index is past the list and null is returned.
        if (playResultSound)
            playResultSound(score);
        return r;
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onError(int errorCode) {
        CWLog.e("debug", "onError:" + errorCode);
        String debugInfo="###errorCode####"+errorCode;
        ErrorReporter.getInstance().report(105,debugInfo,"评分失败");
        // Code 7 stops the session; every other code, including the -100 the subclass sends for a
        // missing result, falls through to a made-up score.
        switch (errorCode) {
            case 1:
                reportRandomScore();
                break;
            case 2:
                reportRandomScore();
                break;
            case 3:
                reportRandomScore();
                break;
            case 4:
                reportRandomScore();
                break;
            case 5:
                reportRandomScore();
                break;
            case 6:
                reportRandomScore();
                break;
            case 7:
                // Setting 5 first blocks the guarded play and record steps; the -3 stop then goes
                // to the subclass's onStop, whose pause turns 5 into -5.
                state = 5;
                onStop(-3, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showLoadingDialog(context);
                    }
                });
                break;
            default:
                reportRandomScore();
                break;
        }
    }

    private void reportRandomScore() {
        Random random = new Random();
        // nextInt(30) is 0..29, so the score is 50..79 before onStop maps it.
        int r = random.nextInt(30);
        int randomScore = 50 + r;
        EvaluateResult result = new EvaluateResult();
        result.setScore(randomScore);
        result.setWords(new ArrayList<>());
        // Stop code -2 sends the result through the normal scoring path, just as a real evaluation
        // would.
        onStop(-2, result);
    }

    public interface EvaluateCallback {
        void onProgress(float progress);

        void onFinish(Answer answer, ArrayList<WorkAnswers<RepeatAnswerInfo>> answers,
                      ArrayList<AnswerRecorder> recorders, String recordKey, int averageScore);

        void onWordRecorded(AnswerRecorder recorder);

        void onAnswersChanged(ArrayList<WorkAnswers<RepeatAnswerInfo>> answers,
                              ArrayList<AnswerRecorder> recorders, String recordKey);

        void onPlaybackProgress(int position, int duration);
    }

}
