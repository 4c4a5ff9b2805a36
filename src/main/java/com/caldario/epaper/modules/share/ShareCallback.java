/*
 * Each hook is empty, so a subclass overrides only the outcomes it needs.
 */
package com.caldario.epaper.modules.share;

/**
 * 分享结果回调, 默认不处理
 */
public class ShareCallback {

    public void onShareSuccess() {
    }

    public void onShareCancel() {
    }

    public void onShareFailed(String error) {
    }
}
