/*
 * Models a whole listen-and-speak paper as a list of ResourceDetail parts, each with its
 * questions, settings and per-question scores, plus a paper-level total score and version id.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A listen-and-speak exam paper (the resource JSON of module 15).
 */
public class ListenspeakExam implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<ResourceDetail> items;
	/**
	 * The total is stored as given, not summed from the parts' QuestionScore entries, so it can
	 * differ from their sum.
	 */
	private float totalScore;
	private String versionId;

	public ListenspeakExam()
	{
	}

	public List<ResourceDetail> getItems()
	{
		return items;
	}

	public void setItems(List<ResourceDetail> items)
	{
		this.items = items;
	}

	public float getTotalScore()
	{
		return totalScore;
	}

	public void setTotalScore(float totalScore)
	{
		this.totalScore = totalScore;
	}

	public String getVersionId()
	{
		return versionId;
	}

	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}

}
