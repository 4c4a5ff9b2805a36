/*
 * Lists the shelf's books for deletion. getView binds a cover, a name and a delete button for each
 * book, and a tap runs deleteBook. deleteBook checks the network, asks AnswerManager to remove the
 * package from the bookcase, and only on success drops the book from its own copy of the list and
 * redraws. All rows share one deleting flag, so only one removal runs at a time.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.ImageLoadOptions;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除书籍: 书架上的书排成网格, 每本书一个删除按钮; 删除先告诉服务器 (DEL_EPAGE_USER_BOOKCASE),
 * 成功后才从列表里去掉。
 */
public class BookEditAdapter extends BaseAdapter
{
	private Activity activity;
	private List<EpaperInfo> books;
	/**
	 * Set before the request and cleared in every callback; while it is true, further delete taps
	 * are ignored.
	 */
	private boolean deleting = false;

	public BookEditAdapter(Activity activity, List<EpaperInfo> books)
	{
		this.activity = activity;
		// Copied, so removals change only this adapter's list, and getBooks then gives the owner
		// what is left.
		this.books = books == null ? new ArrayList<EpaperInfo>() : new ArrayList<EpaperInfo>(books);
	}

	/**
	 * The books still on the shelf.
	 */
	public List<EpaperInfo> getBooks()
	{
		return books;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_book_edit, parent, false);
		}
		final EpaperInfo book = books.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.iv_book_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_book_name);
		View delete = convertView.findViewById(R.id.btn_delete_book);
		name.setText(book.getProductName());
		ImageLoader.getInstance().displayImage(book.getCover(), new ImageViewAware(cover),
				ImageLoadOptions.getItemLoadIconOptions());
		// Set on every bind because a recycled row must point at the book it now shows, not the
		// one it was built for.
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteBook(book);
			}
		});
		return convertView;
	}

	private void deleteBook(final EpaperInfo book)
	{
		if (deleting)
		{
			return;
		}
		// An offline tap shows the connection message and leaves deleting false, so a later tap
		// can try again.
		if (!NetworkUtils.isOnline())
		{
			CWToast.makeText(activity, R.string.connect_disable, Toast.LENGTH_LONG, true)
					.setToastType(0).show();
			return;
		}
		deleting = true;
		// A book with no server sends service id 0.
		int serviceId = book.getServer() == null ? 0 : book.getServer().getId();
		AnswerManager.getInstance().removeBookFromBookcase(EApplication.loadState, book.getPackageId(), serviceId,
				new AuthErrorCallback(activity, EApplication.getInstance().getUserInfo().getUserId() + "")
				{
					@Override
					public void success(Object data)
					{
						deleting = false;
						// List.remove matches by equals, and this runs only in success, so the
						// cover leaves the grid only after the server agrees.
						books.remove(book);
						notifyDataSetChanged();
					}

					@Override
					public void failed(int errorCode, Object errorMsg)
					{
						super.failed(errorCode, errorMsg);
						deleting = false;
						CWToast.makeText(activity, String.valueOf(errorMsg), Toast.LENGTH_LONG, true).setToastType(0).show();
					}

					@Override
					public void failed(Object errorMsg)
					{
						deleting = false;
						CWToast.makeText(activity, R.string.connect_disable, Toast.LENGTH_LONG, true)
								.setToastType(0).show();
					}
				});
	}
}
