/*
 * A dialog lists questions from a list of answered flags. Tapping an unanswered row reports its
 * index as a non-submit selection and closes the dialog. The submit button reports index 0 as a
 * submit and closes the dialog. The listener is optional and is set after construction.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.SelectQuestionAdapter;

import java.util.List;

/**
 * 选择题目对话框
 */
public class QuestionSelectDialog extends Dialog {

	private List<Boolean> answers;
	private ListView questionList;
	private Button submitButton;
	private OnQuestionSelectedListener listener;
	private SelectQuestionAdapter questionAdapter;

	public interface OnQuestionSelectedListener {
		public void onQuestionSelected(int index, boolean isSubmit);
	}

	public QuestionSelectDialog(Context context, List<Boolean> answers) {
		super(context, R.style.ActionSheetDialogStyle);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_lsw_select_question);

		this.answers = answers;
		questionList = (ListView) findViewById(R.id.select_ques_lv);
		submitButton = (Button) findViewById(R.id.submit_btn_look_result);

		// The context must be an Activity because of this cast.
		questionAdapter = new SelectQuestionAdapter((Activity) context, this.answers);
		questionList.setAdapter(questionAdapter);

		bindListeners();
	}

	private void bindListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int undoCount = 0;
				for (Boolean b : answers) {
					if (!b) {
						undoCount++;
					}
				}
				if (listener != null) {
					listener.onQuestionSelected(0, true);
				}
				dismiss();
			}
		});

		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows already answered (true) are ignored. With no listener set, the dialog stays
				// open.
				if (!answers.get(position) && listener != null) {
					listener.onQuestionSelected(position, false);
					dismiss();
				}
			}
		});
	}

	public void setOnQuestionSelectedListener(OnQuestionSelectedListener listener) {
		this.listener = listener;
	}

}
