/*
 * Gets the verify info from the request layer or, failing that, from shared storage; sets it on
 * the request layer only.
 */
package com.caldario.epaper.util;

import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;

import java.io.IOException;

/**
 * 当前用户的认证信息: 内存中为请求层的 VerifyInfo, 没有时取本地保存的 "SHARE_KEY_VERITIFY_INFO"
 */
public class VerifyInfoStore {

    public static final String KEY_VERIFY_INFO = "SHARE_KEY_VERITIFY_INFO";

    public static BaseRequest.VerifyInfo getVerifyInfo() {
        BaseRequest.VerifyInfo info = HttpRequest.getVerifyInfo();
        if (info == null) {
            try {
                // Any read or cast failure is logged and leaves null; a stored copy is returned
                // without being handed to HttpRequest, so later calls read storage again.
                info = (BaseRequest.VerifyInfo) CWSys.getSharedSerializable(KEY_VERIFY_INFO);
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 设置请求层使用的认证信息(null 清除)。本地保存由调用方负责。
     */
    public static void setVerifyInfo(BaseRequest.VerifyInfo verifyInfo) {
        HttpRequest.setVerifyInfo(verifyInfo);
    }
}
