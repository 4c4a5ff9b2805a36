/*
 * Carries one book as the client handles it: ids, name, cover, price and grade fields, a nested
 * Server for the offer it belongs to, and an added flag. Identity rests on packageId alone: equals
 * and hashCode both use only that field, so two instances with different names, covers or flags
 * still count as one book in lists, sets and maps. A null packageId equals only another null
 * packageId and hashes to 0.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * A book (e-paper package) as the bookcase, the add list and the catalogue show it.
 */
public class EpaperInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String packageId;
	/**
	 * productId and isBookCase are public as well as having accessors, so code can write them
	 * directly without going through the setters.
	 */
	public String productId;
	private String productName;
	private String cover;
	private int isFree;
	private int required;
	private int grade;
	private String bookIntro;
	private String url;
	public int isBookCase;
	/**
	 * added takes no part in equals, so toggling it never changes how a book is found in a
	 * collection.
	 */
	private boolean added;
	private Server server;
	private int subjectId;
	private int packageType;
	private int period;
	private int size;
	private long length;

	public EpaperInfo()
	{
	}

	public String getPackageId()
	{
		return packageId;
	}

	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public String getCover()
	{
		return cover;
	}

	public void setCover(String cover)
	{
		this.cover = cover;
	}

	public int getIsFree()
	{
		return isFree;
	}

	public void setIsFree(int isFree)
	{
		this.isFree = isFree;
	}

	public int getRequired()
	{
		return required;
	}

	public void setRequired(int required)
	{
		this.required = required;
	}

	public int getGrade()
	{
		return grade;
	}

	public void setGrade(int grade)
	{
		this.grade = grade;
	}

	public String getBookIntro()
	{
		return bookIntro;
	}

	public void setBookIntro(String bookIntro)
	{
		this.bookIntro = bookIntro;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public int getIsBookCase()
	{
		return isBookCase;
	}

	public void setIsBookCase(int isBookCase)
	{
		this.isBookCase = isBookCase;
	}

	public boolean isAdded()
	{
		return added;
	}

	public void setAdded(boolean added)
	{
		this.added = added;
	}

	public Server getServer()
	{
		return server;
	}

	public void setServer(Server server)
	{
		this.server = server;
	}

	public int getSubjectId()
	{
		return subjectId;
	}

	public void setSubjectId(int subjectId)
	{
		this.subjectId = subjectId;
	}

	public int getPackageType()
	{
		return packageType;
	}

	public void setPackageType(int packageType)
	{
		this.packageType = packageType;
	}

	public int getPeriod()
	{
		return period;
	}

	public void setPeriod(int period)
	{
		this.period = period;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public long getLength()
	{
		return length;
	}

	public void setLength(long length)
	{
		this.length = length;
	}

	/**
	 * Two books are the same book when their package ids match; the shelf, the add list and the
	 * stored selection all look books up this way.
	 */
	@Override
	public boolean equals(Object o)
	{
		// A reference compared with itself returns true before any cast.
		if (this == o)
		{
			return true;
		}
		// instanceof also rejects null, so equals(null) is false; an instance of a subclass can
		// still compare equal to a plain EpaperInfo.
		if (!(o instanceof EpaperInfo))
		{
			return false;
		}
		String other = ((EpaperInfo) o).packageId;
		// Null-aware comparison: "a" against "a" gives true, null against null gives true, and
		// null against "a" gives false.
		return packageId == null ? other == null : packageId.equals(other);
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals because only packageId feeds the hash, with null mapped to 0;
		// changing packageId while the object sits in a HashSet or HashMap leaves it in the wrong
		// bucket.
		return packageId == null ? 0 : packageId.hashCode();
	}

	/**
	 * The service (套餐) a book is offered under.
	 */
	public static class Server implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Server has no equals, so two Server objects with the same id differ by identity.
		 */
		private int id;
		private String name;
		private int required;

		public int getId()
		{
			return id;
		}

		public void setId(int id)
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

		public int getRequired()
		{
			return required;
		}

		public void setRequired(int required)
		{
			this.required = required;
		}
	}

}
