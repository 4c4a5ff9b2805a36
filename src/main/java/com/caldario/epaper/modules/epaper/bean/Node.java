/*
 * Builds one row of a displayed catalogue tree. Links run both ways: children lists the nodes
 * below and parent points back up, while the int id and pId let rows be matched to a parent by
 * number. A row wraps a CatalogueInfo and a PackageInfo, or only a PackageInfo, depending on the
 * constructor used.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the catalogue tree (LayersView).
 */
public class Node implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private int pId;
	private CatalogueInfo catalogueInfo;
	private PackageInfo packageInfo;
	private List<Node> children;
	/**
	 * parent and children are plain references set separately; setting one does not set the other,
	 * so a builder must keep them in step.
	 */
	private Node parent;
	private boolean lastItem;
	private boolean suo;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getpId()
	{
		return pId;
	}

	public void setpId(int pId)
	{
		this.pId = pId;
	}

	public CatalogueInfo getCatalogueInfo()
	{
		return catalogueInfo;
	}

	public void setCatalogueInfo(CatalogueInfo catalogueInfo)
	{
		this.catalogueInfo = catalogueInfo;
	}

	public PackageInfo getPackageInfo()
	{
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo)
	{
		this.packageInfo = packageInfo;
	}

	public List<Node> getChildren()
	{
		return children;
	}

	public void setChildren(List<Node> children)
	{
		this.children = children;
	}

	public Node getParent()
	{
		return parent;
	}

	public void setParent(Node parent)
	{
		this.parent = parent;
	}

	public boolean isLastItem()
	{
		return lastItem;
	}

	public void setLastItem(boolean lastItem)
	{
		this.lastItem = lastItem;
	}

	public boolean isSuo()
	{
		return suo;
	}

	public void setSuo(boolean suo)
	{
		this.suo = suo;
	}

	/**
	 * Catalogue row: sets the id, the parent id and both payloads, while children, parent and the
	 * flags stay at their defaults until set.
	 */
	public Node(int id, int pId, CatalogueInfo catalogueInfo, PackageInfo packageInfo)
	{
		this.id = id;
		this.pId = pId;
		this.catalogueInfo = catalogueInfo;
		this.packageInfo = packageInfo;
	}

	/**
	 * Package row: pId stays 0 and catalogueInfo stays null, so only the package, the id and
	 * lastItem are given.
	 */
	public Node(int id, PackageInfo packageInfo, boolean lastItem)
	{
		this.id = id;
		this.packageInfo = packageInfo;
		this.lastItem = lastItem;
	}

}
