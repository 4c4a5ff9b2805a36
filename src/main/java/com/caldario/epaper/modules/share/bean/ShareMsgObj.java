/*
 * Holds one share message that the caller fills in. ShareManager reads wxType, title, description
 * and url from it. ShareDispatcher reads title, description, url, and either img_url (QQ Zone) or
 * localImgUrl (QQ).
 */
package com.caldario.epaper.modules.share.bean;

import android.graphics.Bitmap;

/**
 * 分享内容
 */
public class ShareMsgObj {

    /** 网页分享 */
    public static final int SHARE_TYPE_WEB = 5;

    /** 微信: 1 好友会话, 2 朋友圈 */
    private int wxType;
    private int shareType;
    private String msgTitle;
    private String msgDesription;
    private Bitmap thunbBmp;
    /**
     * The page address that both sharers send.
     */
    private String url;
    /** QQ 空间的图片 */
    private String img_url;
    /** QQ 的本地图片 */
    private String localImgUrl;

    /**
     * ShareManager treats any value except 2 as 1, so the default 0 means a chat share.
     */
    public int getWxType() {
        return wxType;
    }

    public void setWxType(int wxType) {
        this.wxType = wxType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getMsgDesription() {
        return msgDesription;
    }

    public void setMsgDesription(String msgDesription) {
        this.msgDesription = msgDesription;
    }

    public Bitmap getThunbBmp() {
        return thunbBmp;
    }

    public void setThunbBmp(Bitmap thunbBmp) {
        this.thunbBmp = thunbBmp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getLocalImgUrl() {
        return localImgUrl;
    }

    public void setLocalImgUrl(String localImgUrl) {
        this.localImgUrl = localImgUrl;
    }
}
