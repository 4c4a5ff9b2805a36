/*
 * Pairs a text body with a list of Attachments; the same type serves as a question's trunk and as
 * each piece of an option's value.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A question stem or option body with its attachments.
 */
public class OptionDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String body;
	private List<Attachments> attachments;

	public OptionDetail()
	{
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public List<Attachments> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<Attachments> attachments)
	{
		this.attachments = attachments;
	}

}
