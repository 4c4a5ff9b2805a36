package com.caldario.epaper.modules.scan.qrcode;

import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.bean.QrBook;
import com.caldario.epaper.util.ApiRequest;
import com.caldario.mobilelib.callback.RequestCallback;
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
        ApiRequest.send(params, QrBook.class, callback);
    }

    /** EpaperQRInfo of the scanned address. */
    public static void requestQrInfo(String qrUrl, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_QR_INFO);
        params.put("url", qrUrl);
        ApiRequest.send(params, EpaperQRInfo.class, callback);
    }

    /** List of EpaperInfo.Server selling the package. */
    public static void requestPackageList(int brandId, String packageId, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_PACKAGE_SERVICES);
        params.put("brandId", brandId + "");
        params.put("packageId", packageId);
        ApiRequest.send(params, new TypeToken<ArrayList<EpaperInfo.Server>>() { }.getType(), callback);
    }

    /** List of EpaperInfo.Server of the brand. */
    public static void requestList(int brandId, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_SERVICE_LIST);
        params.put("brandId", brandId + "");
        ApiRequest.send(params, new TypeToken<ArrayList<EpaperInfo.Server>>() { }.getType(), callback);
    }

    /** The paper name (String) of an answer-card exam code. */
    public static void queryExamCode(String code, RequestCallback callback) {
        Map<String, String> params = params(ScanAction.ACTION_EXAM_CODE);
        params.put("code", code);
        ApiRequest.send(params, String.class, callback);
    }

    private static Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", ScanAction.class.getName());
        params.put("REQUEST_ACTION", action);
        return params;
    }


}
