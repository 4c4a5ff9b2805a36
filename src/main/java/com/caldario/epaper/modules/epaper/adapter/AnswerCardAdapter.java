/*
 * Fills the answer card's grid with question numbers. Each cell is a TextView built in code, so no
 * layout file is used, and the owner moves the highlight with setCurrentPosition.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer card of a listen-and-speak exam: one cell per question number, the current question
 * highlighted in green.
 */
public class AnswerCardAdapter extends BaseAdapter
{
	private Context context;
	private List<String> numbers;
	/**
	 * -1 matches no position, so no cell is highlighted until setCurrentPosition is called.
	 */
	private int currentPosition = -1;

	public AnswerCardAdapter(Context context, List<String> numbers)
	{
		this.context = context;
		this.numbers = numbers == null ? new ArrayList<String>() : numbers;
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}

	/**
	 * Only stores the index; the grid repaints after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	@Override
	public int getCount()
	{
		return numbers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a recycled TextView is reused; any other view is replaced by a new cell.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// 40 dp converted to pixels, so a density of 2.0 gives 80 px rows, while the width fills
		// the column.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		cell.setGravity(Gravity.CENTER);
		cell.setText(numbers.get(position));
		boolean current = position == currentPosition;
		cell.setBackgroundColor(current ? 0xFF19B200 : 0xFFEEEEEE);
		cell.setTextColor(current ? Color.WHITE : 0xFF333333);
		return cell;
	}
}
