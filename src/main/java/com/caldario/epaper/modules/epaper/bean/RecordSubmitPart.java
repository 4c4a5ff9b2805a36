/*
 * Pairs a part id with the URL given for one uploaded recording; LswUploadResult lists these for
 * parts to upload again.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * The server's receipt for one uploaded recording.
 */
public class RecordSubmitPart implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String partId;
	private String url;

	public RecordSubmitPart()
	{
	}

	public String getPartId()
	{
		return partId;
	}

	public void setPartId(String partId)
	{
		this.partId = partId;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

}
