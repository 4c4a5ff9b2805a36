package com.caldario.mobilelib.utils;

/**
 * 接口地址的基类。子类以 HOST 加路径定义完整地址的常量, 并在 getActionUrl 中把动作映射到地址。
 * HOST 取自系统属性 "epaper.host"。
 */
public class UpgradeUrls {

    public static final String HOST = System.getProperty("epaper.host", "http://127.0.0.1:8089");

    /**
     * 版本更新描述文件(XML)
     */
    public static final String UPGRADE_URL = HOST + "/v1/app/update.xml";

    public static String getUpgradeUrl() {
        return UPGRADE_URL;
    }

    /**
     * 动作对应的地址, 默认即动作本身(动作就是完整地址)
     */
    public String getActionUrl(String action) {
        return action;
    }
}
