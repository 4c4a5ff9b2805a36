/*
 * Holds one page of a paged reply as plain fields: the page number, page size, page count, total
 * count and the items, kept in one of two lists. Nothing links the counts to the list sizes, and
 * each setter only stores its value.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list; book lists come in product, other lists in pageList.
 */
public class BasePaging<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Counts are stored as sent; nothing here keeps page within pageCount or checks totalCount
	 * against the list length.
	 */
	private int page;
	private int pageSize;
	private int pageCount;
	private int totalCount;
	/**
	 * Both lists stay null until set, so a reader must null-check the list its reply kind fills.
	 */
	private List<T> pageList;
	private List<T> product;

	public BasePaging()
	{
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public List<T> getPageList()
	{
		return pageList;
	}

	public void setPageList(List<T> pageList)
	{
		this.pageList = pageList;
	}

	public List<T> getProduct()
	{
		return product;
	}

	public void setProduct(List<T> product)
	{
		this.product = product;
	}

}
