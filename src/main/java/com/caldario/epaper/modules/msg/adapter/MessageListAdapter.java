package com.caldario.epaper.modules.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.modules.msg.util.DateFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> messages;
	
	public MessageListAdapter(Context context, List<MessageInfo> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}
	
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		if (messages != null) {
			return messages.size();
		} else {
			return 0;
		}
	}

	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		if (messages != null && !messages.isEmpty()) {
			return messages.get(position);
		} else {
			return null;
		}
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_msg, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_msg_icon);
			holder.title = (TextView) convertView.findViewById(R.id.msg_title_tv);
			holder.content = (TextView) convertView.findViewById(R.id.msg_content_tv);
			holder.time = (TextView) convertView.findViewById(R.id.msg_time_tv);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.msg_num_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (messages.get(position).getMsgType() == 30) {
			holder.title.setText("站内信");
		} else {
			holder.title.setText(messages.get(position).getSenderName());
		}
		holder.content.setText(messages.get(position).getMsgIntr());
		holder.time.setText(DateFormatUtil.formatDate(messages.get(position).getPublishDate() * 1000L));
		ImageLoader.getInstance().displayImage("drawable://"+R.mipmap.about_icon, holder.icon);
		int noReadCount = messages.get(position).getNoReadCount();
		if (noReadCount > 0 && noReadCount < 100) {
			holder.unreadCount.setText((noReadCount + "").trim());
			holder.unreadCount.setVisibility(View.VISIBLE);
		} else if (noReadCount >= 100) {
			holder.unreadCount.setText("99");
			holder.unreadCount.setVisibility(View.VISIBLE);
		} else {
			holder.unreadCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView time;
		TextView unreadCount;
	}
}
