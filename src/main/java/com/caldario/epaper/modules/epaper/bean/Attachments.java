package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * A file attached to a stem or option: 1 image, 2 video, 3 audio.
 */
public class Attachments implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String url;
	private int fileType;

	public Attachments()
	{
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getFileType()
	{
		return fileType;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

}
