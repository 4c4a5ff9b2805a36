/*
 * Wraps a book's catalogue reply: the top-level CatalogueInfo list forming the chapter tree, a
 * nested Packages holding the book's name, a view count, a Video and a list of PackageInfo text
 * blocks, and three int settings. The class only stores what it is given, and nothing keeps the
 * tree and the package data consistent.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A book's catalogue reply: the chapter tree and the book's introduction.
 */
public class CatelogBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only the top level is held here; deeper levels hang off each entry's children.
	 */
	private List<CatalogueInfo> catalogues;
	private Packages packages;
	/**
	 * published, periods and isdesc are stored as sent and default to 0 when absent.
	 */
	private int published;
	private int periods;
	private int isdesc;

	public CatelogBean()
	{
	}

	public List<CatalogueInfo> getCatalogues()
	{
		return catalogues;
	}

	public void setCatalogues(List<CatalogueInfo> catalogues)
	{
		this.catalogues = catalogues;
	}

	public Packages getPackages()
	{
		return packages;
	}

	public void setPackages(Packages packages)
	{
		this.packages = packages;
	}

	public int getPublished()
	{
		return published;
	}

	public void setPublished(int published)
	{
		this.published = published;
	}

	public int getPeriods()
	{
		return periods;
	}

	public void setPeriods(int periods)
	{
		this.periods = periods;
	}

	public int getIsdesc()
	{
		return isdesc;
	}

	public void setIsdesc(int isdesc)
	{
		this.isdesc = isdesc;
	}

	/**
	 * Field names such as book_name and packageinfo keep their underscore and lowercase spelling;
	 * if replies are parsed by field name, as Gson does, renaming them stops them being filled.
	 */
	public static class Packages implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private Video video;
		private String book_name;
		/**
		 * The view count is kept as text, not as a number.
		 */
		private String watchs;
		private List<PackageInfo> packageinfo;

		public Video getVideo()
		{
			return video;
		}

		public void setVideo(Video video)
		{
			this.video = video;
		}

		public String getBook_name()
		{
			return book_name;
		}

		public void setBook_name(String book_name)
		{
			this.book_name = book_name;
		}

		public String getWatchs()
		{
			return watchs;
		}

		public void setWatchs(String watchs)
		{
			this.watchs = watchs;
		}

		public List<PackageInfo> getPackageinfo()
		{
			return packageinfo;
		}

		public void setPackageinfo(List<PackageInfo> packageinfo)
		{
			this.packageinfo = packageinfo;
		}
	}

}
