/*
 * A serializable holder for a book's introduction video, keeping a video identifier string and a
 * cover image URL exactly as set, with plain accessors and no checks.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * The introduction video of a book.
 */
public class Video implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String video_unique;
	private String cover_url;

	public Video()
	{
	}

	public String getVideo_unique()
	{
		return video_unique;
	}

	public void setVideo_unique(String video_unique)
	{
		this.video_unique = video_unique;
	}

	public String getCover_url()
	{
		return cover_url;
	}

	public void setCover_url(String cover_url)
	{
		this.cover_url = cover_url;
	}

}
