package com.caldario.epaper.modules.viedoexplantion.navigation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Layout parameters for the video player view.
 */
public class PlayerLayouts {

    /**
     * Full screen width, with the height that keeps the width:height ratio. For example a 1080 px
     * wide screen and 16:9 give 1080 x 607.
     */
    public static RelativeLayout.LayoutParams aspectRatioParams(Activity activity, int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w * height / width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }
}
