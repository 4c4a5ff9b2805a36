package com.caldario.epaper.util;

import com.android.volley.Response;
import com.caldario.libs.utils.volley.HttpRequest;

import java.util.Map;

/**
 * 应用接口请求: 参数中的 REQUEST_MODULES / REQUEST_ACTION 决定地址。
 * needVerify 为 false 时不附加当前用户的认证参数(获取、刷新 token 时)。
 */
public class ApiRequest extends HttpRequest {

    public ApiRequest(Map<String, String> params, Response.ErrorListener errorListener, ResponseCallback callback) {
        super(params, errorListener, callback);
    }

    public ApiRequest(boolean needVerify, Map<String, String> params, Response.ErrorListener errorListener,
            ResponseCallback callback) {
        super(needVerify, params, errorListener, callback);
    }

    /**
     * @param method Request.Method (0 GET, 1 POST)
     */
    public ApiRequest(boolean needVerify, int method, Map<String, String> params, Response.ErrorListener errorListener,
            ResponseCallback callback) {
        super(needVerify, method, params, errorListener, callback);
    }
}
