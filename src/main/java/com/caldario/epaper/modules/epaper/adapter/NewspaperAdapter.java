/*
 * Lists textbooks for a list or grid. getView binds a Holder of row views to one EpaperInfo,
 * filling in the name, service name, grade label and the free and exam badges, and loading the
 * cover through Universal Image Loader. The add button appears only in TYPE_ADD mode, and a tap on
 * it passes the book to the ItemClickListener. Loaded pages are appended with addBooks, and
 * clearBooks empties the list for a fresh query.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 课本列表: 封面、书名、所属服务、年级、免费/考试标记。type 2 (书柜) 每行有"添加"按钮, 已在书架的显示"已添加";
 * type 0 (服务详情) 只列出课本。
 */
public class NewspaperAdapter extends BaseAdapter
{
	public interface ItemClickListener
	{
		void onBookClick(View v, EpaperInfo book);
	}

	/**
	 * This is the only type value the adapter checks; every other value hides the add button.
	 */
	public static final int TYPE_ADD = 2;

	private Activity activity;
	private int type;
	private List<EpaperInfo> books;
	private boolean grid;
	private ItemClickListener itemClickListener;

	public NewspaperAdapter(Activity activity, int type, List<EpaperInfo> books, boolean grid)
	{
		this.activity = activity;
		this.type = type;
		// The caller's list is kept rather than copied, so clearBooks and addBooks change the
		// caller's list as well.
		this.books = books == null ? new ArrayList<EpaperInfo>() : books;
		this.grid = grid;
	}

	public void setItemClickListener(ItemClickListener itemClickListener)
	{
		this.itemClickListener = itemClickListener;
	}

	public List<EpaperInfo> getBooks()
	{
		return books;
	}

	public void clearBooks()
	{
		books.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null page still triggers a redraw.
	 */
	public void addBooks(List<EpaperInfo> list)
	{
		if (list != null)
		{
			books.addAll(list);
		}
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
		return books.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private static class Holder
	{
		ImageView cover;
		ImageView free;
		ImageView exam;
		TextView name;
		TextView service;
		TextView grade;
		TextView add;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		// New rows cache their child views in a Holder stored as the view's tag, so recycled rows
		// reuse it instead of searching the layout again.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_newspaper, parent, false);
			holder = new Holder();
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_book_icon);
			holder.free = (ImageView) convertView.findViewById(R.id.img_item_free);
			holder.exam = (ImageView) convertView.findViewById(R.id.iv_exam);
			holder.name = (TextView) convertView.findViewById(R.id.tv_book_name);
			holder.service = (TextView) convertView.findViewById(R.id.tv_service_name);
			holder.grade = (TextView) convertView.findViewById(R.id.tv_book_grade);
			holder.add = (TextView) convertView.findViewById(R.id.tv_add_book);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		final EpaperInfo book = books.get(position);
		holder.name.setText(book.getProductName());
		holder.service.setText(book.getServer() == null || book.getServer().getName() == null ? "" : book.getServer().getName());
		// Grade names come from a shared lookup keyed by the book's grade, and an unknown grade
		// shows an empty label.
		String gradeName = EpaperConstants.gradeNames.get(book.getGrade());
		holder.grade.setText(gradeName == null ? "" : gradeName);
		// Each badge shows only when its flag is exactly 1.
		holder.free.setVisibility(book.getIsFree() == 1 ? View.VISIBLE : View.GONE);
		holder.exam.setVisibility(book.getRequired() == 1 ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(book.getCover(), new ImageViewAware(holder.cover),
				ImageLoadOptions.getItemLoadIconOptions());
		if (type == TYPE_ADD)
		{
			holder.add.setVisibility(View.VISIBLE);
			// Shelf membership is read at bind time, so a row changes to 已添加 only once the book's
			// isBookCase is 1 and the row is bound again.
			final boolean added = book.isBookCase == 1;
			holder.add.setText(added ? "已添加" : "添加");
			holder.add.setEnabled(!added);
			holder.add.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checked again alongside setEnabled(false), so a shelved book never reaches
					// the listener.
					if (!added && itemClickListener != null)
					{
						itemClickListener.onBookClick(v, book);
					}
				}
			});
		}
		else
		{
			holder.add.setVisibility(View.GONE);
		}
		return convertView;
	}
}
