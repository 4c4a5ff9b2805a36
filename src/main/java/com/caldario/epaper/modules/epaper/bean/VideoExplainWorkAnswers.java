/*
 * A serializable record of one saved answer, pairing a versionId string with an integer mastery
 * status.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * A saved answer of a video explanation work: 0/1/2 mastery.
 */
public class VideoExplainWorkAnswers implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String versionId;
	/**
	 * Stored as given: the setter does not enforce the 0/1/2 range, and an unset value reads as 0.
	 */
	private int masteredStatus;

	public VideoExplainWorkAnswers()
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

	public int getMasteredStatus()
	{
		return masteredStatus;
	}

	public void setMasteredStatus(int masteredStatus)
	{
		this.masteredStatus = masteredStatus;
	}

}
