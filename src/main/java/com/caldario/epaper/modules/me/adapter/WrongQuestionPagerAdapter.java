/*
 * Splits the wrong questions into ViewPager pages of ten, each a grid of number cells backed by
 * its own WrongQuestionNumberAdapter over a subList. currentPosition is the index of the shown
 * question in the full list, and currentAdapter is the page adapter holding its highlight. A tap
 * on any page clears the old highlight, marks the new cell and asks MyWrongQuesActivity to show
 * that question.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.WrongQuestion;
import com.caldario.epaper.modules.me.ui.MyWrongQuesActivity;
import com.caldario.mobilelib.widget.NoScrollGridView;

import java.util.List;

public class WrongQuestionPagerAdapter extends PagerAdapter {

	private Context context;
	private List<WrongQuestion> questions;
	/**
	 * Starts at 0, so the first page opens with its first cell selected.
	 */
	private int currentPosition;
	private WrongQuestionNumberAdapter currentAdapter;

	public WrongQuestionPagerAdapter(Context context,
			List<WrongQuestion> questions) {
		this.questions = questions;
		this.context = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each call inflates the grid for the page at position, adds it to the pager, then
		// returns it.
			@SuppressWarnings("deprecation")
			NoScrollGridView gridView = (NoScrollGridView) View.inflate(
					context, R.layout.item_wrong_ques_gv, null);
			final int start = position * 10;
			int end = start + 10;
			// Example: page 2 of 23 questions gives start 20 and end 30, clipped to 23, so the
			// grid gets three items.
			List<WrongQuestion> temp = questions.subList(start,
					end > questions.size() ? questions.size() : end);
			final WrongQuestionNumberAdapter adapter = new WrongQuestionNumberAdapter(
					context, temp);
			// The page holding the current question starts with its cell selected.
			boolean holdsCurrent = currentPosition >= start && currentPosition < end;
			adapter.setSelectedPosition(holdsCurrent ? currentPosition - start : -1);
			if (holdsCurrent) {
				currentAdapter = adapter;
			}
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The grid reports its own cell index, so adding start gives the index in the
					// full list.
					int topPosition = position + start;
					if (currentPosition != topPosition) {
						if (currentAdapter != null) {
							currentAdapter.setSelectedPosition(-1);
							currentAdapter.notifyDataSetChanged();
						}
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						currentAdapter = adapter;
						// currentPosition only moves when the host is MyWrongQuesActivity; with
						// another host the highlight moves but the stored index stays.
						if (context instanceof MyWrongQuesActivity) {
							((MyWrongQuesActivity) context)
									.showQuestion(topPosition);
							currentPosition = topPosition;
						}
					}
				}
			});
			gridView.setAdapter(adapter);
			((ViewPager) container).addView(gridView);
		return gridView;
	}

	@Override
	public int getCount() {
		// Rounds up: 23 questions give 2 full pages plus 1 partial page, so 3.
		int count = 0;
		if (questions != null && !questions.isEmpty()) {
			int size = questions.size();
			count = size / 10;
			if (size % 10 != 0) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is the grid view itself, as returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
