/*
 * Renders book search results and colours the first match of the current keyword inside each book
 * name. Rows come from the base class's dataList, and getView reads the keyword field at bind
 * time, so only rows bound after setKeyword show the new highlight. Each row also shows the server
 * name, a cover that Universal Image Loader loads asynchronously, free and exam badges, and a
 * grade hint.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.adapter.BaseListAdapter;
import com.caldario.epaper.util.EpaperConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class SearchBookAdapter  extends BaseListAdapter<EpaperInfo>
{
	private Context context = null;
	/**
	 * An empty keyword turns highlighting off; the field is never null.
	 */
	private String keyword = "";
	
	/**
	 * This context, not the activity given to the base class, is used for inflating rows and
	 * reading strings.
	 */
	public SearchBookAdapter(Activity act, List<EpaperInfo> list, Context context) 
	{
		super(act, list);
		this.context = context;
	}
	
	
	
	/**
	 * Null and "" are both stored as "", so getView needs only an isEmpty check.
	 */
	public void setKeyword(String s) 
	{
		if (TextUtils.isEmpty(s))
		{
			this.keyword = "";
		} else
		{
			this.keyword = s;
		}
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SearchBookHolder holder = null;
		// The view lookups run once per inflated row, and the holder is cached in the view's tag
		// for reuse.
		if (convertView == null) 
		{
			holder = new SearchBookHolder();
			convertView = View.inflate(context,R.layout.item_search_book, null);
			holder.bookName = (TextView) convertView.findViewById(R.id.tv_book_name);
			holder.serviceName = (TextView) convertView.findViewById(R.id.tv_service_name);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_book_icon);
			holder.freeIcon = (ImageView) convertView.findViewById(R.id.img_item_free);
			holder.examIcon = (ImageView) convertView.findViewById(R.id.iv_exam);
			holder.gradeText = (TextView) convertView.findViewById(R.id.tv_book_grade);
			convertView.setTag(holder);
		} else 
		{
			holder = (SearchBookHolder) convertView.getTag();
		}

		EpaperInfo epaperInfo = dataList.get(position);
		if(!TextUtils.isEmpty(keyword)&&!TextUtils.isEmpty(epaperInfo.getProductName()))
		{
			// highlight the search keyword inside the book name
			SpannableStringBuilder style=new SpannableStringBuilder(epaperInfo.getProductName());
			// The search is case-sensitive and finds only the first match: for the name "Math
			// Math" and keyword "Math", start is 0 and end is 4, so only the first word is
			// coloured.
			int start=epaperInfo.getProductName().indexOf(keyword);
			int end=start+keyword.length();
			// With no match start is -1 and no span is added, but the uncoloured builder is still
			// set as the text.
			if(start>=0)
			{
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#19B200")),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.bookName.setText(style);
		}else
		{
			holder.bookName.setText(epaperInfo.getProductName());
		}
		holder.serviceName.setText(epaperInfo.getServer().getName());
		ImageLoader.getInstance().displayImage(epaperInfo.getCover(), new ImageViewAware(holder.cover), EpaperConstants.getItemLoadIconOptions());
		// Only the value 1 shows a badge; each branch sets visibility explicitly because rows are
		// recycled.
		if (epaperInfo.getIsFree() == 1) 
		{
			holder.freeIcon.setVisibility(View.VISIBLE);
		} else
		{
			holder.freeIcon.setVisibility(View.GONE);
		}
		if (epaperInfo.getRequired() == 1)
		{
			holder.examIcon.setVisibility(View.VISIBLE);
		} else 
		{
			holder.examIcon.setVisibility(View.GONE);
		}
		// A grade missing from gradeNames, or one with an empty name, falls back to a fixed
		// placeholder; it is set as a hint, so it shows only while the view has no text.
		String gradeName = EpaperConstants.gradeNames.get(epaperInfo.getGrade());
		holder.gradeText.setHint(context.getString(R.string.book_grade, TextUtils.isEmpty(gradeName)?"无":gradeName));
		return convertView;
	}
	
	private static class SearchBookHolder
	{
		public ImageView cover;
		public ImageView freeIcon;
		public ImageView examIcon;
		public TextView gradeText;
		public TextView serviceName;
		TextView bookName;
		
	}

}
