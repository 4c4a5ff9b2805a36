package com.caldario.epaper.modules.cordva.dao;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.cordva.bean.ErrorBook;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * The error book: questions a user keeps from papers and video pages.
 */
public class CordvaDao {

    private static CordvaDao instance;

    private CordvaDao() {
    }

    public static synchronized CordvaDao getInstance() {
        if (instance == null) {
            instance = new CordvaDao();
        }
        return instance;
    }

    /** Adds one question to the error book; success carries nothing of use. */
    public void addErrorBook(String brandId, String doWorkId, String typeId, String packageId, String cId,
                             String moduleId, String versionId, String resourceName, String mobileType,
                             RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_ACTION", CordvaAction.ACTION_ADD_ERROR_BOOK);
        params.put("brandId", brandId);
        params.put("doWorkId", doWorkId);
        params.put("typeId", typeId);
        params.put("packageId", packageId);
        params.put("cId", cId);
        params.put("moduleId", moduleId);
        params.put("versionId", versionId);
        params.put("resourceName", resourceName);
        params.put("mobileType", mobileType);
        send(params, null, callback);
    }

    /** One page of the error book, as an {@link ErrorBook}. */
    public void selectErrorBook(String brandId, String pageIndex, String pageSize, String mobileType,
                                RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_ACTION", CordvaAction.ACTION_SELECT_ERROR_BOOK);
        params.put("brandId", brandId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("mobileType", mobileType);
        send(params, ErrorBook.class, callback);
    }

    public void delectErrorBook(String brandId, String versionId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_ACTION", CordvaAction.ACTION_DELETE_ERROR_BOOK);
        params.put("brandId", brandId);
        params.put("versionId", versionId);
        send(params, null, callback);
    }

    /**
     * A reply counts as success only when ret and errcode are both 0; anything else goes to
     * failed(code, message).
     */
    private static void send(Map<String, String> params, Class<?> responseClass, final RequestCallback callback) {
        params.put("REQUEST_MODULES", CordvaAction.class.getName());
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
        if (responseClass != null) {
            request.setResponseClazz(responseClass);
        }
        AppContextInitializer.getInstance().addRequest(request);
    }
}
