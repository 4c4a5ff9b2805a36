/*
 * Screen for practising the stress of sentences, opened to return a result; it reads the sentence
 * list, type, sentence index, position and module from the intent. It hides whole-text playback,
 * ignores stress-text, sentence and play clicks, and puts the presenter in redo mode with stress
 * display. When the presenter index reaches the end of the sentences, onProgress returns the
 * answers with result code 1000 and closes the screen.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.evaluate.bean.SentenceAnswerBean;

import java.util.ArrayList;

public class StressActivity extends SentenceRepeatActivity {

	 ArrayList<SentenceAnswerBean> answers;

	int type;

	int sentIndex;

	private SentenceAnswerBean lastAnswer;

	@Override
	protected void preCreate() {
		Intent intent = this.getIntent();
		sentences = (ArrayList) intent
				.getSerializableExtra("INTENT_FLAG_SENTENCES_LIST");
		type = intent.getIntExtra("INTENT_FLAG_TYPE", 1);
		sentIndex = intent.getIntExtra("INTENT_FLAG_SENT_INDEX", 0);
		position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
		module = (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
		// The resource name is looked up at the intent position only when a module was passed.
		if (module != null) {
			resourceName = ((ModuleContent) module.getResourceList().get(position))
					.getResourceName();
		}
	}
	@Override
	protected void findViews() {
		super.findViews();
		topView.setVisibility(View.VISIBLE);
		
	}

	 @Override
	 protected void confirmBack(){
		 finish();
		 
	 }

	@Override
	protected void loadData() {
				initSpeechEngine();
				playAllText.setVisibility(View.GONE);
				presenter.setRedoMode(true);
				speechView.setStress(true);
				// For types other than 21, the presenter first receives whatever the answers field
				// holds at this point; the field is only read from the intent further down.
				if (type != 21) {
					presenter.setAnswers(answers);
				}
				
				onAnswersLoaded(null);

				// The answers come from the INTENT_FLAG_SENT_AN extra; the last entry is kept as
				// lastAnswer so that onProgress can copy its count time and read times back.
				answers = (ArrayList<SentenceAnswerBean>) getIntent()
						.getSerializableExtra("INTENT_FLAG_SENT_AN");
				if (answers.size() > 0) {
					lastAnswer = answers.get(answers.size() - 1);
				}

				presenter.setAnswers(answers);
				// Starting at index 0 means advanceSentence shows the timeout unless the sentence
				// list is empty.
				presenter.setCurrentIndex(0);
				advanceSentence();
			}
	


	@Override
	protected void onAnswersLoaded(String json) {
		updateProgress(0, 1);
		evaluateSentence(json);
	}

	@Override
	protected void onDestroy() {
		// The presenter is cleared before the parent's teardown runs.
		presenter = null;
		super.onDestroy();
	}
	
	@Override
	protected void advanceSentence(){
        // An index at or past the list size ends the screen through onProgress; otherwise
        // showTimeOut runs.
        if (presenter.getCurrentIndex() >= sentences.size()) {
            onProgress(0, 0);
        } else {
            showTimeOut();
        }
	}
	

	@Override
	protected boolean shouldSaveOnDestroy() {
		// Both checks invert the parent's answer, so this screen saves on destroy and confirms
		// back exactly when the parent would not.
		return !super.shouldSaveOnDestroy();
	}

	@Override
	protected boolean shouldConfirmBack() {
		return !super.shouldConfirmBack();
	}

	@Override
	public void onProgress(int errorCode, int msg) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_FLAG_SENT_INDEX", sentIndex);

		// Copies lastAnswer's count time and read times onto the last list entry before the list
		// is returned with the sentence index.
		if (answers.size() > 0 && lastAnswer != null) {
			answers.get(answers.size() - 1).setCountTime(
					lastAnswer.getCountTime());
			answers.get(answers.size() - 1).setReadTimes(
					lastAnswer.getReadTimes());
		}
		intent.putExtra("INTENT_FLAG_SENT_AN", answers);
		setResult(1000, intent);
		finish();
	}

	@Override
	public void onStressTextClick(View v, RelativeLayout layout) {
		return;
	}

	@Override
	public void onSentenceClick(View v, RelativeLayout layout) {
		return;
	}

	
	@Override
	public void onPlayClick(View v, RelativeLayout layout) {
		return;
	}

	
}
