/*
 * Shows a two-level catalogue in an expandable list: groups are the top entries and children come
 * from each entry's getChildren list. Rows are built by bindRow, which, unless displayOnly is set,
 * looks up a DownLoadInfo by chapter id and turns its status and progress into a label and a
 * ProgressCircle. The owner hands in data through setCatalogues and setDownLoadInfos, which copy
 * the lists but do not redraw, so notifyDataSetChanged must follow. A child tap goes to
 * loadListener if the child has children of its own, and to clickListener otherwise.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.ProgressCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧目录页的单元/章节列表: 单元为组, 章节为子项; 章节显示下载状态。
 */
public class CatalogAdapter extends BaseExpandableListAdapter
{
	public interface OnChapterLoadListener
	{
		void onChapterLoad(CatalogueInfo catalogue);
	}

	public interface OnChapterClickListener
	{
		void onChapterClick(CatalogueInfo catalogue);
	}

	private Context context;
	/**
	 * Both lists start empty, and the setters replace null with an empty list, so the row code
	 * never meets a null list.
	 */
	private List<CatalogueInfo> catalogues = new ArrayList<CatalogueInfo>();
	private List<DownLoadInfo> downLoadInfos = new ArrayList<DownLoadInfo>();
	/** Add-list and browse modes show the catalogue only, without download states. */
	private boolean displayOnly;
	private int level;
	private OnChapterLoadListener loadListener;
	private OnChapterClickListener clickListener;

	public CatalogAdapter(Context context, List<CatalogueInfo> catalogues, boolean displayOnly, int level,
			OnChapterLoadListener loadListener, OnChapterClickListener clickListener)
	{
		this.context = context;
		setCatalogues(catalogues);
		this.displayOnly = displayOnly;
		this.level = level;
		this.loadListener = loadListener;
		this.clickListener = clickListener;
	}

	/**
	 * Clears both lists in place without notifying, so the caller must redraw.
	 */
	public void clearData()
	{
		catalogues.clear();
		downLoadInfos.clear();
	}

	public void setCatalogues(List<CatalogueInfo> list)
	{
		catalogues = list == null ? new ArrayList<CatalogueInfo>() : new ArrayList<CatalogueInfo>(list);
	}

	public void setDownLoadInfos(List<DownLoadInfo> list)
	{
		downLoadInfos = list == null ? new ArrayList<DownLoadInfo>() : new ArrayList<DownLoadInfo>(list);
	}

	/**
	 * A null child list is treated as empty, so a group without children reports 0 children and
	 * cannot expand.
	 */
	private List<CatalogueInfo> children(int groupPosition)
	{
		List<CatalogueInfo> children = catalogues.get(groupPosition).getChildren();
		return children == null ? new ArrayList<CatalogueInfo>() : children;
	}

	/**
	 * Linear search where the first info whose chapter id equals the catalogue id wins; infos
	 * without a chapter id are skipped.
	 */
	private DownLoadInfo findInfo(CatalogueInfo catalogue)
	{
		for (DownLoadInfo info : downLoadInfos)
		{
			if (info.getChapterId() != null && info.getChapterId().equals(catalogue.getId()))
			{
				return info;
			}
		}
		return null;
	}

	@Override
	public int getGroupCount()
	{
		return catalogues.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return children(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return catalogues.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		CatalogueInfo catalogue = catalogues.get(groupPosition);
		// A group with no children is treated as a chapter and shows its download state, while a
		// group with children shows only its name.
		return bindRow(catalogue, convertView, parent, children(groupPosition).isEmpty(), false);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		final CatalogueInfo catalogue = children(groupPosition).get(childPosition);
		View view = bindRow(catalogue, convertView, parent, true, true);
		// Set on every bind because a recycled child row must act on the chapter it now shows.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (catalogue.getChildren() != null && !catalogue.getChildren().isEmpty())
				{
					if (loadListener != null)
					{
						loadListener.onChapterLoad(catalogue);
					}
				}
				else if (clickListener != null)
				{
					clickListener.onChapterClick(catalogue);
				}
			}
		});
		return view;
	}

	private View bindRow(CatalogueInfo catalogue, View convertView, ViewGroup parent, boolean isChapter,
			boolean isChild)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_catalog, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_catalog_name);
		TextView state = (TextView) convertView.findViewById(R.id.tv_catalog_state);
		ProgressCircle progress = (ProgressCircle) convertView.findViewById(R.id.pc_catalog_progress);
		name.setText(catalogue.getName());
		// Children are indented 40 px and top rows 10 px; these are raw pixels, not dp.
		name.setPadding(isChild ? 40 : 10, 0, 0, 0);
		DownLoadInfo info = isChapter && !displayOnly ? findInfo(catalogue) : null;
		if (info == null)
		{
			state.setVisibility(View.GONE);
			progress.setVisibility(View.GONE);
		}
		else
		{
			state.setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			// Progress is a percentage scaled to 0..1 for the circle, so 45 becomes 0.45.
			progress.setProgress(info.getProgress() / 100f);
			// Status 1 is waiting, 2 downloading with the percentage as text, 3 downloaded, 4
			// paused, 5 failed and 22 unpacking. Any other status shows the package size in MB, or
			// nothing when the size is unknown. Status 2 calls no show method, so the circle keeps
			// its current display mode and only its progress changes.
			switch (info.getStatus())
			{
				case 1:
					state.setText("等待");
					progress.showWaiting();
					break;
				case 2:
					state.setText(info.getProgress() + "%");
					break;
				case 3:
					state.setText("已下载");
					progress.showCompleted();
					break;
				case 4:
					state.setText("暂停");
					progress.showPaused();
					break;
				case 5:
					state.setText("失败");
					progress.showFailed();
					break;
				case 22:
					state.setText("解压中");
					progress.showWaiting();
					break;
				default:
					state.setText(info.getSize() == null ? "" : info.getSize() + " MB");
					progress.showIdle();
					break;
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
