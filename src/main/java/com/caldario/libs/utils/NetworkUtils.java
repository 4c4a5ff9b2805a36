package com.caldario.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具。
 */
public class NetworkUtils {

    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static NetworkInfo getActiveNetworkInfo(Context ctx) {
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            CWLog.e("NetworkUtils", "no permission to read the network state: " + e);
            return null;
        }
    }

    /**
     * 是否有可用的网络连接。
     */
    public static boolean isOnline() {
        return hasConnect(context);
    }

    public static boolean hasConnect(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接是否为 WIFI。
     */
    public static boolean isWifiOnline() {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
