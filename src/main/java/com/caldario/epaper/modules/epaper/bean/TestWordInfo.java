/*
 * Holds a list of TestWordDetail entries, each naming one audio file URL; the list stays null
 * until set.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A hearing exercise item with its audio files.
 */
public class TestWordInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<TestWordDetail> attachments;

	public TestWordInfo()
	{
	}

	public List<TestWordDetail> getAttachments()
	{
		return attachments;
	}

	public void setAttachments(List<TestWordDetail> attachments)
	{
		this.attachments = attachments;
	}

}
