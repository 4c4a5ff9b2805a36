/*
 * Describes one choice of a question: its id, an int answer flag and a list of OptionDetail pieces
 * making up its content.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An answer option; isAnswer 1 marks the right one.
 */
public class OptionInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int isAnswer;
	private String id;
	/**
	 * A list, so one option can combine several bodies, each with its own attachments.
	 */
	private List<OptionDetail> value;

	public OptionInfo()
	{
	}

	public int getIsAnswer()
	{
		return isAnswer;
	}

	public void setIsAnswer(int isAnswer)
	{
		this.isAnswer = isAnswer;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public List<OptionDetail> getValue()
	{
		return value;
	}

	public void setValue(List<OptionDetail> value)
	{
		this.value = value;
	}

}
