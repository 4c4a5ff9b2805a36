package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * One audio file of a hearing exercise item.
 */
public class TestWordDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String fileUrl;

	public TestWordDetail()
	{
	}

	public String getFileUrl()
	{
		return fileUrl;
	}

	public void setFileUrl(String fileUrl)
	{
		this.fileUrl = fileUrl;
	}

}
