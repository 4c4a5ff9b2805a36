/*
 * Backs a list of downloadable e-paper packages, showing each one's cover, title, formatted size,
 * issue count, a free badge and an exam marker. getView reuses convertView when given one and
 * binds it from the EpaperInfo at that position. notifyDataSetChanged also tells a hosting
 * OfflineBookActivity to show or hide its empty view before the list redraws.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.ui.OfflineBookActivity;
import com.caldario.epaper.util.FileHelper;
import com.caldario.mobilelib.utils.ViewHolderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class OfflineBookAdapter extends BaseAdapter {

	private List<EpaperInfo> infos;
	private Context context;
	private DisplayImageOptions displayOptions;

	public OfflineBookAdapter(Context context, List<EpaperInfo> infos) {
		this.context=context;
		this.infos=infos;
		// Covers are cached in memory and on disk, and the same placeholder drawable is shown both
		// while loading and on failure.
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnLoading(R.drawable.item_load_icon)
		.showImageOnFail(R.drawable.item_load_icon).build();
	}

	@Override
	public int getCount() {
		return infos == null || infos.isEmpty() ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing or empty list; getView only runs for positions below
		// getCount, which is 0 in that case.
		return infos == null || infos.isEmpty() ? null : infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
        	convertView = View.inflate(context, R.layout.adapter_offline_directory_item,null);
        }
        TextView title = ViewHolderUtils.get(convertView, R.id.item_offline_title_tv);
        ImageView icon = ViewHolderUtils.get(convertView, R.id.item_offline_iv);
        TextView size = ViewHolderUtils.get(convertView, R.id.item_offline_size_tv);
        TextView stage = ViewHolderUtils.get(convertView, R.id.item_offline_stage_tv);
        View free = ViewHolderUtils.get(convertView, R.id.offline_item_free);
        View  kaoshi = ViewHolderUtils.get(convertView, R.id.kao_shi);
        EpaperInfo info = (EpaperInfo) getItem(position);
        // getIsFree() of 1 shows the free badge and any other value hides it, which also clears a
        // badge left on a recycled row.
        free.setVisibility(info.getIsFree() == 1 ? View.VISIBLE : View.GONE);

        title.setText(info.getProductName());
        size.setText(FileHelper.formatFileSize(info.getLength()));
        stage.setText(info.getSize() + "期资源");
        // Same rule for the exam marker, driven by getRequired().
        kaoshi.setVisibility(info.getRequired()==1 ? View.VISIBLE :View.GONE ); 
        ImageLoader.getInstance().displayImage(info.getCover() ,new ImageViewAware(icon), displayOptions);
        
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		if (context instanceof OfflineBookActivity) {
			// The empty view is shown only for a list that exists and holds nothing; a null list
			// hides it.
			if (infos != null && infos.size() == 0) {
				((OfflineBookActivity) context).showEmptyView();
			} else {
				((OfflineBookActivity) context).hideEmptyView();
			}
		}
		super.notifyDataSetChanged();
	}
	
}
