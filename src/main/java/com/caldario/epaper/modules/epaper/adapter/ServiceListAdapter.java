/*
 * Backs the service filter popup. It keeps its own list of ServiceDetail, filled at construction
 * and by addServices, and getView shows each service's type name with a tick whose visibility
 * follows isSelect().
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.ServiceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 书柜的服务筛选弹框: 一行一个服务, 打勾 (isSelect() 为 false) 的服务参与课本查询。
 */
public class ServiceListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * An owned list: the constructor and addServices copy entries in, so later changes to the
	 * caller's list do not reach the popup, and a null argument adds nothing.
	 */
	private List<ServiceDetail> services = new ArrayList<ServiceDetail>();

	public ServiceListAdapter(Context context, List<ServiceDetail> services)
	{
		this.context = context;
		if (services != null)
		{
			this.services.addAll(services);
		}
	}

	public void clearServices()
	{
		// Calling clearServices and then addServices replaces the list, and each call redraws.
		services.clear();
		notifyDataSetChanged();
	}

	public void addServices(List<ServiceDetail> list)
	{
		if (list != null)
		{
			services.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return services.size();
	}

	@Override
	public Object getItem(int position)
	{
		return services.get(position);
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
			// item_pop_service is inflated only for new rows; recycled rows are rebound in place.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_service, parent, false);
		}
		ServiceDetail detail = services.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.item_pop_name);
		ImageView check = (ImageView) convertView.findViewById(R.id.item_pop_img);
		name.setText(detail.getServiceTypeName());
		check.setVisibility(detail.isSelect() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
