package com.caldario.epaper.modules.scan.navigation;

import android.app.Activity;
import android.content.Intent;

import com.answercard.engine.AnswerCardEngine;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.scan.ui.AnswerCardUploadActivity;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRInfoActivity;
import com.caldario.epaper.modules.scan.ui.SelectClassActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.ui.BrowserActivity;
import com.caldario.mobilelib.utils.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the scanner and the screens a scanned code leads to.
 */
public class ScanNavigator extends ImageHelper {

    /** The scanner in mode 1 (QR code), 2 (answer card) or 3 (newspaper brand). */
    public static void openScanner(Activity activity, int mode, int goBackId) {
        Intent intent = buildIntent(goBackId, activity, CaptureActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", mode);
        activity.startActivity(intent);
    }

    /** The scanner for an answer card that belongs to an earlier answer (photograph it again). */
    public static void jumpToCamera(Activity activity, int mode, Answer answer) {
        Intent intent = buildIntent(0, activity, CaptureActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", mode);
        intent.putExtra("intent_flag_answer", answer);
        activity.startActivity(intent);
    }

    /**
     * The package behind a scanned code, to download. noData shows the "nothing here" page
     * instead.
     */
    public static void jumpToScanResult(int goBackId, Activity activity, DownLoadInfo info, String url,
                                        boolean noData, List<EpaperInfo.Server> servers) {
        Intent intent = buildIntent(goBackId, activity, EpaperQRInfoActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", info);
        intent.putExtra("INTENT_FLAG_STR", url);
        intent.putExtra("INTENT_FLAG_TYPE", noData);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        activity.startActivity(intent);
    }

    /** The resources behind a scanned code of a downloaded chapter. */
    public static void jumpToBookDetail(int goBackId, Activity activity, DownLoadInfo info, String url,
                                        boolean preview) {
        Intent intent = buildIntent(goBackId, activity, EpaperQRDetailActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", info);
        intent.putExtra("INTENT_FLAG_STR", url);
        intent.putExtra("INTENT_FLAG_PRE_VIEW", preview);
        activity.startActivity(intent);
    }

    /** The resources behind the scanned code, once its chapter is downloaded. */
    public static void openDownloadedFile(int goBackId, Activity activity, DownLoadInfo info, String url,
                                          List<EpaperInfo.Server> servers) {
        openDownloadedFilePreview(goBackId, activity, info, url, servers, false);
    }

    public static void openDownloadedFilePreview(int goBackId, Activity activity, DownLoadInfo info, String url,
                                                 List<EpaperInfo.Server> servers, boolean preview) {
        Intent intent = buildIntent(goBackId, activity, EpaperQRDetailActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", info);
        intent.putExtra("INTENT_FLAG_STR", url);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) servers);
        intent.putExtra("INTENT_FLAG_PRE_VIEW", preview);
        activity.startActivity(intent);
    }

    /** A scanned address in the app's browser; type 1 is an ordinary page. */
    public static void jumpToBrowser(int goBackId, Activity activity, String title, String url,
                                     boolean isNormalPage, String extra) {
        Intent intent = buildIntent(goBackId, activity, BrowserActivity.class);
        intent.putExtra("INTENT_STRING_URL", url);
        intent.putExtra("INTENT_STRING_TITLE", title);
        intent.putExtra("INTENT_STRING_TYPE", isNormalPage ? 1 : 2);
        activity.startActivity(intent);
    }

    /** The two photographed sides of an answer card, to check and hand in. */
    public static void jumpToUpload(Activity activity, AnswerCardEngine.CardResult front,
                                    AnswerCardEngine.CardResult back, boolean hasAnswer) {
        Intent intent = buildIntent(0, activity, AnswerCardUploadActivity.class);
        ArrayList<String> pictures = new ArrayList<String>();
        if (front != null) {
            pictures.add(front.imagePath);
        }
        if (back != null) {
            pictures.add(back.imagePath);
        }
        intent.putStringArrayListExtra("INTENT_FLAG_OBJ_LIST", pictures);
        intent.putExtra("INTENT_FLAG_ANSWER", hasAnswer);
        activity.startActivity(intent);
    }

    /** Picks one of the classes; the result's INTENT_FLAG_OBJ is the chosen Clazz. */
    public static void jumpToSelectClass(int goBackId, Activity activity, int requestCode, List<Clazz> classes,
                                         Clazz selected) {
        Intent intent = buildIntent(goBackId, activity, SelectClassActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) classes);
        intent.putExtra("INTENT_FLAG_OBJ", selected);
        activity.startActivityForResult(intent, requestCode);
    }
}
