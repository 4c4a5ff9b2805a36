/*
 * Sends a message to QQ or QQ Zone through QqShareSdk, then shows the outcome as a toast on the
 * activity that started the latest share. Every public share method ends in send, and the variants
 * differ only in the qzone flag and which image field they pass. The three result methods all lead
 * to onActivityResult. send keeps the activity, onActivityResult reads it, and release drops it,
 * so a result arriving after release shows no toast.
 */
package com.caldario.epaper.modules.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.modules.share.sdk.QqShareSdk;
import com.caldario.epaper.util.EpaperConstants;

/**
 * QQ / QQ 空间分享。结果经页面的 onActivityResult (请求码 10103 / 10104) 转到这里。
 */
public class ShareDispatcher {

    /**
     * Created lazily, and getInstance is synchronized so only one instance is made.
     */
    private static ShareDispatcher instance;

    /**
     * The activity of the latest send; each new send replaces it.
     */
    private Activity activity;

    public static synchronized ShareDispatcher getInstance() {
        if (instance == null) {
            instance = new ShareDispatcher();
        }
        return instance;
    }

    private ShareDispatcher() {
    }

    /**
     * 分享到 QQ: 标题、描述、本地图片和网址
     */
    public void shareToQq(Activity activity, ShareMsgObj msg) {
        // QQ gets the local image path.
        send(activity, msg, false, msg == null ? null : msg.getLocalImgUrl());
    }

    /**
     * 同 {@link #shareToQq(Activity, ShareMsgObj)}
     */
    public void shareToQQ(Activity activity, ShareMsgObj msg) {
        shareToQq(activity, msg);
    }

    /**
     * 同 {@link #shareToQq(Activity, ShareMsgObj)}
     */
    public void share(Activity activity, ShareMsgObj msg) {
        shareToQq(activity, msg);
    }

    /**
     * 分享到 QQ 空间: 标题、图片和网址
     */
    public void shareToQzone(Activity activity, ShareMsgObj msg) {
        // QQ Zone gets img_url instead of the local path.
        send(activity, msg, true, msg == null ? null : msg.getImg_url());
    }

    /**
     * 同 {@link #shareToQzone(Activity, ShareMsgObj)}
     */
    public void shareToQqSpace(Activity activity, ShareMsgObj msg) {
        shareToQzone(activity, msg);
    }

    /**
     * 同 {@link #shareToQzone(Activity, ShareMsgObj)}
     */
    public void shareImage(Activity activity, ShareMsgObj msg) {
        shareToQzone(activity, msg);
    }

    private void send(Activity activity, ShareMsgObj msg, boolean qzone, String image) {
        // A null activity or message returns without a toast and without replacing the kept
        // activity.
        if (activity == null || msg == null) {
            return;
        }
        this.activity = activity;
        boolean sent = QqShareSdk.share(activity, EpaperConstants.qqAppId, qzone, msg.getMsgTitle(),
                msg.getMsgDesription(), msg.getUrl(), image);
        // Only a send the SDK refuses gets an immediate toast. An accepted send is reported later
        // through onActivityResult.
        if (!sent) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * QQ 分享的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so a page can forward all of its results here.
        if (requestCode != QqShareSdk.REQUEST_QQ_SHARE && requestCode != QqShareSdk.REQUEST_QZONE_SHARE) {
            return;
        }
        if (activity != null) {
            // Any result other than RESULT_OK is shown as cancelled; the data intent is not read.
            Toast.makeText(activity, resultCode == Activity.RESULT_OK ? "分享成功" : "分享已取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 同 {@link #onActivityResult(int, int, Intent)}
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 同 {@link #onActivityResult(int, int, Intent)}
     */
    public void dispatchResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Afterwards, results still pass the request-code check but show nothing until the next send
     * stores an activity.
     */
    public void release() {
        activity = null;
    }
}
