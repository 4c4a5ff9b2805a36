/*
 * A serializable generic record of one answered item, holding its versionId, integer score and
 * assess values, and a list of answers of any element type. Equality and hashing look only at
 * versionId, so two records for the same item collide in a HashSet or HashMap whatever their
 * scores or answers.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One answered item (word or sentence) of a speech work.
 */
public class WorkAnswers<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String versionId;
	private int score;
	private int assess;
	private List<T> answers;

	public WorkAnswers()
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

	public int getScore()
	{
		return score;
	}

	public void setScore(int score)
	{
		this.score = score;
	}

	public int getAssess()
	{
		return assess;
	}

	public void setAssess(int assess)
	{
		this.assess = assess;
	}

	public List<T> getAnswers()
	{
		return answers;
	}

	public void setAnswers(List<T> answers)
	{
		this.answers = answers;
	}

	/**
	 * Work answers are matched by versionId (the word or sentence id).
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// The raw instanceof check ignores the type argument, so records with different element
		// types but the same versionId are equal.
		if (!(o instanceof WorkAnswers))
		{
			return false;
		}
		String other = ((WorkAnswers<?>) o).versionId;
		// Two null versionIds count as equal; a null on only one side is unequal.
		return versionId == null ? other == null : versionId.equals(other);
	}

	@Override
	public int hashCode()
	{
		// A null versionId hashes to 0, which keeps this consistent with equals treating two nulls
		// as equal.
		return versionId == null ? 0 : versionId.hashCode();
	}

}
