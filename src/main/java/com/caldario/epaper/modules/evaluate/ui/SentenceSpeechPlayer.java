/*
 * Steps through the sentences one after another, moving on each time playback stops. After a
 * failure (except one tagged "pcm") it resets the view's scroll, shows a centred toast, and
 * advances two seconds later instead. The listener hears every index change, including the one
 * just past the last sentence, after which the index wraps back to 0.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.caldario.epaper.widget.evaluate.SentenceSpeechView;

public class SentenceSpeechPlayer extends SpeechPlayController {
	
	/**
	 * Cleared by a playback failure so onPlayStop does not advance; scheduleNextSentence sets it
	 * back to true.
	 */
	private boolean advancing = true;
	public SentenceSpeechPlayer(SentenceSpeechView speechView) {
		this.context = speechView.getContext();
		this.speechView = speechView;
	}

	@Override
	protected void onPlayStop(Object object) {
		if(advancing)
		scheduleNextSentence();
	}
	
	@Override
	protected void scheduleNextSentence() {
		advancing = true;
			currentIndex ++;
			// With 5 sentences, moving from index 4 to 5 reports 5 of 5 to the listener and then
			// resets the index to 0.
			if(currentIndex < sentences.size()) {
				prepareSentence();
				if(listener != null) { 
					listener.onIndexChanged(currentIndex, sentences.size());
				}
			}
			else {
				if(listener != null) {
					listener.onIndexChanged(currentIndex, sentences.size());
				}
				currentIndex = 0;
			}
	}

	@Override
	protected void onPlayFailed(Object object) {
		if (!"pcm".equals(object + "")) {
			advancing = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					speechView.resetScroll();
					Toast toast = Toast.makeText(context, "播放音频失败", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			});
			advanceTask = new AdvanceTask();
			handler.postDelayed(advanceTask, 2000);
		}
	}
	
	@Override
	public void updateView(boolean force) {
		// The force flag is ignored and false is always passed on.
		super.updateView(false);
	}
	
	private AdvanceTask advanceTask;
	/**
	 * Only ever posted to the handler, so run executes on the handler's thread rather than
	 * starting a new thread.
	 */
	class AdvanceTask extends Thread {

		@Override
		public void run() {
			scheduleNextSentence();
		}
	}
	
}
