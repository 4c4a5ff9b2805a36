package com.caldario.epaper.modules.evaluate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.caldario.epaper.R;

/**
 * Bottom bar of the word screen: the start/pause button (start_pas_iocn, which the screen finds
 * and listens to) and the progress of the model audio. The button's tag tells the screen what a
 * press does: null before the first start, "stop" while paused, "playing" while running.
 */
public class WordBottomView extends LinearLayout {

    public static final String TAG_PLAYING = "playing";
    public static final String TAG_PAUSED = "stop";

    private ImageView playButton;
    private ProgressBar progressBar;

    public WordBottomView(Context context) {
        super(context);
        init();
    }

    public WordBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.word_bottom_view, this);
        playButton = (ImageView) findViewById(R.id.start_pas_iocn);
        progressBar = (ProgressBar) findViewById(R.id.word_play_progress);
        reset();
    }

    /**
     * true: the work runs and the button offers to pause; false: paused, the button offers to go
     * on.
     */
    public void setPlayOrPause(boolean playing) {
        playButton.setTag(playing ? TAG_PLAYING : TAG_PAUSED);
        playButton.setImageResource(playing ? R.drawable.type_time_out : R.drawable.play);
    }

    /**
     * Back to the state before the first start.
     */
    public void reset() {
        playButton.setTag(null);
        playButton.setImageResource(R.drawable.play);
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    /**
     * Position and length of the model audio, in milliseconds.
     */
    public void setProgress(int position, int total) {
        if (total > 0) {
            progressBar.setMax(total);
            progressBar.setProgress(Math.min(position, total));
        }
    }
}
