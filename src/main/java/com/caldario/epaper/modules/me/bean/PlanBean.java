/*
 * Serializable banner model: a version string and a list of ThemelistBean entries, each with a
 * theme id, an image URL and an entry flag. The list reference passes through its getter and
 * setter unchanged, so it is null until something sets it.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页活动(比赛报名)横幅
 */
public class PlanBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String version;
    private List<ThemelistBean> themelist;

    /**
     * Static nested class, so it can be built and serialized without an enclosing PlanBean
     * instance.
     */
    public static class ThemelistBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private int themeID;
        private String themeImgUrl;
        /**
         * 1: 已报名, 进入报名记录
         */
        private int hasPreEntry;

        public int getThemeID() {
            return themeID;
        }

        public void setThemeID(int themeID) {
            this.themeID = themeID;
        }

        public String getThemeImgUrl() {
            return themeImgUrl;
        }

        public void setThemeImgUrl(String themeImgUrl) {
            this.themeImgUrl = themeImgUrl;
        }

        /**
         * Callers compare the result against 1, as the field comment says; other values are not
         * interpreted in this class.
         */
        public int getHasPreEntry() {
            return hasPreEntry;
        }

        public void setHasPreEntry(int hasPreEntry) {
            this.hasPreEntry = hasPreEntry;
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ThemelistBean> getThemelist() {
        return themelist;
    }

    public void setThemelist(List<ThemelistBean> themelist) {
        this.themelist = themelist;
    }
}
