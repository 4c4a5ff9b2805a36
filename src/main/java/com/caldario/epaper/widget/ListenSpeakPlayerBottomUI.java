/*
 * Wraps an inflated player bar that holds a text timer and a SeekBar. Callers push playback
 * position and duration through updateProgress.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.caldario.epaper.R;
import com.lecloud.skin.ui.base.TextTimerView;

public class ListenSpeakPlayerBottomUI extends FrameLayout {

	protected View contentView;

	private SeekBar seekBar;
	private TextTimerView timerView;
	private boolean maxSet = false;

	public ListenSpeakPlayerBottomUI(Context context) {
		super(context);
		initViews(context);
	}

	public ListenSpeakPlayerBottomUI(Context context, AttributeSet attr) {
		super(context, attr);
		initViews(context);
	}

	public ListenSpeakPlayerBottomUI(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		initViews(context);
	}

	protected void initViews(Context context) {
		FrameLayout.LayoutParams fl_lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Inflating with a null root drops the layout's root parameters, so the explicit
		// MATCH_PARENT params below set its size instead.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.listen_speak_player_bottom, null);
		addView(contentView, fl_lp);
		
		timerView = (TextTimerView) findViewById(R.id.vnew_text_duration_ref);
		seekBar = (SeekBar) findViewById(R.id.seek_bar_timer);
	}


	/**
	 * The seek bar's maximum is taken from the first call only, as duration minus one, and later
	 * durations are ignored. For example, a duration of 60000 gives a maximum of 59999. Position
	 * is cast to int before it is used as the progress.
	 */
	public void updateProgress(long position, long duration) {
		timerView.setTime(position, duration);
		if (!maxSet) {
			seekBar.setMax((int) duration - 1);
			maxSet = true;
		}
		seekBar.setProgress((int) position);

	}
}
