/*
 * A serializable description of one offline package, holding a numeric repo id, a name, a digest
 * string and a download URL, each stored as given through plain accessors.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * An offline web package (repo) offered by the theme list.
 */
public class ZipPackageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Reads as 0 until set, the int default.
	 */
	private int repoId;
	private String repoName;
	private String digest;
	private String url;

	public ZipPackageInfo()
	{
	}

	public int getRepoId()
	{
		return repoId;
	}

	public void setRepoId(int repoId)
	{
		this.repoId = repoId;
	}

	public String getRepoName()
	{
		return repoName;
	}

	public void setRepoName(String repoName)
	{
		this.repoName = repoName;
	}

	public String getDigest()
	{
		return digest;
	}

	public void setDigest(String digest)
	{
		this.digest = digest;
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
