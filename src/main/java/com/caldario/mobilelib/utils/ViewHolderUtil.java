package com.caldario.mobilelib.utils;

/**
 * 与 {@link ViewHolder} 相同: get(convertView, id) 取缓存的子控件。
 */
public class ViewHolderUtil extends ViewHolder {
}
