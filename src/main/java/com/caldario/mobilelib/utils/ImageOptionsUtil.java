/*
 * Holds one shared DisplayImageOptions for the image loader, built on the first request and reused
 * afterwards.
 */
package com.caldario.mobilelib.utils;

import com.caldario.mobilelib.ResourceIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的常用显示参数
 */
public class ImageOptionsUtil {

    private static DisplayImageOptions defaultOptions;

    /**
     * 默认参数: 内存与磁盘缓存, 加载中与空地址显示默认图, 失败显示失败图
     */
    public static synchronized DisplayImageOptions getDefaultOptions() {
        // Creation is lazy and synchronized, so concurrent first callers still build only one
        // instance, and every caller gets the same object.
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(ResourceIds.DrawableRes.lib_default_rect)
                    .showImageForEmptyUri(ResourceIds.DrawableRes.lib_default_rect)
                    .showImageOnFail(ResourceIds.DrawableRes.lib_default_rect_failed)
                    .build();
        }
        return defaultOptions;
    }
}
