/*
 * Supplies app and device strings and MD5-based request values. Version name and code come from
 * the package manager through getPackageInfo, device and OS text from android.os.Build, and
 * getSign turns a parameter map into a sorted "k=v&k=v" string before hashing it with
 * StringUtils.md5.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.caldario.libs.utils.StringUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 应用与设备信息, 以及请求签名
 */
public class AppUtils {

    /**
     * 应用版本名(如 "1.0.0"), 取不到时为 ""
     */
    public static String getAppVersionId(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 应用版本号(versionCode)
     */
    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    /**
     * 手机型号
     */
    public static String getPhoneVersion() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 系统版本
     */
    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 由客户端密钥生成的 publicKey (密钥的 MD5)
     */
    public static String encryptPublicKey(String secret) {
        return StringUtils.md5(secret);
    }

    /**
     * 请求签名: 参数按名称排序后以 "k=v" 用 '&' 连接, 取 MD5
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copying into a TreeMap orders keys by String.compareTo, so {b=2, a=1} always becomes
        // "a=1&b=2" whatever the caller's map order is. Uppercase keys sort before lowercase ones,
        // a null map or null key throws, and a null value is appended as the text "null".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return StringUtils.md5(sb.toString());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Any NameNotFoundException or runtime failure, such as one from a null context,
            // yields null, so the public getters fall back to "" or "0".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
