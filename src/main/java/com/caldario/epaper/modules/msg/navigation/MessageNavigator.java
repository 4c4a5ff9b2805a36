package com.caldario.epaper.modules.msg.navigation;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.modules.msg.ui.MyMessageActivity;
import com.caldario.epaper.modules.msg.ui.WorkDetailActivity;
import com.caldario.epaper.modules.msg.ui.WorkMessageActivity;
import com.caldario.mobilelib.utils.ImageHelper;

/**
 * Opens the message screens.
 */
public class MessageNavigator extends ImageHelper {

    /** The list of message senders. */
    public static void openMessages(Activity activity, int goBackId, int requestCode) {
        Intent intent = buildIntent(goBackId, activity, MyMessageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The messages of one sender and type; RESULT_OK when the user went on to a work. */
    public static void openMessage(Activity activity, int goBackId, MessageInfo info, int requestCode) {
        Intent intent = buildIntent(goBackId, activity, WorkMessageActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", info);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The detail of one work: its contents, to download and do. */
    public static void openWorkDetail(Activity activity, int goBackId, String workId, String workName) {
        Intent intent = buildIntent(goBackId, activity, WorkDetailActivity.class);
        intent.putExtra("workId", workId);
        intent.putExtra("workName", workName);
        activity.startActivity(intent);
    }
}
