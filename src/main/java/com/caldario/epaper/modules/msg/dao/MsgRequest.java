/*
 * Builds one parameter map per message endpoint and hands it, with the type the reply's data
 * should be read into, to ApiRequest.send; MsgDao forwards its calls to these methods. Each public
 * method starts from params(action), which fills the two routing keys, then adds the endpoint's
 * own fields as strings. Numbers become text by appending "", so userId 42 is sent as "42". The
 * reply type is a TypeToken for generic lists and pages, a plain class for single objects, or
 * null. The methods are static and share no state, so they can be called in any order and from any
 * caller.
 */
package com.caldario.epaper.modules.msg.dao;

import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.msg.bean.IsDelWorkBean;
import com.caldario.epaper.modules.msg.bean.MessageCount;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.util.ApiRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message endpoints (MsgAction). Each call queues one request and answers through the
 * callback: success(data) when ret and errcode are both 0, else failed(errcode, msg).
 */
public class MsgRequest {

    /**
     * The reply is a JSON array, so an anonymous TypeToken subclass is needed to keep the
     * ArrayList<MessageInfo> element type, which a class literal would lose to erasure.
     */
    public static void getMessageList(int brandId, long userId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        ApiRequest.send(params, new TypeToken<ArrayList<MessageInfo>>() { }.getType(), callback);
    }

    /**
     * page and pageSize go out unchecked; page 2 with pageSize 20 is sent as "2" and "20", and the
     * reply is read as a BasePaging wrapper, not a bare list.
     */
    public static void getMsgsBySenderId(int brandId, long userId, int msgType, int page, int pageSize,
                                         RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_BY_SENDERID);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        params.put("msgType", msgType + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        ApiRequest.send(params, new TypeToken<BasePaging<MessageInfo>>() { }.getType(), callback);
    }

    public static void getNoReadMsgCount(int brandId, long userId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_NOREAD_MSGCOUNT);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        ApiRequest.send(params, new TypeToken<ArrayList<MessageCount>>() { }.getType(), callback);
    }

    /**
     * HashMap accepts null values, so a null workId reaches ApiRequest as a null entry rather than
     * being dropped or turned into text.
     */
    public static void getUserWorkDetail(String workId, long userId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_WORKDETAIL);
        params.put("workId", workId);
        params.put("userId", userId + "");
        ApiRequest.send(params, MyWork.class, callback);
    }

    public static void getDoWorkInfo(String doWorkId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_DO_WORK_INFO);
        params.put("doWorkId", doWorkId);
        ApiRequest.send(params, WorkContents.class, callback);
    }

    /** Tells the server which push registration belongs to the user (type 1: Android). */
    public static void setUserPushId(int brandId, long userId, String tag, int type, String pushId,
                                     RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_PUSHID);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        params.put("tag", tag);
        params.put("type", type + "");
        // A null pushId becomes an empty string, so the pushId key is always present with a string
        // value.
        params.put("pushId", pushId == null ? "" : pushId);
        ApiRequest.send(params, null, callback);
    }

    /** Whether the teacher (senderId) has withdrawn the work. */
    public static void isDelWork(String workId, int brandId, long userId, int senderId, RequestCallback callback) {
        // The reply is read into IsDelWorkBean, whose isDel field carries the answer.
        Map<String, String> params = params(MsgAction.ACTION_ISDELWORK);
        params.put("workId", workId);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        params.put("senderId", senderId + "");
        ApiRequest.send(params, IsDelWorkBean.class, callback);
    }

    /** Marks every message of one type read. */
    public static void setMsgStateAllRead(String msgType, String brandId, RequestCallback callback) {
        // Unlike the other methods, msgType and brandId arrive as strings and are put into the map
        // without conversion.
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_SETALLREAD);
        params.put("msgType", msgType);
        params.put("brandId", brandId);
        ApiRequest.send(params, null, callback);
    }

    /**
     * A new HashMap per call keeps requests from sharing entries; REQUEST_MODULES carries
     * MsgAction's fully qualified class name and REQUEST_ACTION the endpoint constant.
     */
    private static Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MsgAction.class.getName());
        params.put("REQUEST_ACTION", action);
        return params;
    }


}
