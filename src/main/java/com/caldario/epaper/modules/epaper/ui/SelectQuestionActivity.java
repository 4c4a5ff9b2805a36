/*
 * Lists questions from a Boolean state list and lets the user either jump to one or submit. The
 * list arrives in the launching intent and feeds the adapter. Tapping a question whose state is
 * false returns its position as INTENT_FLAG_ID. Submit returns RESULT_OK with no data, after a
 * confirmation dialog if any entry is not true. onResult swaps in a new state list and rebuilds
 * the adapter.
 */
package com.caldario.epaper.modules.epaper.ui;

import com.caldario.epaper.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.caldario.epaper.modules.epaper.adapter.SelectQuestionAdapter;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.util.List;

public class SelectQuestionActivity extends BaseActivity implements
		ListenSpeakUtil.ResultCallback {

	private ListView questionList;
	private SelectQuestionAdapter questionAdapter;
	private List<Boolean> questionStates;
	private Button submitButton;

	@Override
	protected int setView() {
		return R.layout.select_question;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void preCreate() {
		// Read in preCreate so that the list exists before init builds the adapter from it.
		questionStates = (List<Boolean>) getIntent().getSerializableExtra(
				"INTENT_FLAG_OBJ_LIST");
	}

	@Override
	protected void findViews() {
		questionList = (ListView) findViewById(R.id.select_ques_lv);
		submitButton = (Button) findViewById(R.id.submit_btn_look_result);
	}

	@Override
	protected void initEvent() {
		setBackText("关闭");
		setTitleText(R.string.please_select_question);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = 0;
				for (Boolean questionState : questionStates) {
					// Counts the entries that are not true. For example, [true, false, false]
					// gives 2, and that count fills the dialog message.
					if (questionState != true) {
						count++;
					}
				}
				if (count == 0) {
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					new AlertDialogBuilder(SelectQuestionActivity.this)
							.setMessage(getString(R.string.no_over_tip, count))
							.setNegativeButton(android.R.string.cancel, null)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirming gives the same result as submitting with
											// nothing left unfinished.
											setResult(Activity.RESULT_OK);
											dialog.dismiss();
											finish();
										}
									}).show();
				}
			}
		});
		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a question whose state is true does nothing. A false one ends this
				// screen and hands its position back to the caller.
				boolean isSelected = questionStates.get(position);
				if (!isSelected) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_FLAG_ID", position);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}
		});
	}

	@Override
	protected void init() {

		questionAdapter = new SelectQuestionAdapter(this, questionStates);
		questionList.setAdapter(questionAdapter);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResult(List<Boolean> retQuestionStates) {
		// Builds a new adapter over the new list rather than notifying the old one, which was
		// constructed with the previous list.
		this.questionStates = retQuestionStates;
		questionAdapter = new SelectQuestionAdapter(this, questionStates);
		questionList.setAdapter(questionAdapter);
	}
}
