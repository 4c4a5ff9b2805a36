/*
 * Collects the addresses of the web pages the app opens inside itself, each built by adding a
 * fixed path to H5, which is UpgradeUrls.HOST plus "/h5", so a change of host moves every page.
 * Several constants are the same string under another name: PAGED_RECORD_URL and webPageUrl equal
 * pageUrl, and RECITE_RECORD_URL equals onlineAnswerUrl. Most addresses end in "?", but baseUrl
 * and resultDetailUrl already hold the pageType=1 parameter.
 */
package com.caldario.epaper.application;

import com.caldario.mobilelib.utils.UpgradeUrls;

/**
 * 应用内打开的网页地址(学习记录、排行榜、成绩与分享页), 都在 HOST 之下。
 * 以 "?" 结尾的地址由调用方接上查询参数。
 */
public class AppUrls {

    /**
     * Set once when the class is initialised, from the value HOST has then; every address below is
     * fixed from it.
     */
    private static final String H5 = UpgradeUrls.HOST + "/h5";

    /** 分享/查看详情页 */
    public static final String HOME_URL = H5 + "/share/index.html?";
    /** 学习记录 */
    public static final String LEARN_RECORD_URL = H5 + "/learnRecord/index.html?";
    /** 听说模考的学习记录 */
    public static final String baseUrl = H5 + "/learnRecord/listenSpeak.html?pageType=1";
    /** 同步跟读的学习记录 */
    public static final String pageUrl = H5 + "/learnRecord/read.html?";
    /** 在线作答的学习记录 */
    public static final String onlineAnswerUrl = H5 + "/learnRecord/onlineAnswer.html?";
    /** 作业消息: 跟读记录 */
    public static final String PAGED_RECORD_URL = pageUrl;
    /** 作业消息: 在线作答记录 */
    public static final String RECITE_RECORD_URL = onlineAnswerUrl;
    /** 作业详情页 */
    public static final String webPageUrl = pageUrl;
    /** 排行榜 */
    public static final String rankingUrl = H5 + "/ranking/index.html?";
    /** 跟读成绩页 */
    public static final String resultPageUrl = H5 + "/evaluate/result.html?";
    /** 跟读成绩分享页 */
    public static final String shareBaseUrl = H5 + "/evaluate/share.html?";
    /** 听说模考成绩详情 */
    public static final String resultDetailUrl = H5 + "/listenSpeak/resultDetail.html?pageType=1";
    /** 听说模考分享页, 后接编码后的参数 */
    public static final String shareUrlPrefix = H5 + "/listenSpeak/share.html?p=";
}
