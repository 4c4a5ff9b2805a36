package com.caldario.ciwongwrite.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast of a string resource.
 */
public class CWToast2 {

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
