package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The page indicator of a rolling banner: one dot per page, the current page's dot in the focus
 * colour and the others in the normal colour.
 */
public class ColorPointHintView extends View
{
	private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public ColorPointHintView(Context context, int focusColor, int normalColor)
	{
		super(context);
		focusPaint.setColor(focusColor);
		normalPaint.setColor(normalColor);
	}

	/**
	 * @param count the number of pages
	 */
	public void initView(int count)
	{
		this.count = count;
		this.current = 0;
		invalidate();
	}

	public void setCurrent(int current)
	{
		this.current = current;
		invalidate();
	}

	public int getCount()
	{
		return count;
	}

	public int getCurrent()
	{
		return current;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (count <= 0)
		{
			return;
		}
		float radius = Math.max(2f, getHeight() / 6f);
		float gap = radius * 3;
		float start = (getWidth() - gap * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++)
		{
			canvas.drawCircle(start + i * gap, y, radius, i == current ? focusPaint : normalPaint);
		}
	}
}
