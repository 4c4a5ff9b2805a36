/*
 * Draws a download indicator: a light gray ring, an arc from the top for progress, and a centred
 * label picked from the state. State and progress change only through the show methods and
 * setProgress, and each of these redraws. setProgress also moves most states to running, where the
 * label becomes a percentage.
 */
package com.caldario.epaper.util.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度圆环: 一个圆环画出 0..1 的进度, 中间一个字标出状态
 * (下 = 未下载, 等 = 等待/解压, 暂 = 暂停, 停 = 已停止, 完 = 完成, 败 = 失败; 出错时圆环为红色)。
 */
public class ProgressCircle extends View
{
	/**
	 * Values 0 to 5 share the DownLoadInfo status numbers; STATE_STOPPED has no counterpart there.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_STOPPED = 6;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private float progress;
	private boolean isError;
	/**
	 * True by default, so an idle circle shows its mark until that is turned off.
	 */
	private boolean isArrow = true;
	private int state = STATE_IDLE;

	public ProgressCircle(Context context)
	{
		this(context, null);
	}

	public ProgressCircle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(0xFF19B200);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param progress 0..1
	 */
	public void setProgress(float progress)
	{
		// Clamped, so 1.4 is drawn as a full ring; a paused or stopped circle keeps its label
		// while the arc moves, and any other state becomes running.
		this.progress = Math.max(0f, Math.min(1f, progress));
		if (state != STATE_PAUSED && state != STATE_STOPPED)
		{
			state = STATE_RUNNING;
		}
		invalidate();
	}

	public float getProgress()
	{
		return progress;
	}

	public void setIsError(boolean isError)
	{
		this.isError = isError;
		invalidate();
	}

	public boolean isError()
	{
		return isError;
	}

	/**
	 * Whether the idle state shows its download mark.
	 */
	public void setIsArrow(boolean isArrow)
	{
		this.isArrow = isArrow;
		invalidate();
	}

	public int getState()
	{
		return state;
	}

	private void setState(int state)
	{
		this.state = state;
		invalidate();
	}

	public void showIdle()
	{
		progress = 0f;
		setState(STATE_IDLE);
	}

	public void showWaiting()
	{
		setState(STATE_WAITING);
	}

	public void showPaused()
	{
		setState(STATE_PAUSED);
	}

	public void showStopped()
	{
		setState(STATE_STOPPED);
	}

	public void showCompleted()
	{
		progress = 1f;
		setState(STATE_COMPLETED);
	}

	public void showFailed()
	{
		setState(STATE_FAILED);
	}

	private String label()
	{
		switch (state)
		{
			case STATE_IDLE:
				return isArrow ? "下" : "";
			case STATE_WAITING:
				return "等";
			case STATE_PAUSED:
				return "暂";
			case STATE_STOPPED:
				return "停";
			case STATE_COMPLETED:
				return "完";
			case STATE_FAILED:
				return "败";
			default:
				// Only STATE_RUNNING reaches here: progress 0.456 shows "46".
				return Math.round(progress * 100) + "";
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float size = Math.min(w, h);
		if (size <= 0)
		{
			return;
		}
		// The stroke scales with the view and is at least 2 px: a 48 px square gets 4 px, and the
		// oval is inset by the stroke to span 4..44, so the ring stays inside the view.
		float stroke = Math.max(2f, size / 12f);
		ringPaint.setStrokeWidth(stroke);
		arcPaint.setStrokeWidth(stroke);
		// Chosen on every draw, so the red ring clears once both isError and the failed state are
		// gone.
		ringPaint.setColor(isError || state == STATE_FAILED ? Color.RED : Color.LTGRAY);
		float left = (w - size) / 2f + stroke;
		float top = (h - size) / 2f + stroke;
		oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		canvas.drawOval(oval, ringPaint);
		if (progress > 0f)
		{
			canvas.drawArc(oval, -90f, 360f * progress, false, arcPaint);
		}
		textPaint.setTextSize(size / 3f);
		// Shifts the baseline by half the ascent plus descent, so the glyphs rather than the
		// baseline are centred vertically.
		float y = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(label(), w / 2f, y, textPaint);
	}
}
