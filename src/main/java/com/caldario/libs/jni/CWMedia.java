/*
 * Wraps System.loadLibrary so that a missing or forbidden native library becomes a logged error
 * and a false result instead of a thrown error.
 */
package com.caldario.libs.jni;

import com.caldario.libs.utils.CWLog;

/**
 * 本地库的加载入口。库不在设备上时不抛出异常, 只记录日志并返回 false,
 * 依赖该库的功能随之不可用。
 */
public class CWMedia {

    private static final String TAG = "CWMedia";

    /**
     * @param libName 不带 lib 前缀和 .so 后缀的库名
     * @return 是否加载成功
     */
    public static boolean loadLibrary(String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (UnsatisfiedLinkError e) {
            CWLog.e(TAG, "native library " + libName + " is not available: " + e.getMessage());
        } catch (SecurityException e) {
            CWLog.e(TAG, "native library " + libName + " cannot be loaded: " + e.getMessage());
        }
        // Reached only when loading failed; callers check this before calling native methods.
        return false;
    }
}
