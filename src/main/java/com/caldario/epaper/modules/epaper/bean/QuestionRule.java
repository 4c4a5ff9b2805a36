/*
 * Collects the timing and play-count limits that govern an exam part, each an int stored as given.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * Timing rules of an exam part, in seconds and play counts.
 */
public class QuestionRule implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Every field defaults to 0 when a value is absent, so a reader cannot tell a missing rule
	 * from an explicit zero.
	 */
	private int readyTime;
	private int lookTime;
	/**
	 * The root fields sit beside the plain ones: lookTime and rootLookTime, readyTime and
	 * rootReadyTime, audioViews and rootAudioViews. They are independent values, and nothing here
	 * derives one from the other.
	 */
	private int rootLookTime;
	private int rootReadyTime;
	private int audioViews;
	private int rootAudioViews;
	private int answerTime;
	/**
	 * ModuleSet has its own infoRetail; the two are separate copies.
	 */
	private int infoRetail;

	public QuestionRule()
	{
	}

	public int getReadyTime()
	{
		return readyTime;
	}

	public void setReadyTime(int readyTime)
	{
		this.readyTime = readyTime;
	}

	public int getLookTime()
	{
		return lookTime;
	}

	public void setLookTime(int lookTime)
	{
		this.lookTime = lookTime;
	}

	public int getRootLookTime()
	{
		return rootLookTime;
	}

	public void setRootLookTime(int rootLookTime)
	{
		this.rootLookTime = rootLookTime;
	}

	public int getRootReadyTime()
	{
		return rootReadyTime;
	}

	public void setRootReadyTime(int rootReadyTime)
	{
		this.rootReadyTime = rootReadyTime;
	}

	public int getAudioViews()
	{
		return audioViews;
	}

	public void setAudioViews(int audioViews)
	{
		this.audioViews = audioViews;
	}

	public int getRootAudioViews()
	{
		return rootAudioViews;
	}

	public void setRootAudioViews(int rootAudioViews)
	{
		this.rootAudioViews = rootAudioViews;
	}

	public int getAnswerTime()
	{
		return answerTime;
	}

	public void setAnswerTime(int answerTime)
	{
		this.answerTime = answerTime;
	}

	public int getInfoRetail()
	{
		return infoRetail;
	}

	public void setInfoRetail(int infoRetail)
	{
		this.infoRetail = infoRetail;
	}

}
