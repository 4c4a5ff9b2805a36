/*
 * Holds one titled text block with an int id and type. It is built either empty, to be filled
 * field by field, or with all four values through the full constructor.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * A titled text block of a book's introduction.
 */
public class PackageInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * type is stored as given, and nothing here limits its range.
	 */
	private int type;
	private String title;
	private String content;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public PackageInfo()
	{
	}

	/**
	 * Sets every field at once, in the order id, type, title, content.
	 */
	public PackageInfo(int id, int type, String title, String content)
	{
		this.id = id;
		this.type = type;
		this.title = title;
		this.content = content;
	}

}
