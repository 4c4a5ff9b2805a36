/*
 * Static helpers that open the video-explanation, web-answer and video-player screens. Each builds
 * its intent with createIntent from goBackId, the calling activity and the target class, adds its
 * arguments as extras under INTENT_FLAG_* keys, and launches the screen. The player methods nest
 * part of their data in a Bundle stored under INTENT_FLAG_OBJ. Methods that take a requestCode use
 * startActivityForResult so the caller gets the result in onActivityResult; the others use
 * startActivity. The keys used here must match the ones the target screens read.
 */
package com.caldario.epaper.modules.viedoexplantion.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.CordovaWebViewTestActivity;
import com.caldario.epaper.modules.cordva.VideoExplainOnlineAnswerResultActivity;
import com.caldario.epaper.modules.cordva.html.NewVideoExplationActivity;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.ui.ListenSpeakVideoActivity;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;
import com.caldario.epaper.modules.viedoexplantion.player.VodPlayActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.utils.ImageHelper;
import com.lecloud.skin.entity.LeViedo;

import java.util.List;

public class VideoExplainNavigator extends ImageHelper {


    /**
     * 打开webView
     */
    public static void openCordovaWebView(int goBackId, Activity activity, int type,
                                          String workId, DownLoadInfo downLoadInfo, Module info,
                                          int position, Answer answer, String doId,
                                          String comment, String serviceTitle, int page,
                                          int serviceId, List<EpaperInfo.Server> servers, String classId, int requestCode) {
        // Every argument is passed through unchanged; doId goes under INTENT_FLAG_DO_WORK_ID and
        // page under INTENT_FLAG_H5_PAGE_TYPE_SOURCE, and the web screen reads them back under
        // those keys.
        Intent intent = createIntent(goBackId,activity, CordovaWebViewTestActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downLoadInfo);
        intent.putExtra("INTENT_FLAG_OBJ", info);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_DO_WORK_ID", doId);
        intent.putExtra("INTENT_FLAG_ANSWER", answer);
        intent.putExtra("INTENT_FLAG_TEACHER_COMMENT", comment);
        intent.putExtra("INTENT_FLAG_SERVICE_TITLE", serviceTitle);
        intent.putExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", page);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        // The cast selects the Serializable overload of putExtra, so a List that is not
        // Serializable throws ClassCastException here, while null passes.
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (java.io.Serializable) servers);
        intent.putExtra("INTENT_FLAG_CLASS_ID",classId);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * 打开视屏讲解
     */
    public static void openVideoExplanation(int goBackId, Activity activity, DownLoadInfo info, Module module, int position, String mComment, String serverTitle, int serviceId, List<EpaperInfo.Server> servers, EpaperInfo epaperInfo, String classId) {
        // Started without a request code, so no result comes back; the server list, EpaperInfo and
        // class id travel with the module and its position.
        Intent intent_interact = createIntent(goBackId,activity, NewVideoExplationActivity.class);
        intent_interact.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        intent_interact.putExtra("INTENT_FLAG_OBJ", module);
        intent_interact.putExtra("INTENT_FLAG_POSITION", position);
        intent_interact.putExtra("INTENT_FLAG_TEACHER_COMMENT", mComment);
        intent_interact.putExtra("INTENT_FLAG_SERVICE_TITLE", serverTitle);
        // A negative serviceId leaves the extra out, so the receiver falls back to its own
        // default; for example, -1 is skipped while 0 is stored.
        if (serviceId >= 0) {
            intent_interact.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        }
        intent_interact.putExtra("INTENT_FLAG_OBJ_LIST", (java.io.Serializable) servers);
        intent_interact.putExtra("INTENT_FLAG_EPAPER_INFO", epaperInfo);
        intent_interact.putExtra("INTENT_FLAG_CLASS_ID",classId);
        activity.startActivity(intent_interact);
    }

    /**
     * Preview variant of openVideoExplanation: it always stores serviceId, adds the preview flag,
     * and sends no server list, EpaperInfo or class id.
     */
    public static void openVideoExplanationPreview(int goBackId, Activity activity, DownLoadInfo info, Module module, int position, String mComment, String serverTitle, int serviceId, boolean preview) {
        Intent intent_interact = createIntent(goBackId,activity, NewVideoExplationActivity.class);
        intent_interact.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        intent_interact.putExtra("INTENT_FLAG_OBJ", module);
        intent_interact.putExtra("INTENT_FLAG_POSITION", position);
        intent_interact.putExtra("INTENT_FLAG_TEACHER_COMMENT", mComment);
        intent_interact.putExtra("INTENT_FLAG_SERVICE_TITLE", serverTitle);
        intent_interact.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent_interact.putExtra("INTENT_FLAG_PRE_VIEW", preview);
        activity.startActivity(intent_interact);
    }


