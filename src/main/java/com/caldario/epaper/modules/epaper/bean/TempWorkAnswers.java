/*
 * Pairs a version id with a float score for one saved answer; both are set and read as given.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * A saved answer of an online work, with its score.
 */
public class TempWorkAnswers implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String versionId;
	private float score;

	public TempWorkAnswers()
	{
	}

	public String getVersionId()
	{
		return versionId;
	}

	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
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
