/*
 * Models a question tree: each question has a trunk, options and a type, and may hold child
 * questions of the same type, so a composite question nests its sub-questions under children.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A question of an exam part, with its child questions.
 */
public class Questions implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Recursive, with no parent link, so walking the tree runs top-down only.
	 */
	private List<Questions> children;
	private OptionDetail trunk;
	/**
	 * sort is kept as a string, so ordering by it compares text unless a caller parses it; as
	 * text, "10" sorts before "2".
	 */
	private String sort;
	private List<OptionInfo> options;
	private int type;
	private String versionId;

	public Questions()
	{
	}

	public List<Questions> getChildren()
	{
		return children;
	}

	public void setChildren(List<Questions> children)
	{
		this.children = children;
	}

	public OptionDetail getTrunk()
	{
		return trunk;
	}

	public void setTrunk(OptionDetail trunk)
	{
		this.trunk = trunk;
	}

	public String getSort()
	{
		return sort;
	}

	public void setSort(String sort)
	{
		this.sort = sort;
	}

	public List<OptionInfo> getOptions()
	{
		return options;
	}

	public void setOptions(List<OptionInfo> options)
	{
		this.options = options;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getVersionId()
	{
		return versionId;
	}

	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}

}
