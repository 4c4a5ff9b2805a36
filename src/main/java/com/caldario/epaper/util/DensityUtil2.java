package com.caldario.epaper.util;

import android.content.Context;

/**
 * 尺寸换算(同 {@link DensityUtil})
 */
public class DensityUtil2 {

    public static int dipToPx(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
