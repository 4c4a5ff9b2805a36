package com.caldario.epaper.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;

import java.lang.reflect.Type;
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

    /**
     * Queues a request whose envelope data is parsed as responseType (a Class or a Gson Type; null leaves it
     * unparsed). A reply counts as success only when ret and errcode are both 0; anything else goes to
     * failed(errcode, msg), a network error to failed(error).
     */
    public static void send(Map<String, String> params, Type responseType, final RequestCallback callback) {
        HttpRequest request = new ApiRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int errcode, String msg) {
                if (ret == 0 && errcode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(errcode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        if (responseType instanceof Class) {
            request.setResponseClazz((Class<?>) responseType);
        } else if (responseType != null) {
            request.setResponseType(responseType);
        }
        AppContextInitializer.getInstance().addRequest(request);
    }
}
