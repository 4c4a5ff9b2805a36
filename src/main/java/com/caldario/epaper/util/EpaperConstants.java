/*
 * Holds app-wide values: fixed identifiers, mutable static fields that other code reads and
 * writes, page addresses built on UpgradeUrls.HOST, and a lookup from grade numbers to names. It
 * also holds two lazily created Universal Image Loader display options, each using one image for
 * the loading, empty-URI and failure states.
 */
package com.caldario.epaper.util;

import android.util.SparseArray;

import com.caldario.epaper.R;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 应用常量
 */
public class EpaperConstants {

    /**
     * OAuth 客户端 id (clientId)
     */
    public static final String sSchemeHost = "epaper_android";

    /**
     * OAuth 客户端密钥, 用来生成刷新token时的 publicKey
     */
    public static final String sBaseTitle = "CLIENT_SECRET_PLACEHOLDER";

    /**
     * 离线口语评测引擎状态: 0 未初始化, 1 可用, 2 初始化失败
     */
    public static int sIndex = 0;

    /**
     * QQ 分享的 appId, 空表示不支持 QQ 分享
     */
    public static String qqAppId = "";

    /**
     * 同步导读预览页
     */
    public static final String newsPreviewUrl = UpgradeUrls.HOST + "/h5/news/preview.html";

    /**
     * 听说模考结果页
     */
    public static final String listenResultUrl = UpgradeUrls.HOST + "/h5/listenSpeak/result.html";

    /**
     * 年级名称(按年级编号)
     */
    public static final SparseArray<String> gradeNames = new SparseArray<String>();

    static {
        // Twelve names are stored under keys 1 to 12, so grade 10 maps to "高一". Any other key
        // returns null from SparseArray.get.
        String[] names = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级",
                "高一", "高二", "高三"};
        for (int i = 0; i < names.length; i++) {
            gradeNames.put(i + 1, names[i]);
        }
    }

    private static DisplayImageOptions aboutIconOptions;

    private static DisplayImageOptions itemLoadIconOptions;

    /**
     * 网页(帮助等)的根地址, 以 "/" 结尾
     */
    public static String getBaseUrl() {
        // Unlike the static final URL fields, which are fixed when the class is initialized, this
        // reads UpgradeUrls.HOST on every call.
        return UpgradeUrls.HOST + "/h5/";
    }

    /**
     * 头像、图标的显示参数: 加载中和失败时显示应用图标
     */
    public static DisplayImageOptions getAboutIconOptions() {
        // Created on the first call and then shared by every caller, with memory and disk caching
        // enabled.
        if (aboutIconOptions == null) {
            aboutIconOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.about_icon)
                    .showImageForEmptyUri(R.mipmap.about_icon)
                    .showImageOnFail(R.mipmap.about_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return aboutIconOptions;
    }

    /**
     * 课本封面的显示参数
     */
    public static DisplayImageOptions getItemLoadIconOptions() {
        // Built the same way as getAboutIconOptions, but with the item_load_icon drawable.
        if (itemLoadIconOptions == null) {
            itemLoadIconOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.item_load_icon)
                    .showImageForEmptyUri(R.drawable.item_load_icon)
                    .showImageOnFail(R.drawable.item_load_icon)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return itemLoadIconOptions;
    }
}
