/*
 * Gates Android logging on one static flag: d, i and w are dropped while it is false, and e always
 * logs.
 */
package com.caldario.libs.utils;

import android.util.Log;

/**
 * 日志工具: 调试模式下才输出 d/i/w, e 总是输出。
 */
public class CWLog {

    /**
     * On until setDebug(false) is called; being static, it applies to every caller.
     */
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
