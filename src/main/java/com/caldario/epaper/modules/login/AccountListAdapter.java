/*
 * Backs a list of saved login accounts. Each row shows the avatar, then the phone number for phone
 * logins or the numeric user id otherwise, and a delete icon. Tapping the icon hands the whole
 * list and the row position to the registered AccountSelectListener. The adapter keeps the list it
 * was given and changes it in place through addAccounts and clearAccounts, refreshing the view
 * after each.
 */
package com.caldario.epaper.modules.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.mobilelib.utils.ImageOptionsUtil;
import com.caldario.mobilelib.utils.ViewHolderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	/**
	 * Must be set before any delete icon is tapped, because the click handler calls it directly.
	 */
	private AccountSelectListener deleteListener;

	public void setDeleteListener(AccountSelectListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Held by reference, so changes the listener makes to the list it receives are changes to the
	 * adapter's data.
	 */
	private List<UserAccountInfo> accounts;
	private Context context;

	public AccountListAdapter(Context context, List<UserAccountInfo> accounts) {
		this.accounts = accounts;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts == null || accounts.isEmpty() ? null : accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view below is filled again for each position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.adapter_login_account, null);
		}
		ImageView iconView = (ImageView) ViewHolderUtil.get(convertView, R.id.login_avatar);
		TextView nameView = (TextView) ViewHolderUtil.get(convertView, R.id.login_account);
		ImageView deleteView = (ImageView) ViewHolderUtil.get(convertView, R.id.login_delete);

		UserAccountInfo accountInfo = (UserAccountInfo) getItem(position);

		String url = accountInfo.getAvatar();
		if (TextUtils.isEmpty(url)) {
			url = "drawable://" + R.mipmap.about_icon;
		}
		ImageLoader.getInstance().displayImage(url, iconView, ImageOptionsUtil.getDefaultOptions());

		if (accountInfo.getPhonelogin()) {
			nameView.setText(accountInfo.getPhoneNumber());
		} else {
			nameView.setText(String.valueOf(accountInfo.getUserId()));
		}

		// A new listener is attached on each bind, so a recycled row reports the position it
		// currently shows.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.onAccountDeleted(accounts, position);
			}
		});

		return convertView;
	}

	public void addAccounts(List<UserAccountInfo> list) {
		// Both methods do nothing when the adapter was built with a null list.
		if (accounts != null) {
			accounts.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void clearAccounts() {
		if (accounts != null) {
			accounts.clear();
			notifyDataSetChanged();
		}
	}
}
