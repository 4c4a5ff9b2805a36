/* Stand-in for the LeCloud player SDK's configuration (the vendor SDK can't be had). There is no
   native playback service to start: init reports both parts started to the listener at once. */
package com.lecloud.sdk.config;

import android.content.Context;
import android.net.Uri;

import com.lecloud.sdk.listener.OnInitCmfListener;

public class LeCloudPlayerConfig {
    private static int hostType;
    private static OnInitCmfListener initCmfListener;
    private static Context appContext;

    public static void setHostType(int type) {
        hostType = type;
    }

    public static int getHostType() {
        return hostType;
    }

    public static void setmInitCmfListener(OnInitCmfListener listener) {
        initCmfListener = listener;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (initCmfListener != null) {
            initCmfListener.onCdeStartSuccess();
            initCmfListener.onCmfCoreInitSuccess();
        }
    }

    /** Address of a video on the stand-in server (the app's backend host): uu user, vu video. */
    public static String getVideoUrl(String uu, String vu, String rate) {
        return com.caldario.mobilelib.utils.UpgradeUrls.HOST + "/lecloud/video?uu=" + Uri.encode(uu)
                + "&vu=" + Uri.encode(vu) + (rate == null || rate.length() == 0 ? "" : "&rate=" + Uri.encode(rate));
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
