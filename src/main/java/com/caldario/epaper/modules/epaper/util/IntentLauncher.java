/*
 * Opens the app's screens through static methods that each build an intent, put the caller's
 * values under string keys and start the target from the given activity or fragment. Most
 * launchers are one-shot calls with no shared state. The sentence-repeat launcher is the
 * exception: it chains two asynchronous SerializableCache loads, with keys from UserShareKeys, and
 * only then picks the repeat or the result screen. Launchers that use startActivityForResult
 * deliver the outcome to the caller's onActivityResult under the given request code, except the
 * sentence-result launcher, which always uses 23. The methods at the end forward their arguments
 * unchanged to the launchers above them.
 */
package com.caldario.epaper.modules.epaper.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.caldario.epaper.modules.cordva.html.NewLsWorkRcordActivity;
import com.caldario.epaper.modules.cordva.html.TestActicity;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.ui.AddBookActivity;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.DoWorkBrowerActivity;
import com.caldario.epaper.modules.epaper.ui.EditBookActivity;
import com.caldario.epaper.modules.epaper.ui.ListenSpeakResultActivity;
import com.caldario.epaper.modules.epaper.ui.NewContentActivity;
import com.caldario.epaper.modules.epaper.ui.SearchBookActivity;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.LswRedoActivity;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.NewListenSpeakActivity;
import com.caldario.epaper.modules.evaluate.bean.SentenceAnswerBean;
import com.caldario.epaper.modules.evaluate.bean.SentencesDetail;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.evaluate.ui.SentenceAllActivity;
import com.caldario.epaper.modules.evaluate.ui.SentenceRepeatActivity;
import com.caldario.epaper.modules.evaluate.ui.SentenceResultActivity;
import com.caldario.epaper.modules.evaluate.ui.StressActivity;
import com.caldario.epaper.modules.evaluate.ui.WordReadActivity;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.FilePaths;
import com.caldario.libs.utils.CWSys;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Static launchers that fill in the extras for each screen and then start it. Every intent except
 * the settings one is built by buildIntent with goBackId. Extra keys are shared across targets,
 * but the value type varies by launcher. INTENT_FLAG_OBJ holds a Module, an EpaperInfo or a
 * WordDetail, and INTENT_FLAG_OBJ_LIST holds answers, strings, servers or books. A receiving
 * activity must read each key as the type its own launchers put in.
 */
public class IntentLauncher extends ImageHelper {

    // listenspeak new
    public static void startNewListenSpeakActivity(int goBackId, Activity activity, String workId,
            DownLoadInfo downloadInfo, com.caldario.epaper.modules.epaper.bean.Module module, int position,
            String classId, String jsonVersion, String resPath, int action, int requestOpenCode,
            int serviceId, WorkContents recourseWorkContents, int redoIndex) {
        // The extras set here can travel further: if the screen opened here later calls
        // startListenSpeakResultActivity, that launcher copies this intent's extras first. Keys
        // that it does not reset, such as INTENT_FLAG_STR and INTENT_FLAG_REDO_QUES_INDEX, then
        // reach the result screen unchanged.
        Intent intent = buildIntent(goBackId, activity,
                NewListenSpeakActivity.class);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        // jsonVersion goes under the generic INTENT_FLAG_STR key, so the receiver must read it
        // from there and not from a version-specific key.
        intent.putExtra("INTENT_FLAG_STR", jsonVersion);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        intent.putExtra("INTENT_FLAG_ACTION", action);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        // The listen-speak launchers use INTENT_FLAG_LSW_WORK_CONTENTS, a different key from the
        // INTENT_FLAG_WORK_CONTENTS that the word-read and hearing launchers fill, so a receiver
        // must read the key that matches its launcher.
        intent.putExtra("INTENT_FLAG_LSW_WORK_CONTENTS", recourseWorkContents);
        intent.putExtra("INTENT_FLAG_REDO_QUES_INDEX", redoIndex);
        // The result comes back to the calling activity under requestOpenCode.
        activity.startActivityForResult(intent, requestOpenCode);
    }
    
