/*
 * Drives one screen of word-by-word reading practice: setSentences supplies the word list, the
 * bottom view and a default recording length, and showWord puts one word on screen. A round calls
 * showPlaying, then showRecording and startRecordProgress, and feeds the input level through
 * setRms. It ends in showResult or stopAll, and both hide the recording bar and the level. Touches
 * go to a GestureDetector which, only while canScroll is set, turns a mostly sideways fling into a
 * move to the neighbouring word.
 */
package com.caldario.epaper.widget.evaluate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.evaluate.ui.WordBottomView;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;

import java.util.List;

/**
 * Shows the word being read, what the screen is doing (model audio or recording), the recording's
 * progress and input level, and colours the word by its score. When scrolling is allowed, a
 * sideways swipe moves to the next or previous word and tells the OnPageSelectListener.
 */
public class UnitSpeechView extends FrameLayout {

    /**
     * Milliseconds between updates of the recording bar, so a 3000 ms recording takes about 60
     * ticks.
     */
    private static final int TICK = 50;

    private TextView wordText;
    private TextView stateText;
    private ProgressBar recordProgress;
    private ProgressBar volumeBar;
    private List<WordDetail> words;
    private WordBottomView bottomView;
    private long duration;
    private int index;
    private boolean canScroll;
    private OnPageSelectListener pageSelectListener;
    /**
     * The handler is bound to the main looper, so progress ticks and setRms updates run on the UI
     * thread whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long recordStart;
    private int recordLength;
    private GestureDetector gestureDetector;

    public interface OnPageSelectListener {
        void onPageSelect(int position);
    }

    public UnitSpeechView(Context context) {
        super(context);
        init();
    }

    public UnitSpeechView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.unit_speech_view, this);
        wordText = (TextView) findViewById(R.id.unit_word_tv);
        stateText = (TextView) findViewById(R.id.unit_state_tv);
        recordProgress = (ProgressBar) findViewById(R.id.unit_record_progress);
        volumeBar = (ProgressBar) findViewById(R.id.unit_volume);
        volumeBar.setMax(100);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here only while scrolling is allowed makes onTouchEvent claim the
                // gesture, so the later moves and the fling reach the detector.
                return canScroll;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when a list is set and the fling is more sideways than
                // vertical.
                if (!canScroll || words == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocityX) goes to the next word and a rightward one
                // to the previous; a move past either end is refused, so the first and last words
                // stay put.
                int next = velocityX < 0 ? index + 1 : index - 1;
                if (next < 0 || next >= words.size()) {
                    return false;
                }
                showWord(next);
                if (pageSelectListener != null) {
                    pageSelectListener.onPageSelect(next);
                }
                return true;
            }
        });
        // The recording bar and the level start hidden and stay hidden until showRecording.
        resetRecordState();
    }

    public void setOnPageSelectChangeListener(OnPageSelectListener listener) {
        this.pageSelectListener = listener;
    }

    /**
     * @param duration length of the recording window in milliseconds, used when
     *                 startRecordProgress gets none
     */
    public void setSentences(List<WordDetail> words, WordBottomView bottomView, TextView scoreView,
                             long duration, int currentIndex) {
        this.words = words;
        this.bottomView = bottomView;
        this.duration = duration;
        // A null or empty list leaves the current word on screen; an out-of-range currentIndex is
        // clamped by showWord.
        if (words != null && !words.isEmpty()) {
            showWord(currentIndex);
        }
    }

    /**
     * Shows the word at index in the plain text colour; an index past the list keeps the last word.
     */
    public void showWord(int index) {
        if (words == null || words.isEmpty()) {
            return;
        }
        // Clamps the index into 0..size-1: with 5 words, index 7 shows word 4 and -2 shows word 0.
        this.index = Math.max(0, Math.min(index, words.size() - 1));
        wordText.setText(words.get(this.index).getWords());
        // Resets any score colour left on the word by showResult.
        wordText.setTextColor(getResources().getColor(R.color.default_text_color));
        stateText.setText("");
    }

    /**
     * The model audio is playing.
     */
    public void showPlaying() {
        stateText.setText("听原音");
        if (bottomView != null) {
            bottomView.setProgress(0, 1);
        }
    }

    /**
     * Recording has begun.
     */
    public void showRecording() {
        stateText.setText("请跟读");
        recordProgress.setVisibility(View.VISIBLE);
        volumeBar.setVisibility(View.VISIBLE);
        volumeBar.setProgress(0);
    }

    /**
     * Fills the recording bar over ms milliseconds.
     */
    public void startRecordProgress(int ms) {
        // Removing a pending tick first keeps two tick chains from running at once when recording
        // restarts.
        handler.removeCallbacks(recordTick);
        // A non-positive ms falls back to the duration from setSentences, with a floor of 1 so the
        // bar's max is never 0.
        recordLength = ms > 0 ? ms : (int) Math.max(1, duration);
        recordStart = SystemClock.uptimeMillis();
        recordProgress.setMax(recordLength);
        recordProgress.setProgress(0);
        handler.postDelayed(recordTick, TICK);
    }

    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is measured from recordStart rather than counted in ticks, so a late
            // tick does not slow the bar; the chain stops posting once the bar is full.
            int elapsed = (int) (SystemClock.uptimeMillis() - recordStart);
            recordProgress.setProgress(Math.min(elapsed, recordLength));
            if (elapsed < recordLength) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    /**
     * Hides the recording bar and level.
     */
    public void resetRecordState() {
        handler.removeCallbacks(recordTick);
        recordProgress.setProgress(0);
        recordProgress.setVisibility(View.INVISIBLE);
        volumeBar.setProgress(0);
        volumeBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Input level 0-100; may be called from any thread.
     */
    public void setRms(final int volume) {
        // Posting to the main-looper handler moves the update onto the UI thread, since views may
        // only be changed there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                volumeBar.setProgress(volume);
            }
        });
    }

    /**
     * Colours the word by the result's 0-100 score: 60 or less red, up to 90 yellow, else green.
     */
    public void showResult(EvaluateResult result) {
        // The recording display is cleared first, so even a null result ends it.
        resetRecordState();
        if (result == null) {
            return;
        }
        int color;
        // A score of 60 or less is red, 61 to 90 is yellow and 91 or more is green; for example,
        // 75 is yellow.
        if (result.getScore() <= 60) {
            color = R.color.score_red;
        } else if (result.getScore() <= 90) {
            color = R.color.score_yellow;
        } else {
            color = R.color.score_green;
        }
        wordText.setTextColor(getResources().getColor(color));
        stateText.setText("");
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Stops the progress animation and clears the state line.
     */
    public void stopAll() {
        // Clears every pending post on the handler, including level updates queued by setRms, and
        // not only the progress tick.
        handler.removeCallbacksAndMessages(null);
        resetRecordState();
        stateText.setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first; the FrameLayout handling runs only when the detector
        // declines the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
