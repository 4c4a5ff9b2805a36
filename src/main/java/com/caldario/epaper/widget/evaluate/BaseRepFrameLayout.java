/*
 * Holds one PlayStateView and forwards play and pause requests to it, so subclasses that show
 * evaluated text share one playback indicator. setPlayState must run before pauseAt or playAt,
 * which use the stored view directly; resetScroll alone accepts an unset view.
 */
package com.caldario.epaper.widget.evaluate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.caldario.epaper.widget.PlayStateView;

public class BaseRepFrameLayout extends FrameLayout {
	private PlayStateView playStateView;
	private long timeCount;

	public void setPlayState(PlayStateView playStateView, long timeCount) {
		this.playStateView = playStateView;
		this.timeCount = timeCount;
	}

	public void resetScroll() {
		if (playStateView != null) {
			playStateView.hide();
		}
	}

	/**
	 * Sets the count, then the paused state, then starts the view; playAt follows the same order
	 * with play set to true.
	 */
	public void pauseAt(long clickCount) {
		playStateView.setTimeCount(clickCount);
		playStateView.setPlay(false);
		playStateView.start();
	}

	public PlayStateView getStateImg() {
		return playStateView;
	}

	public void playAt(long clickCount) {
		playStateView.setTimeCount(clickCount);
		playStateView.setPlay(true);
		playStateView.start();
	}

	public BaseRepFrameLayout(Context context) {
		super(context);
	}

	public BaseRepFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseRepFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
