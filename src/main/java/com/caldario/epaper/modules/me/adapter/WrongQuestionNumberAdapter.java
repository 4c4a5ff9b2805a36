/*
 * Fills a grid of question-number cells for one page of wrong questions and highlights at most one
 * cell.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.WrongQuestion;
import com.caldario.mobilelib.utils.ViewHolderUtils;

import java.util.List;

public class WrongQuestionNumberAdapter extends BaseAdapter {

	private Context context;
	private List<WrongQuestion> questions;
	/**
	 * Index within this adapter's own list, not the full question list; -1 selects none. After
	 * changing it, notifyDataSetChanged is needed to repaint.
	 */
	private int selectedPosition = -1;

	public WrongQuestionNumberAdapter(Context context,
			List<WrongQuestion> questions) {
		this.context = context;
		this.questions = questions;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions != null && !questions.isEmpty() ? questions
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_wrong_question, null);
		}
		TextView numTV = ViewHolderUtils.get(convertView, R.id.item_ques_no_tv);
		WrongQuestion item = (WrongQuestion) getItem(position);
		// A missing item leaves the cell blank; setSelected runs on every bind so a recycled cell
		// drops an old highlight.
		numTV.setText(item == null ? "" : item.getShowId());
		numTV.setSelected(selectedPosition == position);
		return convertView;
	}

}
