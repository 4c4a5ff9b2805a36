/*
 * Supplies cover images for a Gallery shelf. Each cell is an ImageView built in code at the width
 * and height given to the constructor, and its cover is loaded by Universal Image Loader. The
 * owner changes the list through setBooks, clearBooks and addBook, and each of these redraws the
 * gallery.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架 Gallery 的封面适配器: 每本书一张封面, 大小由书架按屏幕算好传入。
 */
public class BookcaseAdapter extends BaseAdapter
{
	private Context context;
	private List<EpaperInfo> books;
	private int iconWidth;
	private int iconHeight;
	private int marginTop;
	private int gap;

	public BookcaseAdapter(Context context, List<EpaperInfo> books, int iconWidth, int iconHeight, int marginTop, int gap)
	{
		this.context = context;
		// The constructor keeps the caller's list itself, so clearBooks and addBook change that
		// list too until setBooks swaps in a copy.
		this.books = books == null ? new ArrayList<EpaperInfo>() : books;
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		this.marginTop = marginTop;
		this.gap = gap;
	}

	public List<EpaperInfo> getBooks()
	{
		return books;
	}

	/**
	 * The shelf keeps its own ArrayList, so moving a book to the front works on any list given.
	 */
	public void setBooks(List<EpaperInfo> books)
	{
		this.books = books == null ? new ArrayList<EpaperInfo>() : new ArrayList<EpaperInfo>(books);
		notifyDataSetChanged();
	}

	public void clearBooks()
	{
		books.clear();
		notifyDataSetChanged();
	}

	public void addBook(EpaperInfo book)
	{
		books.add(book);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return books.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing, unlike getView, which indexes
		// directly.
		return position >= 0 && position < books.size() ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView cover;
		// Size, scale type and background are set only when a cell is built, so a recycled cell
		// keeps them and only its cover and description change.
		if (convertView instanceof ImageView)
		{
			cover = (ImageView) convertView;
		}
		else
		{
			cover = new ImageView(context);
			cover.setScaleType(ImageView.ScaleType.FIT_XY);
			cover.setLayoutParams(new Gallery.LayoutParams(iconWidth, iconHeight));
			cover.setPadding(0, 0, 0, 0);
			cover.setBackgroundColor(0xFFDDDDDD);
		}
		EpaperInfo book = books.get(position);
		// The book name becomes the cell's content description for accessibility services.
		cover.setContentDescription(book.getProductName());
		try
		{
			ImageLoader.getInstance().displayImage(book.getCover(), new ImageViewAware(cover),
					ImageLoadOptions.getItemLoadIconOptions());
		}
		catch (OutOfMemoryError error)
		{
		}
		return cover;
	}
}
