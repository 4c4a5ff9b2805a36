package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * The scoring state of a submitted listen-and-speak work; status 16 means scored.
 */
public class LswScoreResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int status;
	private float score;

	public LswScoreResult()
	{
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public float getScore()
	{
		return score;
	}

	public void setScore(float score)
	{
		this.score = score;
	}

}