    /**
     * 在线答题的结果页
     */
    public static void openOnlineAnswerResult(int goBackId, Activity activity, int requestCode, int type,
                                              String workId, Module info, int position,
                                              String doWorkId, boolean resubmit, int workTime,
                                              String workScore, int page, int serviceId, String classId, Answer answer) {
        // Result screen for online answers, started for a result; resubmit, workTime and workScore
        // travel as separate extras alongside the Answer.
        Intent intent = createIntent(goBackId,activity, VideoExplainOnlineAnswerResultActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_OBJ", info);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_DO_WORK_ID", doWorkId);
        intent.putExtra("INTENT_FLAG_RESUBMIT", resubmit);
        intent.putExtra("INTENT_FLAG_WORK_TIME", workTime);
        intent.putExtra("INTENT_FLAG_WORK_SCORE", workScore);
        intent.putExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", page);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent.putExtra("INTENT_FLAG_CLASS_ID", classId);
        intent.putExtra("INTENT_FLAG_ANSWER", answer);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * ce播放视频
     */
    public static void playVideo(int requestCode, String callbackId, int goBackId, Activity activity, String lastTimeCacheFilePath, String vuid, boolean isDownVideo, int serviceId, String videoName) {
        // When EApplication.cdeStarted is false, the method only shows a long toast, so nothing
        // starts and no result comes back for requestCode.
        if (!EApplication.cdeStarted) {
            Toast.makeText(activity, "CDE未初始化完成,不能播放...，请重启手机后重试", Toast.LENGTH_LONG).show();
        } else {
            Intent data = createIntent(goBackId,activity, VodPlayActivity.class);
            // Video type 1 marks this single-video entry. playPurchasedVideo sends 2 with a
            // different bundle layout, so the player must branch on this value.
            data.putExtra("INTENT_FLAG_VIEDO_TYPE", 1);
            Bundle bundle = new Bundle();
            // The cache file path goes under the bundle key uuid, next to vuid.
            bundle.putString("uuid", lastTimeCacheFilePath);
            bundle.putString("vuid", vuid);
            // The String callbackId goes under INTENT_FLAG_ID, and serviceId goes under
            // INTENT_FLAG_BTN.
            bundle.putString("INTENT_FLAG_ID", callbackId);
            data.putExtra("INTENT_FLAG_OBJ", bundle);
            data.putExtra("INTENT_FLAG_BTN", serviceId);
            data.putExtra("INTENT_FLAG_TITLE", videoName);
            activity.startActivityForResult(data, requestCode);
        }
    }

    /**
     * 回看或者回放视频播放
     */
    public static void playPurchasedVideo(EpaperInfo bookInfo, List<CheckValidServiceBean> checkValidServiceList,
                                          int serverId, List<LeViedo> leMediasList, LeViedo leMediasEntity,
                                          String product, int goBackId, Activity activity,boolean preview) {
        // Unlike playVideo, this starts the player without checking EApplication.cdeStarted.
        Intent intent = createIntent(goBackId,activity, VodPlayActivity.class);
        intent.putExtra("INTENT_FLAG_VIEDO_TYPE", 2);
        Bundle bundle = new Bundle();
        // Both lists are cast to Serializable in the same way as servers in openCordovaWebView, so
        // a List that is not Serializable throws ClassCastException.
        bundle.putSerializable("INTENT_FLAG_VIEDO_SERVERLIST", (java.io.Serializable) checkValidServiceList);
        bundle.putSerializable("INTENT_FLAG_SERVICE_ID", serverId);

        bundle.putSerializable("INTENT_FLAG_VIEDO_LEVIEDOLIST", (java.io.Serializable) leMediasList);
        bundle.putSerializable("INTENT_FLAG_VIEDO_LEVIEDO", leMediasEntity);

        bundle.putString("INTENT_FLAG_VIEDO_PRODUCTID", product);
        bundle.putSerializable("INTENT_FLAG_VIEDO_BOOK_FREE", bookInfo);
        intent.putExtra("INTENT_FLAG_OBJ", bundle);
        intent.putExtra("INTENT_FLAG_PRE_VIEW", preview);
        // Started with startActivity, so no result returns to the caller, unlike playVideo.
        activity.startActivity(intent);
    }

    /**
     * 打开听说的视频
     */
    public static void openListenSpeakVideo(int goBackId, Activity activity, int requestCode,
                                            String vuid, int playType, String recorderPath,
                                            String title) {
        Intent intent = createIntent(goBackId,activity, ListenSpeakVideoActivity.class);
        // The bundle always carries the play type and vuid; the recorder path key is added only
        // for playType 1 and is absent for any other type.
        Bundle b = new Bundle();
        b.putString("uuid", "YOUR_LECLOUD_UUID");
        b.putInt("KEY_PLAY_TYPE", playType);
        b.putString("vuid", vuid);
        // play type 1 plays the video together with a recording
        if (playType == 1) {
            b.putString("KEY_RECORDER_PATH", recorderPath);
        }
        intent.putExtra("INTENT_FLAG_OBJ", b);
        // The title sits on the intent itself, not inside the bundle stored under INTENT_FLAG_OBJ.
        intent.putExtra("KEY_TITLE", title);
        activity.startActivityForResult(intent, requestCode);
    }
}
