/*
 * Menu item model that pairs a title with an int icon resource id.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 更多菜单项
 */
public class MoreItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public int iconResId;
}
