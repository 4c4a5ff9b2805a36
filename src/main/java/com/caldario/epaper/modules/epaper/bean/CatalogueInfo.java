/*
 * Describes one node of a book's catalogue tree: an id and a name, child nodes of the same type,
 * and for a downloadable chapter the package URL, size, hash and two int flags. The tree nests
 * through the children list alone, with no link back to the parent.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A catalogue entry (unit or chapter); leaves carry the chapter package.
 */
public class CatalogueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Recursive: each child is another CatalogueInfo, so the depth is bounded only by the data.
	 */
	private List<CatalogueInfo> children;
	private String downLoadUrl;
	/**
	 * The size is kept as text, so any arithmetic on it needs the caller to parse it first.
	 */
	private String fileSize;
	private String hash;
	/**
	 * isFree and isPublish are int flags, not booleans, and both default to 0 when absent.
	 */
	private int isFree;
	private int isPublish;

	public CatalogueInfo()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<CatalogueInfo> getChildren()
	{
		return children;
	}

	public void setChildren(List<CatalogueInfo> children)
	{
		this.children = children;
	}

	public String getDownLoadUrl()
	{
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl)
	{
		this.downLoadUrl = downLoadUrl;
	}

	public String getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(String fileSize)
	{
		this.fileSize = fileSize;
	}

	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	public int getIsFree()
	{
		return isFree;
	}

	public void setIsFree(int isFree)
	{
		this.isFree = isFree;
	}

	public int getIsPublish()
	{
		return isPublish;
	}

	public void setIsPublish(int isPublish)
	{
		this.isPublish = isPublish;
	}

}
