/*
 * Sends a web page to WeChat through WeixinShareSdk. It reads WeixinShareSdk.lastResult on the
 * next onResume and passes it to the registered ShareCallback. register has to come before share,
 * because share uses the stored activity and callback. waitingResult links the two steps: only an
 * accepted send sets it, and the first onResume, resetState or onDestroy clears it, so each
 * accepted share reports at most once. The other public methods are aliases of register, share and
 * onResume.
 */
package com.caldario.epaper.modules.share;

import android.app.Activity;
import android.widget.Toast;

import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.epaper.modules.share.sdk.WeixinShareSdk;

/**
 * 微信分享(好友会话 / 朋友圈)。结果在用户回到应用时(页面 onResume)交给登记的回调。
 */
public class ShareManager {

    private static ShareManager instance;

    private Activity activity;

    /**
     * Replaced by each register call; onDestroy clears it.
     */
    private ShareCallback callback;

    /** 已发出分享, 等待回到应用时的结果 */
    private boolean waitingResult;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
    }

    /**
     * 登记分享的页面和回调
     */
    public void register(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 同 {@link #register(Activity, ShareCallback)}
     */
    public void init(Activity activity, ShareCallback callback) {
        register(activity, callback);
    }

    /**
     * 同 {@link #register(Activity, ShareCallback)}
     */
    public void bindCallback(Activity activity, ShareCallback callback) {
        register(activity, callback);
    }

    /**
     * 同 {@link #register(Activity, ShareCallback)}
     */
    public void registerCallback(Activity activity, ShareCallback callback) {
        register(activity, callback);
    }

    /**
     * 分享网页到微信, wxType 1 好友会话, 2 朋友圈
     */
    public void share(ShareMsgObj msg) {
        if (msg == null) {
            return;
        }
        // Any wxType other than 2, including an unset 0, is sent as 1 (chat).
        boolean sent = WeixinShareSdk.send(activity, msg.getWxType() == 2 ? 2 : 1, msg.getMsgTitle(),
                msg.getMsgDesription(), msg.getUrl());
        if (sent) {
            waitingResult = true;
        } else {
            // A refused send is reported at once, through a toast and onShareFailed. waitingResult
            // is cleared so the next onResume doesn't report it again.
            waitingResult = false;
            if (activity != null) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                callback.onShareFailed("分享失败");
            }
        }
    }

    /**
     * 同 {@link #share(ShareMsgObj)}
     */
    public void shareToWeixin(ShareMsgObj msg) {
        share(msg);
    }

    /**
     * 同 {@link #share(ShareMsgObj)}
     */
    public void shareMessage(ShareMsgObj msg) {
        share(msg);
    }

    /**
     * 回到应用时交付分享结果
     */
    public void onResume() {
        // Page resumes with no pending share return here, so an old result is not reported twice.
        if (!waitingResult) {
            return;
        }
        // Cleared before the callback check, so a pending result is used up even when no callback
        // is registered.
        waitingResult = false;
        int result = WeixinShareSdk.lastResult();
        if (callback == null) {
            return;
        }
        if (result == WeixinShareSdk.RESULT_OK) {
            callback.onShareSuccess();
        } else if (result == WeixinShareSdk.RESULT_CANCEL) {
            callback.onShareCancel();
        } else {
            // Any value other than OK or CANCEL counts as a failure.
            callback.onShareFailed("分享失败");
        }
    }

    /**
     * 同 {@link #onResume()}
     */
    public void handleResume() {
        onResume();
    }

    /**
     * 同 {@link #onResume()}
     */
    public void onActivityResume() {
        onResume();
    }

    /**
     * 同 {@link #onResume()}
     */
    public void refreshState() {
        onResume();
    }

    /**
     * 同 {@link #onResume()}
     */
    public void refreshShareState() {
        onResume();
    }

    /**
     * 放弃等待中的结果
     */
    public void resetState() {
        // The next onResume then reports nothing.
        waitingResult = false;
    }

    public void onDestroy() {
        // Clears everything that register and share set, so nothing is reported until register is
        // called again.
        waitingResult = false;
        callback = null;
        activity = null;
    }
}
