/*
 * Links a question, by its version id, to the full score it carries; ResourceDetail keeps a list
 * of these for each part.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * The full score of one question.
 */
public class QuestionScore implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String questionVersionId;
	private float score;

	public QuestionScore()
	{
	}

	public String getQuestionVersionId()
	{
		return questionVersionId;
	}

	public void setQuestionVersionId(String questionVersionId)
	{
		this.questionVersionId = questionVersionId;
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
