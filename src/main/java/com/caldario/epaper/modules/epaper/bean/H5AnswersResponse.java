/*
 * Holds two values reported back when answers are handed in, remainNum and answers, both as text
 * and both public, so they can be read or written directly as well as through the accessors.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * What the exam page reports when answers are handed in.
 */
public class H5AnswersResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String remainNum;
	public String answers;

	public H5AnswersResponse()
	{
	}

	public String getRemainNum()
	{
		return remainNum;
	}

	public void setRemainNum(String remainNum)
	{
		this.remainNum = remainNum;
	}

	public String getAnswers()
	{
		return answers;
	}

	public void setAnswers(String answers)
	{
		this.answers = answers;
	}

}
