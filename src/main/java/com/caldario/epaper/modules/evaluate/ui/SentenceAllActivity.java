/*
 * Article follow-read screen built on SentenceRepeatActivity. It takes the sentence list, module
 * and position from the intent, uses the resource name as the title, and highlights sentences in
 * speechView rather than playing them. Each advanceSentence appends a blank filler layout, which
 * pauseRecording removes again, and passing the last sentence pauses without saving. Its
 * back-confirmation and save-on-destroy answers are the inverse of the parent's.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;

import java.util.ArrayList;

/**
 * 功能：文章跟读
 * 
 */

public class SentenceAllActivity extends SentenceRepeatActivity {

	@Override
	protected void preCreate() {
		// Replaces the base preCreate entirely, so only these three fields are filled from the
		// intent.
		Intent intent = getIntent();
		if (intent != null) {
			sentences = (ArrayList) intent
					.getSerializableExtra("INTENT_FLAG_SENTENCES_LIST");
			module = (Module) intent
					.getSerializableExtra("INTENT_FLAG_OBJ");
			position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
		}
	};

	@Override
	protected void init() {
		setTitleText(module.getResourceList().get(position).getResourceName());
	};

	@Override
	protected void findViews() {
		super.findViews();
		setBackImg(R.drawable.searbook_shut_down);
		topView.setVisibility(View.VISIBLE);
		playAllText.setVisibility(View.GONE);
	}

	@Override
	protected void loadData() {
		initSpeechEngine();
		// Passes null instead of loading stored answers, then schedules the first advance 400 ms
		// later.
		onAnswersLoaded(null);
		playIcon.setImageResource(R.drawable.type_time_out);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				advanceSentence();
			}
		}, 400);
	}

	@Override
	protected void initSpeechEngine() {
		presenter = new SentenceSpeechPlayer(speechView);
		presenter.setListener(this);
	}
	
	@Override
	protected void advanceSentence() {
		try {
			LinearLayout layout = new LinearLayout(this);
			// Filler height is the view height minus the last child's height: an 800 px view with
			// a 120 px last child gets a 680 px filler. With no children, getChildAt(-1) returns
			// null and the catch skips the whole step.
			int height = speechView.getContainer().getChildAt(speechView.getContainer().getChildCount()-1).getHeight();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (speechView.getHeight() - height));
			speechView.getContainer().addView(layout, layoutParams);
			// Progress is reset only before the first sentence; later steps report it through
			// onIndexChanged.
			if (presenter.getCurrentIndex() == 0) {
				// 设置进度
				updateProgress(0,sentences.size());
			}
			showTimeOut();
		} catch (NullPointerException e) {
		}

	};
	
	@Override
	protected void pauseRecording(boolean isSave) {
		// Removes the last child, the filler added in advanceSentence, before the parent logic
		// runs. Once stopped the filler is already gone.
		if (!presenter.isStopped()) {
			speechView.getContainer().removeViewAt(speechView.getContainer().getChildCount()-1);
			speechView.removeLastMeasured();
		}
		super.pauseRecording(isSave);
	}

	@Override
	protected void updateCompletion() {
	}
	
	@Override
	protected void playSentence(final int index, boolean rush, boolean singleWordMode, boolean enableOralEvaluation, boolean playSequentially) {
		// Only the index and rush flag are used; the audio and evaluation flags are ignored.
		speechView.highlightSentence(index, rush);
	};
	
	@Override
	public void onIndexChanged(int index, int size) {
		// The scroll offset moves before the parent handles the new index. An index equal to or
		// past size means the last sentence is done, so recording pauses without saving.
		speechView.advanceScrollOffset();
		super.onIndexChanged(index, size);
		if (index >= size) {
			pauseRecording(false);
		}
	}
	
	@Override
	protected void setPresenterPaused(boolean flag) {
		// The flag is ignored; the view is always updated with false.
		presenter.updateView(false);
	}
	
	@Override
	protected boolean shouldConfirmBack() {
		// Inverts the parent's decision about confirming before leaving.
		return !super.shouldConfirmBack();
	}
	 
	 @Override
	protected boolean shouldSaveOnDestroy() {
		// Inverts the parent's decision about saving when destroyed.
		return !super.shouldSaveOnDestroy();
	}

}
