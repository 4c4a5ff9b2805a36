package com.caldario.libs.utils;

import android.content.Context;

/**
 * 按名称查找应用资源的 id。
 */
public class CWResource {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * 名为 name 的 style 资源 id; 找不到时为 0。
     */
    public static int getStyles(String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