    public static void startListenSpeakResultActivity(int goBackId, Activity activity, DownLoadInfo downloadInfo,
            com.caldario.epaper.modules.epaper.bean.Module module, String resPath, int position,
            String workId, String classId, int costTimes, int serviceId, ArrayList<LswAnswer> answerList,
            ListenspeakExam exam, int requestCode, WorkContents recourseContents, int action) {
        // Builds the listen-speak result screen on top of the extras the current screen was opened
        // with.
        Intent intent = buildIntent(goBackId, activity,
                ListenSpeakResultActivity.class);
        // Copies every extra of the calling activity's intent before the puts below, so those puts
        // override any matching key. Extras that are not reset pass through as they were. Moving
        // this line after the puts would let the caller's old values overwrite the new ones.
        intent.putExtras(activity.getIntent());
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_LSW_EXAM", exam);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        intent.putExtra("INTENT_FLAG_WORK_TIME", costTimes);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        // The answers go under INTENT_FLAG_OBJ_LIST and the exam under INTENT_FLAG_LSW_EXAM. This
        // is the same pair of keys that startLswRedoActivity fills.
        intent.putExtra("INTENT_FLAG_OBJ_LIST", answerList);
        intent.putExtra("INTENT_FLAG_LSW_WORK_CONTENTS", recourseContents);
        intent.putExtra("INTENT_FLAG_ACTION", action);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 发音题
     * @param goBackId
     * @param activity
     * @param workId
     * @param downloadInfo
     * @param module
     * @param requestContent
     * @param resPath
     * @param position
     * @param serviceType
     * @param requestCode
     * @param classId
     * @param workContent
     */
    public static void startWordReadActivity(int goBackId, Activity activity, String workId,
            DownLoadInfo downloadInfo, com.caldario.epaper.modules.epaper.bean.Module module,
            RequirementContent requestContent, String resPath, int position, int serviceType,
            int requestCode,String classId, String workContent, int contentId, boolean answerflag, WorkContents workContents) {
        // Opens the word-read screen for a work item; startWordReadActivityForDetail opens the
        // same screen with a WordDetail in place of the module.
        Intent intent = buildIntent(goBackId, activity, WordReadActivity.class);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_REQU_CONTENT", requestContent);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        intent.putExtra("INTENT_FLAG_TYPE", serviceType);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        // contentId goes under INTENT_FLAG_SERVICE_ID here. The sentence launchers instead put
        // serviceId there and contentId under INTENT_FLAG_CONTENTID.
        intent.putExtra("INTENT_FLAG_SERVICE_ID", contentId);
        // INTENT_FLAG_ID holds a boolean here, while the work-browser and work-record launchers
        // put a String work id under the same key.
        intent.putExtra("INTENT_FLAG_ID", answerflag);
        // A null workContent or workContents leaves its key out entirely, so the receiver finds
        // the extra missing and falls back to its own default.
        if(workContent != null){
            intent.putExtra("INTENT_FLAG_WORK_CONTENT", workContent);
        }
        if(workContents != null){
            intent.putExtra("INTENT_FLAG_WORK_CONTENTS", workContents);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * 生词表跳转发音题
     * @param goBackId
     * @param activity
     * @param wordDetail
     * @param answerflag
     * @param serviceType
     * @param uuid
     * @param requestCode
     */
    public static void startWordReadActivityForDetail(int goBackId, Activity activity, WordDetail wordDetail,
            boolean answerflag, int serviceType, String uuid, int requestCode) {
        // The WordDetail takes the INTENT_FLAG_OBJ slot, and no work id, download info or resource
        // path is sent. The receiver must therefore cope with those keys being absent when
        // answerflag and INTENT_FLAG_UUID are the only context.
        Intent intent = buildIntent(goBackId, activity, WordReadActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", wordDetail);
        intent.putExtra("INTENT_FLAG_ID", answerflag);
        intent.putExtra("INTENT_FLAG_TYPE", serviceType);
        intent.putExtra("INTENT_FLAG_UUID", uuid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSentenceRepeatActivity(final int goBackId, final Activity activity, final String workId,
            final DownLoadInfo downloadInfo, final com.caldario.epaper.modules.epaper.bean.Module module,
            final RequirementContent requestContent, final String resPath, final int position, final int serviceType,
            final int requestCode, final int serviceId, final String classId, final int contentId, final String sentResult) {
        // The intent is filled completely before any lookup and kept final, so whichever cache
        // callback fires last can start it unchanged.
        final Intent intent = buildIntent(goBackId, activity,
                SentenceRepeatActivity.class);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_REQU_CONTENT", requestContent);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_TYPE", serviceType);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent.putExtra("INTENT_FLAG_CONTENTID", contentId);
        intent.putExtra("INTENT_FLAG_SENT_RESULT", sentResult);
        // The repeat screen saves the answers and their state under the session uuid that it keeps
        // for this work and type.
        final String uuid = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo,
                module, position, workId, serviceType), null);
        // The stored uuid fills the klmName slot of the record key, and if none was stored the
        // null default is passed on as it is. In the uuid key lookup above, workId fills the type
        // parameter and serviceType fills doWorkType.
        String key = UserShareKeys.getSentenceRecordKey(downloadInfo, module, position, workId, uuid);
        // Step one loads the saved answer list. Every outcome of this and the nested load ends in
        // exactly one startActivityForResult call.
        SerializableCache.getInstance().loadSerializable(key, new RequestCallback() {

            @Override
            public void success(Object argObj) {
                // The cache entry under the record key is expected to be an ArrayList; its element
                // type is not checked at this cast.
                final ArrayList<SentenceAnswerBean> list = (ArrayList<SentenceAnswerBean>) argObj;
                // A null or empty list means nothing was answered in this session, so the repeat
                // screen opens directly without reading the state.
                if (null == list || list.size() <= 0) {
                    activity.startActivityForResult(intent, requestCode);
                } else {// 如果有记录，检测是需要跳到正在上传还是直接跳到doneTask,还是跳到默认即第一题
                    // The state is read only once answers exist, under the same session uuid.
                    String stateKey = UserShareKeys.getSentenceStateKey(downloadInfo,
                            module, position, workId, uuid);
                    // Step two runs only when answers exist. It reads the saved upload state under
                    // the same session uuid.
                    SerializableCache.getInstance().loadSerializable(
                            stateKey, new RequestCallback() {

                                @Override
                                public void failed(Object obj) {
                                    // If the state cannot be loaded, the repeat screen opens, just
                                    // as if no answers were saved.
                                    activity.startActivityForResult(intent,
                                            requestCode);
                                }

                                @Override
                                public void failed(int code,
                                        Object obj) {
                                    // Routes the coded failure to the plain overload so both
                                    // failure paths behave alike.
                                    failed(null);
                                }

                                @Override
                                public void success(Object argObj) {
                                    Integer lastRecordSavedState = (Integer) argObj;
                                    // Only these two saved states redirect to the result screen.
                                    // Any other value, or none saved, reopens the repeat screen.
                                    if (lastRecordSavedState != null && (lastRecordSavedState
                                            .equals(SentenceResultActivity.SAVE_STATUS_PENDING)
                                            || lastRecordSavedState
                                                    .equals(SentenceResultActivity.DEFAULT_UPLOAD_FAIL_FLAG))) {
                                        // For example, when answers are saved and the state equals
                                        // SAVE_STATUS_PENDING, the result screen receives the
                                        // saved list and that state as its upload-fail flag. The
                                        // request code passed in is not used on this path.
                                        startSentenceResultActivity(goBackId,
                                                activity, workId,
                                                downloadInfo, module,
                                                requestContent, resPath,
                                                position, serviceType,
                                                serviceId, classId,
                                                contentId, list,
                                                lastRecordSavedState, sentResult);
                                    } else {
                                        // Covers both a null state and any state other than the
                                        // two listed.
                                        activity.startActivityForResult(
                                                intent, requestCode);
                                    }
                                }

                            });
                }
            }

            @Override
            public void failed(int code, Object obj) {
                // Coded failures from the record load fall through to the plain failure handler
                // below.
                failed(null);
            }

            @Override
            public void failed(Object obj) {
                // If the answers cannot be loaded, the repeat screen opens just as it would with
                // no answers.
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public static void startSentenceResultActivity(int goBackId, Activity activity, String workId,
            DownLoadInfo downloadInfo, com.caldario.epaper.modules.epaper.bean.Module module,
            RequirementContent requestContent, String resPath, int position,
            int serviceType, int serviceId, String classId, int contentId,
            ArrayList<SentenceAnswerBean> list, int uploadFailFlag, String sentResult) {
        // Called directly by callers and by startSentenceRepeatActivity when a saved state
        // redirects there.
        Intent intent = buildIntent(goBackId, activity,
                SentenceResultActivity.class);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_REQU_CONTENT", requestContent);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_TYPE", serviceType);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent.putExtra("INTENT_FLAG_CONTENTID", contentId);
        // The answer list travels under INTENT_FLAG_SENTENCE_REUSLT, not under
        // INTENT_FLAG_OBJ_LIST.
        intent.putExtra("INTENT_FLAG_SENTENCE_REUSLT", list);
        // uploadFailFlag carries the saved state that led here; for example, when reached from the
        // repeat flow it is SAVE_STATUS_PENDING or DEFAULT_UPLOAD_FAIL_FLAG.
        intent.putExtra("INTENT_FLAG_UPLOAD_FAIL", uploadFailFlag);
        intent.putExtra("INTENT_FLAG_SENT_RESULT", sentResult);
        // The request code is fixed at 23 rather than taken from the caller, so onActivityResult
        // must match 23.
        activity.startActivityForResult(intent, 23);
    }

    /**
     * 显示所有句子列表的跳转
     * @param goBackId
     * @param activity
     * @param sentenceList
     * @param listenRecord
     * @param sentenceIndex
     */
    public static void startSentenceAllActivity(int goBackId, Activity activity,
            ArrayList<SentencesDetail> sentenceList,
            com.caldario.epaper.modules.epaper.bean.Module listenRecord, int sentenceIndex) {
        // Started without a request code, so no result returns to the caller.
        Intent intent = buildIntent(goBackId, activity,
                SentenceAllActivity.class);
        intent.putExtra("INTENT_FLAG_SENTENCES_LIST", sentenceList);
        intent.putExtra("INTENT_FLAG_OBJ", listenRecord);
        intent.putExtra("INTENT_FLAG_POSITION", sentenceIndex);
        activity.startActivity(intent);
    }

    /**
     * 重音题跳转
     * @param goBackId
     * @param activity
     * @param sentenceList
     * @param sentencesAn
     * @param questionIndex
     * @param requestCode
     * @param listenRecord
     * @param position
     * @param type
     */
    public static void startStressActivity(int goBackId, Activity activity,
            ArrayList<SentencesDetail> sentenceList,
            ArrayList<SentenceAnswerBean> sentencesAn, int questionIndex,
            int requestCode, com.caldario.epaper.modules.epaper.bean.Module listenRecord, int position,
            int type) {
        // The module travels as listenRecord under INTENT_FLAG_OBJ, and questionIndex and position
        // go under separate keys.
        Intent intent = buildIntent(goBackId, activity, StressActivity.class);
        intent.putExtra("INTENT_FLAG_SENTENCES_LIST", sentenceList);
        intent.putExtra("INTENT_FLAG_SENT_AN", sentencesAn);
        intent.putExtra("INTENT_FLAG_SENT_INDEX", questionIndex);
        intent.putExtra("INTENT_FLAG_OBJ", listenRecord);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startTheHearingActivity(int goBackId, Activity activity,
            DownLoadInfo downloadInfo,
            com.caldario.epaper.modules.epaper.bean.Module module, int position) {
        // This variant alone sends download info. Together, the three hearing launchers send
        // different subsets of keys.
        Intent intent = buildIntent(goBackId, activity,
                TheHearingActivity.class);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        activity.startActivity(intent);
    }
    public static void startTheHearingActivityWithContents(int goBackId, Activity activity, com.caldario.epaper.modules.epaper.bean.Module module, ArrayList<String> list,
    		WorkContents workContents) {
        // The string list goes under INTENT_FLAG_OBJ_LIST and the contents under
        // INTENT_FLAG_WORK_CONTENTS, with no download info or position.
        Intent intent = buildIntent(goBackId, activity,
                TheHearingActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", list);
        intent.putExtra("INTENT_FLAG_WORK_CONTENTS", workContents);
        activity.startActivity(intent);
    }
    public static void startTheHearingActivityWithAnswer(Answer answer, int goBackId, Activity activity, com.caldario.epaper.modules.epaper.bean.Module module, ArrayList<String> list) {
        // Same keys as the contents variant except that an Answer replaces the WorkContents under
        // INTENT_FLAG_ANSWER.
        Intent intent = buildIntent(goBackId, activity,
                TheHearingActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", list);
        intent.putExtra("INTENT_FLAG_ANSWER", answer);
        activity.startActivity(intent);
    }
    public static void startCatalogNewActivity(int goBackId, Activity activity,
            EpaperInfo epaperInfo, int serviceType, int requestOpenCourse,int serviceId) {
        // serviceType goes under INTENT_FLAG_ACTION, not under INTENT_FLAG_TYPE.
        Intent intent = buildIntent(goBackId, activity,
                CatalogNewActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", epaperInfo);
        intent.putExtra("INTENT_FLAG_ACTION", serviceType);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        activity.startActivityForResult(intent, requestOpenCourse);
    }
    /**
     * 启动目录页
     *
     * @param goBackId
     * @param activity
     * @param epaperInfo
     * @param serviceType
     * @param requestOpenCourse
     * @param serviceId
     */
    public static void startCatalogNewActivityQuick(int goBackId, Activity activity,
            EpaperInfo epaperInfo, int serviceType, int requestOpenCourse,int serviceId) {
        // Puts exactly the same extras and request code as startCatalogNewActivity.
        Intent intent = buildIntent(goBackId, activity,
                CatalogNewActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", epaperInfo);
        intent.putExtra("INTENT_FLAG_ACTION", serviceType);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        activity.startActivityForResult(intent, requestOpenCourse);
    }
    public static void startCatalogNewActivityWithServers(int goBackId, Activity activity,
            EpaperInfo epaperInfo, int serviceType, int requestOpenCourse,List<EpaperInfo.Server> servers) {
        // Sends the server list in place of serviceId, so INTENT_FLAG_SERVICE_ID is absent on this
        // path.
        Intent intent = buildIntent(goBackId, activity,
                CatalogNewActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", epaperInfo);
        intent.putExtra("INTENT_FLAG_ACTION", serviceType);
        // The cast picks the Serializable overload of putExtra. It throws ClassCastException at
        // runtime if the list passed in is not Serializable.
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable)servers);
        activity.startActivityForResult(intent, requestOpenCourse);
    }

    public static void startNewContentActivity(int goBackId, Activity activity, DownLoadInfo downloadInfo,
    		int serviceType, EpaperInfo epaperInfo, List<EpaperInfo.Server> servers) {
        // serviceType goes under INTENT_FLAG_SERVICE_ID here, whereas the catalog launchers put it
        // under INTENT_FLAG_ACTION.
        Intent intent = buildIntent(goBackId, activity,
                NewContentActivity.class);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceType);
        intent.putExtra("INTENT_FLAG_OBJ", epaperInfo);
        // Same Serializable requirement on the list as in startCatalogNewActivityWithServers.
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        activity.startActivity(intent);
    }

    public static void startDoWorkBrowserActivity(int goBackId, Activity activity,int taskType ,DownLoadInfo downloadInfo,
                                                  com.caldario.epaper.modules.epaper.bean.Module module, int position,
                                                  String from, String workId, String path,
                                                  String teacherComment) {
        // Opens the work-browser screen without an answer; startDoWorkBrowserActivityWithAnswer
        // opens the same screen with one.
        Intent intent = buildIntent(goBackId, activity,DoWorkBrowerActivity.class);
        // An int goes under INTENT_STRING_TYPE, so the receiver must read this key as an int.
        intent.putExtra("INTENT_STRING_TYPE",taskType);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        // The from value goes under INTENT_FLAG_UUID.
        intent.putExtra("INTENT_FLAG_UUID", from);
        // workId goes under INTENT_FLAG_ID, not under the INTENT_FLAG_WORK_ID used by the
        // listen-speak and sentence launchers.
        intent.putExtra("INTENT_FLAG_ID", workId);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", path);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", path);
        intent.putExtra("INTENT_FLAG_TEACHER_COMMENT", teacherComment);
        activity.startActivity(intent);
    }

    public static void startNewLsWorkRecordActivity(String teacherComment,int goBackId, Activity activity, DownLoadInfo downloadInfo,
                                                   com.caldario.epaper.modules.epaper.bean.Module module, String resPath,
                                                   String workId, String userName, int workStatus, int position) {
        // teacherComment comes first in this parameter list, before goBackId, unlike most
        // launchers here.
        Intent intent = buildIntent(goBackId, activity,
        		NewLsWorkRcordActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_TEACHER_COMMENT", teacherComment);
        intent.putExtra("INTENT_FLAG_ID", workId);
        // userName goes under INTENT_STRING_TITLE, the key that the with-answer browser launcher
        // uses for workName.
        intent.putExtra("INTENT_STRING_TITLE", userName);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        intent.putExtra("INTENT_FLAG_WORK_STATUS", workStatus);
        intent.putExtra("INTENT_FLAG_POSITION", position);

        activity.startActivity(intent);
    }
    /**
     * 启动作业详情页，带answer
     * @param answer 携带的对比答案
     * @param goBackId
     * @param activity
     * @param downloadInfo
     * @param module
     * @param position
     * @param from
     * @param workId
     * @param path
     */
    public static void startDoWorkBrowserActivityWithAnswer(Answer answer, int goBackId, Activity activity, int taskType, DownLoadInfo downloadInfo,
            com.caldario.epaper.modules.epaper.bean.Module module, int position, String from, String workId,
            String path, String workName) {
        // Unlike startDoWorkBrowserActivity, this sends no teacher comment and adds the Answer and
        // a title.
        Intent intent = buildIntent(goBackId, activity,
                DoWorkBrowerActivity.class);
        intent.putExtra("INTENT_STRING_TYPE",taskType);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_UUID", from);
        intent.putExtra("INTENT_FLAG_ID", workId);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", path);
        intent.putExtra("INTENT_FLAG_ANSWER", answer);
        intent.putExtra("INTENT_STRING_TITLE", workName);
        activity.startActivity(intent);
    }
    
    public static void startAddBookActivityFromFragment(int goBackId, Activity activity, Fragment fragment,
            int requestCode) {
        // Only the intent is built from the activity. The fragment starts it, so the result goes
        // to the fragment's onActivityResult.
        Intent intent = buildIntent(goBackId, activity,
                AddBookActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 启动添加书籍页
     * @param goBackId
     * @param activity
     * @param requestCode
     */
    public static void startAddBookActivity(int goBackId, Activity activity, int requestCode) {
        Intent intent = buildIntent(goBackId, activity,
                AddBookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * 从书城启动添加书籍页
     * @param goBackId
     * @param activity
     * @param service
     * @param requestCode
     */
    public static void startAddBookActivityWithService(int goBackId, Activity activity, Service service,
            int requestCode) {
        Intent intent = buildIntent(goBackId, activity,
                AddBookActivity.class);
        // These two keys lack the INTENT_FLAG_ prefix, so the add-book screen must read them as
        // written here.
        intent.putExtra("service", service);
        intent.putExtra("fromBookShop", true);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startEditBookActivity(int goBackId, Activity activity, Fragment fragment,
            List<EpaperInfo> epaperInfos,
            int requestCode) {
        // The list cast needs a Serializable implementation, and the fragment receives the result.
        Intent intent = buildIntent(goBackId, activity,
                EditBookActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable)epaperInfos);
        fragment.startActivityForResult(intent, requestCode);
    }
    
    public static void openSettings(int goBackId, Activity activity) {
        // This is the system settings screen, not an app activity, so buildIntent is bypassed.
        // goBackId travels only as the GO_BACK_ID extra.
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        intent.putExtra("GO_BACK_ID", goBackId);
        activity.startActivity(intent);
    }
    
    public static void startSearchBookActivity(int goBackId, Activity activity,
            int requestCode) {
        // Carries no extras beyond what buildIntent adds.
        Intent intent = buildIntent(goBackId, activity,
                SearchBookActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    public static void startTestActivity(int goBackId, Activity activity) {
        Intent intent = buildIntent(goBackId, activity,
                TestActicity.class);
        activity.startActivity(intent);
    }
    
    //listenspeak new
    public static void startLswRedoActivity(int goBackId, Activity activity, DownLoadInfo downloadInfo,
            com.caldario.epaper.modules.epaper.bean.Module module, String resPath, int position,
            String workId, String classId, int costTimes, int serviceId, ArrayList<LswAnswer> answerList,
            ListenspeakExam exam, int requestCode, WorkContents recourseContents, int action ,ArrayList<Boolean> isDoRedordList) {
        // Unlike the result launcher, this one does not copy the caller's extras, and it starts
        // the screen without expecting a result.
        Intent intent = buildIntent(goBackId, activity,
                LswRedoActivity.class);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downloadInfo);
        intent.putExtra("INTENT_FLAG_LSW_EXAM", exam);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        intent.putExtra("INTENT_FLAG_WORK_TIME", costTimes);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent.putExtra("INTENT_FLAG_CHECKED_RESOURCE", resPath);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", answerList);
        intent.putExtra("INTENT_FLAG_LSW_WORK_CONTENTS", recourseContents);
        intent.putExtra("INTENT_FLAG_ACTION", action);
        // One Boolean per entry of the caller's list is passed under this key.
        intent.putExtra("INTENT_FLAG_LSW_IS_DO_REDORD", isDoRedordList);
        activity.startActivity(intent);
    }

    // ==================== the same launchers under the names other screens call ====================

    /** 书籍详情/目录; same as {@link #startCatalogNewActivity}. */
    public static void startBookDetail(int goBackId, Activity activity,
            EpaperInfo epaperInfo, int serviceType, int requestOpenCourse, int serviceId) {
        // The argument order is kept as in the target, so either name can be used interchangeably.
        startCatalogNewActivity(goBackId, activity, epaperInfo, serviceType, requestOpenCourse, serviceId);
    }

    /** 书籍详情/目录 with the book's servers; same as {@link #startCatalogNewActivityWithServers}. */
    public static void jumpToEpaperDetail(int goBackId, Activity activity,
            EpaperInfo epaperInfo, int serviceType, int requestOpenCourse, List<EpaperInfo.Server> servers) {
        startCatalogNewActivityWithServers(goBackId, activity, epaperInfo, serviceType, requestOpenCourse, servers);
    }

    /** 书架管理; same as {@link #startEditBookActivity}. */
    public static void startBookManage(int goBackId, Activity activity, Fragment fragment,
            List<EpaperInfo> epaperInfos, int requestCode) {
        startEditBookActivity(goBackId, activity, fragment, epaperInfos, requestCode);
    }

    /** 添加书籍 from the bookcase; same as {@link #startAddBookActivityFromFragment}. */
    public static void startAddBook(int goBackId, Activity activity, Fragment fragment, int requestCode) {
        startAddBookActivityFromFragment(goBackId, activity, fragment, requestCode);
    }

    /** 添加书籍; same as {@link #startAddBookActivity}. */
    public static void jumpToBookcase(int goBackId, Activity activity, int requestCode) {
        startAddBookActivity(goBackId, activity, requestCode);
    }

    /** Same as {@link #startDoWorkBrowserActivity}. */
    public static void jumpToListenSpeak(int goBackId, Activity activity, int taskType, DownLoadInfo downloadInfo,
            com.caldario.epaper.modules.epaper.bean.Module module, int position,
            String from, String workId, String path, String teacherComment) {
        startDoWorkBrowserActivity(goBackId, activity, taskType, downloadInfo, module, position, from, workId, path,
                teacherComment);
    }

    /** Same as {@link #startDoWorkBrowserActivityWithAnswer}. */
    public static void startAnswerDetail(Answer answer, int goBackId, Activity activity, int taskType,
            DownLoadInfo downloadInfo, com.caldario.epaper.modules.epaper.bean.Module module, int position,
            String from, String workId, String path, String workName) {
        startDoWorkBrowserActivityWithAnswer(answer, goBackId, activity, taskType, downloadInfo, module, position,
                from, workId, path, workName);
    }

    /** Same as {@link #startTheHearingActivityWithAnswer}. */
    public static void jumpToRepeatPlayback(Answer answer, int goBackId, Activity activity,
            com.caldario.epaper.modules.epaper.bean.Module module, ArrayList<String> list) {
        startTheHearingActivityWithAnswer(answer, goBackId, activity, module, list);
    }

    /** Same as {@link #startTheHearingActivityWithAnswer}. */
    public static void startRepeatAudio(Answer answer, int goBackId, Activity activity,
            com.caldario.epaper.modules.epaper.bean.Module module, ArrayList<String> list) {
        startTheHearingActivityWithAnswer(answer, goBackId, activity, module, list);
    }

    /** Same as {@link #startNewLsWorkRecordActivity}. */
    public static void startWorkDetail(String teacherComment, int goBackId, Activity activity,
            DownLoadInfo downloadInfo, com.caldario.epaper.modules.epaper.bean.Module module, String resPath,
            String workId, String userName, int workStatus, int position) {
        // teacherComment stays the first argument here, matching the target's order.
        startNewLsWorkRecordActivity(teacherComment, goBackId, activity, downloadInfo, module, resPath, workId,
                userName, workStatus, position);
    }
}
