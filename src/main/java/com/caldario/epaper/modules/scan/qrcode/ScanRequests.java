package com.caldario.epaper.modules.scan.qrcode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.bean.QrBook;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The QR-code endpoints (ScanAction). success(data) when ret and errcode are both 0, else
 * failed(errcode, msg); code 5001 means the code points at nothing.
 */
public class ScanRequests {

    /** QrBook. */
    public static void loadQrBook(String contentId, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_QR_BOOK);
        params.put("contentId", contentId);
        send(params, QrBook.class, callback);
    }

    /** EpaperQRInfo of the scanned address. */
    public static void requestQrInfo(String qrUrl, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_QR_INFO);
        params.put("url", qrUrl);
        send(params, EpaperQRInfo.class, callback);
    }

    /** List of EpaperInfo.Server selling the package. */
    public static void requestPackageList(int brandId, String packageId, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_PACKAGE_SERVICES);
        params.put("brandId", brandId + "");
        params.put("packageId", packageId);
        send(params, new TypeToken<ArrayList<EpaperInfo.Server>>() { }.getType(), callback);
    }

    /** List of EpaperInfo.Server of the brand. */
    public static void requestList(int brandId, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_SERVICE_LIST);
        params.put("brandId", brandId + "");
        send(params, new TypeToken<ArrayList<EpaperInfo.Server>>() { }.getType(), callback);
    }

    /** The paper name (String) of an answer-card exam code. */
    public static void queryExamCode(String code, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_EXAM_CODE);
        params.put("code", code);
        send(params, String.class, callback);
    }

    private static Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", ScanAction.class.getName());
        params.put("REQUEST_ACTION", action);
        return params;
    }

    private static void send(Map<String, String> params, Type responseType, final RequestCallback callback) {
        HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        }, new BaseRequest.ResponseCallback() {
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
        } else {
            request.setResponseType(responseType);
        }
        AppContextInitializer.getInstance().addRequest(request);
    }
}
