/*
 * Holds one chapter download task as it is written to and read from the download table, plus list
 * positions and a flag kept only in memory. Identity is the (bookId, chapterId) pair, matching the
 * table's primary key. Sets and lookups therefore treat two infos of the same chapter as one task,
 * whatever their status or progress.
 */
package com.caldario.epaper.util.download;

import java.io.Serializable;

/**
 * A chapter package download task (one row of the download table). status: 0 none, 1 waiting, 2 downloading, 3 done, 4 paused, 5 failed, 22 unzipping; size in MB; progress 0..100.
 */
public class DownLoadInfo implements Serializable
{
	/**
	 * Fixed version, so saved serialized copies stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String bookName;
	private String iconUrl;
	private String chapterId;
	private String chapterName;
	private String url;
	private String savePath;
	private String size;
	private int status;
	private int progress;
	private String hash;
	private int isFree;
	private int isKaoShi;
	private int isPublish;
	private int length;
	/**
	 * Saved as the qrKey column; queryByKey expects each address in it to be followed by a comma.
	 */
	private String key;
	/**
	 * Not a table column, so it is false again on every info read back from the database.
	 */
	private boolean isEqualsWork;
	/**
	 * Public positions that the table does not store; they start at 0 on every read.
	 */
	public int groupPosition;
	public int childPosition;

	public DownLoadInfo()
	{
	}

	public String getBookId()
	{
		return bookId;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public String getBookName()
	{
		return bookName;
	}

	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public String getChapterId()
	{
		return chapterId;
	}

	public void setChapterId(String chapterId)
	{
		this.chapterId = chapterId;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getSavePath()
	{
		return savePath;
	}

	public void setSavePath(String savePath)
	{
		this.savePath = savePath;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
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

	public int getIsKaoShi()
	{
		return isKaoShi;
	}

	public void setIsKaoShi(int isKaoShi)
	{
		this.isKaoShi = isKaoShi;
	}

	public int getIsPublish()
	{
		return isPublish;
	}

	public void setIsPublish(int isPublish)
	{
		this.isPublish = isPublish;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public boolean isEqualsWork()
	{
		return isEqualsWork;
	}

	public void setIsEqualsWork(boolean isEqualsWork)
	{
		this.isEqualsWork = isEqualsWork;
	}

	/**
	 * A task is one chapter of one book: two infos are equal when bookId and chapterId match.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof DownLoadInfo))
		{
			return false;
		}
		DownLoadInfo other = (DownLoadInfo) o;
		// Status, progress and every other field are ignored, so an updated copy still equals the
		// one already held in a list.
		return same(bookId, other.bookId) && same(chapterId, other.chapterId);
	}

	private static boolean same(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals, with 0 for null: both null gives 0, and a null
		// bookId with chapterId "c" gives "c".hashCode().
		return (bookId == null ? 0 : bookId.hashCode()) * 31 + (chapterId == null ? 0 : chapterId.hashCode());
	}

}
