/*
 * Holds the message-module endpoint URLs, each built by appending a versioned path to the
 * inherited HOST, and overrides getActionUrl. That override resolves these nine endpoints to their
 * own constant and passes any other URL to the parent class.
 */
package com.caldario.epaper.modules.msg.dao;

import com.caldario.mobilelib.utils.UpgradeUrls;

public class MsgAction extends UpgradeUrls {
    /**
     * Each constant is the inherited HOST plus a path. The nine paths all differ, so no two
     * constants are equal.
     */
    public final static String ACTION_GET_NOREAD_MSGCOUNT = HOST + "/v5/message/getNoReadMsgCount";
    public final static   String ACTION_GET_MSG = HOST + "/v5/message/getMsgList";
    public final static   String ACTION_GET_MSG_BY_SENDERID = HOST + "/v5/message/getMsgsByType";
    public  final static   String ACTION_ISDELWORK = HOST + "/v6/epaperwork/isDelWork";  //删除作业
    public  final static    String ACTION_GET_MSG_PUSHID = HOST + "/v5/service/setuserpushId";
    public  final static    String ACTION_GET_MSG_SETREAD = HOST + "/v5/message/setRead";
    public  final static    String ACTION_GET_MSG_SETALLREAD = HOST + "/v5/message/setReadByType";
    public  final static    String ACTION_GET_MSG_WORKDETAIL = HOST + "/v5/epaperwork/getUserWorkDetail";//work detail
    public  final static    String ACTION_GET_DO_WORK_INFO = HOST + "/v5/epaperwork/getDoWorkInfo";//获取作业详情


       @Override
       public String getActionUrl(String url) {
        // The match uses equals on url, so url must be non-null. Because the paths differ, at most
        // one branch matches; a url equal to ACTION_GET_MSG returns ACTION_GET_MSG.
        if (url.equals(ACTION_GET_MSG_BY_SENDERID)) {
            return ACTION_GET_MSG_BY_SENDERID;
        } else if (url.equals(ACTION_GET_MSG)) {
            return ACTION_GET_MSG;
        } else if (url.equals(ACTION_GET_NOREAD_MSGCOUNT)) {
            return ACTION_GET_NOREAD_MSGCOUNT;
        } else if (url.equals(ACTION_GET_MSG_PUSHID)) {
            return ACTION_GET_MSG_PUSHID;
        } else if (url.equals(ACTION_GET_MSG_SETREAD)) {
            return ACTION_GET_MSG_SETREAD;
        } else if (url.equals(ACTION_GET_MSG_WORKDETAIL)) {
            return ACTION_GET_MSG_WORKDETAIL;
        } else if (url.equals(ACTION_GET_DO_WORK_INFO)) {
            return ACTION_GET_DO_WORK_INFO;
        } else if (url.equals(ACTION_GET_MSG_SETALLREAD)) {
            return ACTION_GET_MSG_SETALLREAD;
        } else if (url.equals(ACTION_ISDELWORK)) {
            return ACTION_ISDELWORK;
        }
        // Any url that matches none of the nine constants is resolved by UpgradeUrls.
        return super.getActionUrl(url);
    }

}
