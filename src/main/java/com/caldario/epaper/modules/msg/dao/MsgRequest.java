package com.caldario.epaper.modules.msg.dao;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.msg.bean.IsDelWorkBean;
import com.caldario.epaper.modules.msg.bean.MessageCount;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;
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

    public static void getMessageList(int brandId, long userId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        send(params, new TypeToken<ArrayList<MessageInfo>>() { }.getType(), callback);
    }

    public static void getMsgsBySenderId(int brandId, long userId, int msgType, int page, int pageSize,
                                         RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_BY_SENDERID);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        params.put("msgType", msgType + "");
        params.put("page", page + "");
        params.put("pageSize", pageSize + "");
        send(params, new TypeToken<BasePaging<MessageInfo>>() { }.getType(), callback);
    }

    public static void getNoReadMsgCount(int brandId, long userId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_NOREAD_MSGCOUNT);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        send(params, new TypeToken<ArrayList<MessageCount>>() { }.getType(), callback);
    }

    public static void getUserWorkDetail(String workId, long userId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_WORKDETAIL);
        params.put("workId", workId);
        params.put("userId", userId + "");
        send(params, MyWork.class, callback);
    }

    public static void getDoWorkInfo(String doWorkId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_DO_WORK_INFO);
        params.put("doWorkId", doWorkId);
        send(params, WorkContents.class, callback);
    }

    /** Tells the server which push registration belongs to the user (type 1: Android). */
    public static void setUserPushId(int brandId, long userId, String tag, int type, String pushId,
                                     RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_PUSHID);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        params.put("tag", tag);
        params.put("type", type + "");
        params.put("pushId", pushId == null ? "" : pushId);
        send(params, null, callback);
    }

    /** Whether the teacher (senderId) has withdrawn the work. */
    public static void isDelWork(String workId, int brandId, long userId, int senderId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_ISDELWORK);
        params.put("workId", workId);
        params.put("brandId", brandId + "");
        params.put("userId", userId + "");
        params.put("senderId", senderId + "");
        send(params, IsDelWorkBean.class, callback);
    }

    /** Marks every message of one type read. */
    public static void setMsgStateAllRead(String msgType, String brandId, RequestCallback callback) {
        Map<String, String> params = params(MsgAction.ACTION_GET_MSG_SETALLREAD);
        params.put("msgType", msgType);
        params.put("brandId", brandId);
        send(params, null, callback);
    }

    private static Map<String, String> params(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("REQUEST_MODULES", MsgAction.class.getName());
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
        } else if (responseType != null) {
            request.setResponseType(responseType);
        }
        AppContextInitializer.getInstance().addRequest(request);
    }
}
