/*
 * A lazily created singleton that turns each error-book operation into a map of String parameters
 * and hands it to ApiRequest.send. Every map carries its endpoint under REQUEST_ACTION and, added
 * in send, the CordvaAction class name under REQUEST_MODULES. A list request asks for the response
 * as ErrorBook; add and delete pass no response class.
 */
package com.caldario.epaper.modules.cordva.dao;

import com.caldario.epaper.modules.cordva.bean.ErrorBook;
import com.caldario.epaper.util.ApiRequest;
import com.caldario.mobilelib.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The error book: questions a user keeps from papers and video pages.
 */
public class CordvaDao {

    private static CordvaDao instance;

    private CordvaDao() {
    }

    /**
     * synchronized, so that two threads calling at the same time cannot create two instances.
     */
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
        // Every value goes in as a String, and a null argument is stored as null, which HashMap
        // allows.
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
        // ErrorBook.class tells ApiRequest what type to build the success data as.
        send(params, ErrorBook.class, callback);
    }

    /**
     * Removes an entry by versionId within the brand; unlike add and list, it sends no mobileType.
     */
    public void delectErrorBook(String brandId, String versionId, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_ACTION", CordvaAction.ACTION_DELETE_ERROR_BOOK);
        params.put("brandId", brandId);
        params.put("versionId", versionId);
        send(params, null, callback);
    }

    private static void send(Map<String, String> params, Class<?> responseClass, RequestCallback callback) {
        // Added here rather than by each caller, so every request names CordvaAction as its
        // module.
        params.put("REQUEST_MODULES", CordvaAction.class.getName());
        ApiRequest.send(params, responseClass, callback);
    }
}
