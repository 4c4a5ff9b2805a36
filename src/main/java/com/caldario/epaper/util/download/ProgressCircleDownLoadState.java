package com.caldario.epaper.util.download;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress circle under the names the homework list uses: init (not downloaded), running,
 * finish, error and cancel (paused).
 */
public class ProgressCircleDownLoadState extends ProgressCircle
{
	public ProgressCircleDownLoadState(Context context)
	{
		super(context);
	}

	public ProgressCircleDownLoadState(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void showInit()
	{
		setIsError(false);
		showIdle();
	}

	public void showRunning()
	{
		setIsError(false);
		setProgress(getProgress());
	}

	public void showFinish()
	{
		showCompleted();
	}

	public void showError()
	{
		showFailed();
	}

	public void showCancel()
	{
		showPaused();
	}
}
