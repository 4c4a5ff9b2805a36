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

import java.util.ArrayList;
import java.util.List;

public class WorkMessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> messages;
	private int listType;
	
	public WorkMessageAdapter(Context context, List<MessageInfo> messages, int type) {
		super();
		this.context = context;
		this.messages = messages;
		this.listType = type;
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
		WorkViewHolder holder = null;
		if (convertView == null) {
			holder = new WorkViewHolder();
			convertView = View.inflate(context, R.layout.item_work_msg, null);
			holder.time = (TextView) convertView.findViewById(R.id.work_msg_time_tv);
			holder.title = (TextView) convertView.findViewById(R.id.work_msg_title_tv);
			holder.content = (TextView) convertView.findViewById(R.id.work_msg_content_tv);
			holder.publishTime = (TextView) convertView.findViewById(R.id.work_msg_time2_tv);
			holder.detail = (TextView) convertView.findViewById(R.id.work_msg_detail_tv);
			holder.icon = (ImageView) convertView.findViewById(R.id.work_msg_iv);
			holder.itemView = convertView.findViewById(R.id.work_item_view);
			holder.nameText = (TextView) convertView.findViewById(R.id.work_msg_name_tv);
			holder.divider = convertView.findViewById(R.id.work_msg_v);
			holder.seeText = (TextView) convertView.findViewById(R.id.work_msg_see_tv);
			holder.itemRelativeView = convertView.findViewById(R.id.work_item_rlview);
			convertView.setTag(holder);
		} else {
			holder = (WorkViewHolder) convertView.getTag();
		}
		if (listType != 30) {
			holder.title.setText(messages.get(position).getTitle());
			holder.content.setText(messages.get(position).getMsgIntr());
			holder.time.setText(DateFormatUtil.formatDate(messages.get(position).getPublishDate() * 1000L));
			String name = messages.get(position).getContent().getWorkName();
			String startTime = DateFormatUtil.formatDate(messages.get(position).getContent().getPublishDate() * 1000L);
			String endTime = DateFormatUtil.formatDate(messages.get(position).getContent().getEffectiveDate() * 1000L);
			// 作业时间
			if (startTime != null && !startTime.isEmpty() && endTime != null
					&& !endTime.isEmpty() && messages.get(position).getMsgType() != 12 && messages.get(position).getMsgType() != 14) {
				String time1 = "作业时间：" + startTime + "~" + endTime;
				holder.publishTime.setText(time1);
				holder.publishTime.setVisibility(View.VISIBLE);
			} else {
				holder.publishTime.setVisibility(View.GONE);
			}

			// 作业名称
			if (name != null && !name.isEmpty()) {
				String nameText = "作业名称：" + name;
				holder.nameText.setText(nameText);
				holder.nameText.setVisibility(View.VISIBLE);
			} else {
				holder.nameText.setVisibility(View.GONE);
			}

			if (messages.get(position).getMsgType() == 13) {
				// 被取消的作业
				holder.seeText.setText("被取消的作业不会在作业列表显示");
				holder.seeText.setTextColor(context.getResources().getColor(R.color.red));
				holder.divider.setVisibility(View.GONE);
				holder.itemRelativeView.setVisibility(View.GONE);
			} else {
				holder.seeText.setText("点击查看");
				holder.seeText.setTextColor(context.getResources().getColor(R.color.server_font_color));
				holder.divider.setVisibility(View.VISIBLE);
				holder.itemRelativeView.setVisibility(View.VISIBLE);
			}
		} else {
			// 只显示时间、文字内容和图片
			holder.time.setText(DateFormatUtil.formatDate(messages.get(position).getPublishDate() * 1000L));
			String detail = messages.get(position).getContent().getContent();
			String imgUrl = messages.get(position).getContent().getImgUrl();
			if (detail != null && !detail.isEmpty()) {
				holder.detail.setText(detail);
				holder.detail.setVisibility(View.VISIBLE);
			} else {
				holder.detail.setVisibility(View.GONE);
			}

			if (imgUrl != null && !imgUrl.equals("")) {
				holder.icon.setEnabled(true);
				ImageLoader.getInstance().displayImage(imgUrl, holder.icon);
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setEnabled(false);
				holder.icon.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			holder.publishTime.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.seeText.setVisibility(View.GONE);
			holder.itemRelativeView.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 追加消息数据并刷新列表
	 * 
	 * @param data 要追加的消息
	 */
	public void addMessages(List<MessageInfo> data) {
		if (messages == null) {
			messages = new ArrayList<MessageInfo>();
		}
		
		if (data != null) {
			for (MessageInfo msgs : data) {
				messages.add(msgs);
			}
			notifyDataSetChanged();
		}
	}
	
	public void clearMessages() {
		if (messages != null) {
			messages.clear();
			notifyDataSetChanged();
		}
	}

	private static class WorkViewHolder {
		TextView time;
		TextView title;
		TextView content;
		TextView publishTime;
		TextView detail;
		ImageView icon;
		View itemView;
		View itemRelativeView;
		TextView nameText;
		View divider;
		TextView seeText;
	}
}
