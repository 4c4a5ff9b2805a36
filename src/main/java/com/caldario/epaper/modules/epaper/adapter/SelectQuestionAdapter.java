/*
 * Lists numbered big questions, one row per entry in the selections list. A true flag greys the
 * title and removes both the arrow and the pressed-state background, and a false flag restores
 * them.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldario.epaper.R;

import java.util.List;

public class SelectQuestionAdapter extends BaseAdapter
{
	/**
	 * True marks a question as selected; a null list is treated as empty by getCount.
	 */
	private List<Boolean> selections = null;
	private Activity activity = null;

	public SelectQuestionAdapter(Activity activity, List<Boolean> selections)
	{
		this.activity = activity;
		this.selections = selections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SelectQuestionHolder holder = null;
		if (convertView == null)
		{
			holder = new SelectQuestionHolder();
			convertView = View.inflate(activity, R.layout.item_select_question, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_question_title);
			holder.arrowView = convertView.findViewById(R.id.item_arrow);
			convertView.setTag(holder);
		} else
		{
			holder = (SelectQuestionHolder) convertView.getTag();
		}

		boolean selected = selections.get(position);
		// Titles are one-based: position 0 shows question 1.
		holder.titleView.setText(activity.getString(R.string.big_question_title, "" + (position + 1)));
		holder.titleView.setTextColor(activity.getResources().getColor(selected ? R.color.select_question_gray : R.color.default_text_color));
		holder.arrowView.setVisibility(selected ? View.GONE : View.VISIBLE);
		// Resource id 0 removes the background, so selected rows give no press feedback.
		convertView.setBackgroundResource(!selected ? R.drawable.list_item_bg_selector : 0);

		return convertView;
	}

	@Override
	public int getCount()
	{
		return null != selections ? selections.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the flag; callers read selections directly.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private static class SelectQuestionHolder
	{
		TextView titleView;
		View arrowView;
	}
}
