/*
 * Shows class members as cells with a name and an avatar in mode 1, or as avatar-only cells capped
 * at the first five members in any other mode. The adapter owns its member list, which starts
 * empty. addMembers appends to it and clearMembers empties it, each followed by a refresh.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.mobilelib.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ClassMemberAdapter extends BaseAdapter{
	
	  private Context context;
	  private List<ClassMember> members = new ArrayList<ClassMember>();
	  /**
	   * 1 selects the full list with names and the item_class_member layout; any other value
	   * selects the avatar-only layout capped at five items.
	   */
	  private int mode = 1;
	  
	  public ClassMemberAdapter(Context context,int mode) {
		  this.context = context;
		  this.mode = mode;
	  }
	
	@Override
	public int getCount() {
		if (mode == 1) {
			return members.size();
		} else {//获取前5个成员
			// Example: with 8 members getCount returns 5; with 3 members it returns 3.
			return members.size() <= 5 ? members.size() : 5;

		}
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The layout is chosen only when inflating, and a recycled view is reused as is; this
		// matches because mode is set only in the constructor.
		if (v == null) {
			if (mode == 1) {
				v = View.inflate(context, R.layout.item_class_member, null);
			} else {
				v = View.inflate(context, R.layout.item_class_detail_member, null);
			}
		}
		if (mode == 1) {
			View splitRightLine = ViewHolder.get(v, R.id.item_class_member_left_split_line);
			ImageView userAvatar = ViewHolder.get(v, R.id.iv_user_avatar);
			TextView userName = ViewHolder.get(v, R.id.tv_user_name);
			// Hides the divider at positions 0, 3, 6 and so on, so every third cell, starting with
			// the first, has no divider.
			if (position % 3 == 0) {
				splitRightLine.setVisibility(View.INVISIBLE);
			} else {
				splitRightLine.setVisibility(View.VISIBLE);
			}

			if (position < members.size()) {
				ClassMember member = members.get(position);
				String url = member.getAvatar();
				userName.setText(member.getUserName());
				if (TextUtils.isEmpty(url)) {
					// A null or empty avatar URL falls back to the bundled icon resource.
					url = "drawable://" + R.mipmap.about_icon;
				}
				ImageLoader.getInstance().displayImage(url, userAvatar, EpaperConstants.getAboutIconOptions());
			}
		} else {
			ImageView userAvatar = ViewHolder.get(v, R.id.iv_user_avatar);
			if (position < members.size()) {
				ClassMember member = members.get(position);
				String url = member.getAvatar();
				if (TextUtils.isEmpty(url)) {
					url = "drawable://" + R.mipmap.about_icon;
				}
				ImageLoader.getInstance().displayImage(url, userAvatar, EpaperConstants.getAboutIconOptions());
			}
		}
		return v;
	}
	
	public void clearMembers() {
		if (members != null || !members.isEmpty()) {
			members.clear();
			notifyDataSetChanged();
		}
	}
	
	public void addMembers(List<ClassMember> members) {
		if (this.members != null) {
			this.members.addAll(members);
			notifyDataSetChanged();
		}
	}
		
}
