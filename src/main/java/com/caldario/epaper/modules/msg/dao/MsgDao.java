package com.caldario.epaper.modules.msg.dao;

import com.caldario.mobilelib.callback.RequestCallback;

/**
 * Messages and the works they are about.
 */
public class MsgDao {

    private static MsgDao instance;

    private MsgDao() {
    }

    public static synchronized MsgDao getInstance() {
        if (instance == null) {
            instance = new MsgDao();
        }
        return instance;
    }

    /** One row per sender and type: ArrayList of MessageInfo. */
    public void getMessageList(int brandId, long userId, RequestCallback callback) {
        MsgRequest.getMessageList(brandId, userId, callback);
    }

    /** One page of one type's messages: BasePaging of MessageInfo. */
    public void getMsgsBySenderId(int brandId, long userId, int msgType, int page, int pageSize,
                                  RequestCallback callback) {
        MsgRequest.getMsgsBySenderId(brandId, userId, msgType, page, pageSize, callback);
    }

    /** Unread messages per type: List of MessageCount. */
    public void getNetMsgCount(int brandId, long userId, RequestCallback callback) {
        MsgRequest.getNoReadMsgCount(brandId, userId, callback);
    }

    /** One work with its contents: MyWork. */
    public void getUserWorkDetail(String workId, long userId, RequestCallback callback) {
        MsgRequest.getUserWorkDetail(workId, userId, callback);
    }

    /** One done work content: WorkContents. */
    public void getDoWorkInfoFromNet(String doWorkId, RequestCallback callback) {
        MsgRequest.getDoWorkInfo(doWorkId, callback);
    }

    public void setUserPushId(int brandId, long userId, String tag, int type, String pushId,
                              RequestCallback callback) {
        MsgRequest.setUserPushId(brandId, userId, tag, type, pushId, callback);
    }
}
