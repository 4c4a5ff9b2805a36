/*
 * Builds per-user storage keys. Each key asks FilePaths.buildResourceName for a name from the
 * download info, module, index, type and a fixed suffix, then appends an underscore and the
 * logged-in user's id, so two users on one device never share an entry. EApplication must hold
 * login info whenever a key is built.
 */
package com.caldario.epaper.modules.epaper.util;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;

public class UserShareKeys {
    /** 做作业页，uuid缓存Key*/
    public static String getDoWorkUuidKey(DownLoadInfo downloadInfo, Module mod, int index, String type, int doWorkType) {
        // The do-work type is joined onto the suffix literal: doWorkType 3 gives
        // "SHARE_KEY_DO_WORK_UUID3". This key takes no klmName argument, unlike the others.
        return FilePaths.buildResourceName(downloadInfo, mod, index, type, "SHARE_KEY_DO_WORK_UUID" + doWorkType) + "_"
                + EApplication.getInstance().getLoginInfo().getUserId();
    }
    /** 句子题记录key*/
    public static String getSentenceRecordKey(DownLoadInfo downloadInfo, Module mod, int index, String type, String klmName) {
        // In the sentence-repeat flow, klmName is the uuid read through getDoWorkUuidKey. The
        // record and state keys then differ only by suffix, which pairs the two entries of one
        // session.
        return FilePaths.buildResourceName(downloadInfo, mod, index, type, klmName,
                "SHARE_KEY_SENTENCE_RECORD") + "_"+ EApplication.getInstance().getLoginInfo().getUserId();
    }
    /** 句子题保存key*/
    public static String getSentenceStateKey(DownLoadInfo downloadInfo, Module mod, int index, String type, String klmName) {
        return FilePaths.buildResourceName(downloadInfo, mod, index, type, klmName,
                "SHARE_KEY_SENTENCE_STATE")+ "_" + EApplication.getInstance().getLoginInfo().getUserId();
    }
    /** 答案记录key*/
    public static String getAnswerRecordKey(DownLoadInfo downloadInfo, Module mod, int index, String type, String klmName) {
        return FilePaths.buildResourceName(downloadInfo, mod, index, type, klmName,
                "SHARE_KEY_ANSWER_RECORD")+ "_" + EApplication.getInstance().getLoginInfo().getUserId();
    }
    /** 做作业记录key*/
    public static String getDoWorkRecordKey(DownLoadInfo downloadInfo, Module mod, int index, String type, String historyId) {
        // The history id takes the klmName slot here, so each history gets its own record entry.
        return FilePaths.buildResourceName(downloadInfo, mod, index, type, historyId,
                "SHARE_KEY_DO_WORK_RECORD")+ "_" + EApplication.getInstance().getLoginInfo().getUserId();
    }
    /** 在线做作业key*/
    public static String getOnlineAnswerRecordKey(DownLoadInfo downloadInfo, Module mod, int index, String type, String klmName) {
        return FilePaths.buildResourceName(downloadInfo, mod, index, type, klmName,
                "SHARE_KEY_ONLINE_ANSWER_RECORD")+ "_" + EApplication.getInstance().getLoginInfo().getUserId();
    }

}
