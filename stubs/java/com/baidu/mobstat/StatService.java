// Stand-in for the Baidu Mobstat statistics SDK (com.baidu.mobstat.StatService), which cannot be
// had here. It only logs page resume/pause pairs; nothing is sent anywhere.
package com.baidu.mobstat;

import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Object page) {
        Log.v(TAG, "onResume " + (page == null ? null : page.getClass().getName()));
    }

    public static void onPause(Object page) {
        Log.v(TAG, "onPause " + (page == null ? null : page.getClass().getName()));
    }
}
