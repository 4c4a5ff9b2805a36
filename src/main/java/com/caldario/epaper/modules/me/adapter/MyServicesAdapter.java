/*
 * Shows the user's services as RecyclerView rows, each with a logo, a name, a status badge and an
 * expiry line, and passes row taps and delete taps to listeners the host sets. The list starts
 * null and is filled only through setServices, which appends the entries not flagged deleted and
 * refreshes; getItemCount reports 0 until then. createServiceViewHolder makes this adapter the
 * click listener of every row, and bindServiceView stores the row's ServiceDetail as the row
 * view's tag. onClick and the delete button both read the bound item back from that tag when
 * tapped.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.util.DateFormatUtils;
import com.caldario.epaper.util.EpaperConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyServicesAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * Receives the tapped row view and its tag, which bindServiceView sets to the row's
	 * ServiceDetail.
	 */
	public static interface ItemClickListener {
		public void onItemClick(View view, Object object);
	}
	
	public static interface DeleteClickListener {
		public void onDeleteClick(View view, ServiceDetail serviceDetail);
	}
	
	public static class ServiceViewHolder extends RecyclerView.ViewHolder {
		
		ImageView logoView;
		TextView nameView;
		TextView expireView;
		View dividerView;
		TextView deleteView;
		TextView levelView;
		TextView areaView;
		
		public ServiceViewHolder(View itemView) {
			super(itemView);
			logoView = (ImageView) itemView.findViewById(R.id.my_services_logo);
			nameView = (TextView) itemView.findViewById(R.id.my_services_name);
			expireView = (TextView) itemView.findViewById(R.id.my_services_expire);
			dividerView = itemView.findViewById(R.id.my_services_linear_view);
			deleteView = (TextView) itemView.findViewById(R.id.my_services_delete);
			levelView = (TextView) itemView.findViewById(R.id.my_services_level);
			areaView = (TextView) itemView.findViewById(R.id.my_services_area);
		}

	}
	
	private Handler handler = new Handler();
	private Context context;
	/**
	 * Null until the first setServices call; getServices returns this same list, so clearServices
	 * also empties it for any caller holding it.
	 */
	private List<ServiceDetail> services;
	private ItemClickListener itemClickListener;
	private DeleteClickListener deleteListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createServiceViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindServiceView((ServiceViewHolder) holder, position);
    }

	public MyServicesAdapter(Context context, List<ServiceDetail> services) {
		this.context = context;
	}
	
	public void setDeleteListener(DeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Fires for taps on a whole row; with no item listener set the tap is ignored.
	 */
	@Override
	public void onClick(android.view.View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, v.getTag());
		}
	}
	
	public ServiceViewHolder createServiceViewHolder(ViewGroup parent, int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against parent without attaching gives the row the RecyclerView's layout
		// params; the next line makes this adapter the row's click listener.
		View view = inflater.inflate(R.layout.adapter_my_services, parent, false);
		view.setOnClickListener(this);
		ServiceViewHolder holder = new ServiceViewHolder(view);
		return holder;
	}
	
	public void bindServiceView(final ServiceViewHolder holder, int position) {
		final ServiceDetail serviceDetail = services.get(position);
		// The tag is what onClick and the delete button read, so it must be reset on every bind to
		// follow the holder as it is recycled.
		holder.itemView.setTag(serviceDetail);
		String logoUrl = serviceDetail.getLogoUrl();
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(logoUrl) ? ("drawable://" + R.mipmap.ic_launcher) : logoUrl, holder.logoView, EpaperConstants.getAboutIconOptions());
		String serviceName = serviceDetail.getServiceTypeName();
		holder.nameView.setText(serviceName);
		// Badge: VIP entries get grey text on the white shape, with sign 3 choosing one label and
		// any other sign the other; non-VIP entries not yet expired get the green trial badge;
		// expired ones get the orange badge when getIsShow() is 1 and the grey-on-white one
		// otherwise. Only the expired cases show the divider.
		if (serviceDetail.isVip()) {
			if (serviceDetail.getSign() == 3) {
				holder.expireView.setText("已获取");
			} else {
				holder.expireView.setText("已购买");
			}
			holder.expireView.setTextColor(Color.parseColor("#d8d8d8"));
			holder.expireView.setBackgroundResource(R.drawable.shape_my_service_expire_white);
			holder.dividerView.setVisibility(View.GONE);
		} else if (!serviceDetail.isbExpired()) { //过期，已下架，试用中
			holder.expireView.setText("试用中");
			holder.expireView.setTextColor(Color.WHITE);
			holder.expireView.setBackgroundResource(R.drawable.shape_my_service_expire_green);
			holder.dividerView.setVisibility(View.GONE);
		} else {
		    if (serviceDetail.getIsShow() == 1 && serviceDetail.isbExpired()) {
                holder.expireView.setText("已过期");
                holder.expireView.setTextColor(Color.WHITE);
                holder.expireView.setBackgroundResource(R.drawable.shape_my_service_expire_orange);
                holder.dividerView.setVisibility(View.VISIBLE);
            } else {
                holder.expireView.setText("已下架");
                holder.expireView.setTextColor(Color.parseColor("#d8d8d8"));
                holder.expireView.setBackgroundResource(R.drawable.shape_my_service_expire_white);
                holder.dividerView.setVisibility(View.VISIBLE);
            }

		}
		// A non-empty expiry string is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd"
		// before use below; null or empty values are left unchanged.
		String expireTime = serviceDetail.getExpireTime();
		if (expireTime != null && !("").equals(expireTime)) {
			expireTime = expireTime == null ? "" : DateFormatUtils.formatDate(serviceDetail.getExpireTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		}
		// Each branch sets both views' visibility because a recycled holder keeps what the
		// previous row set. VIP entries with sign 1 and getIsFree() 0 show a fixed permanent label
		// instead of a date; other VIPs and unexpired trials show the date plus the expiry suffix;
		// expired entries hide the area tag and put the date inside the expired phrase.
		if (serviceDetail.isVip()) {
		    if (serviceDetail.getSign() == 1 && serviceDetail.getIsFree() == 0) {
		        holder.levelView.setVisibility(View.VISIBLE);
		        holder.areaView.setVisibility(View.VISIBLE);
	            holder.areaView.setText("VIP");
	            holder.levelView.setText("永久使用");
            } else {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.areaView.setVisibility(View.VISIBLE);
                holder.areaView.setText("VIP");
                holder.levelView.setText(expireTime + "到期");
            }
		} else if (!serviceDetail.isbExpired()) {
			holder.levelView.setVisibility(View.VISIBLE);
			holder.areaView.setVisibility(View.VISIBLE);
			holder.areaView.setText("试用");
			holder.levelView.setText(expireTime + "到期");
		} else {
			holder.levelView.setVisibility(View.VISIBLE);
			holder.levelView.setText("已于" + expireTime+"过期");
			holder.areaView.setVisibility(View.GONE);
		}
		// Reads the holder's tag instead of the captured serviceDetail, so the listener gets
		// whichever item the holder shows at the moment of the tap.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.onDeleteClick(v, (ServiceDetail) holder.itemView.getTag());
			}
		});
	}

	@Override
	public int getItemCount() {
		return services == null ? 0 : services.size();
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Empties the list in place and refreshes; with no list yet it does nothing.
	 */
	public void clearServices() {
		if (services != null) {
			services.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends rather than replaces, so passing the same entries twice shows them twice. Entries
	 * whose isDeleted() is true are skipped, and a null argument only creates the backing list,
	 * with no refresh.
	 */
	public void setServices(List<ServiceDetail> services) {
		if (this.services == null) {
			this.services = new ArrayList<ServiceDetail>();
		}
		if (services != null) {
			int count = getItemCount();
			for (ServiceDetail service : services) {
				if (!service.isDeleted()) {
					this.services.add(service);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	public List<ServiceDetail> getServices() {
	    return this.services;
	}

}
