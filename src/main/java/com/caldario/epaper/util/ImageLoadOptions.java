/*
 * Forwards to the display options in EpaperConstants, so callers of either class get the same
 * cached instances.
 */
package com.caldario.epaper.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片显示参数(同 {@link EpaperConstants} 中的参数)
 */
public class ImageLoadOptions {

    public static DisplayImageOptions getItemLoadIconOptions() {
        return EpaperConstants.getItemLoadIconOptions();
    }

    public static DisplayImageOptions getAboutIconOptions() {
        return EpaperConstants.getAboutIconOptions();
    }
}
