/*
 * Public-field model of an action plus a nested Params block of ids, names, URLs and a comment,
 * shaped for Gson; it has the same fields as H5DataForOldLearnRecordBean.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 学习记录页面传来的旧版跟读数据 (Gson)
 */
public class OldReadRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String action;
    public Params params;

    public static class Params implements Serializable {
        private static final long serialVersionUID = 1L;

        public String packageId;
        public String cId;
        /**
         * The only int param; it stays 0 when the source omits it.
         */
        public int moduleId;
        public String versionId;
        public String parentVersionId;
        public String resourceName;
        public String resourceType;
        public String workId;
        public String doWorkId;
        public String doWorkPackageUrl;
        public String checkedResource;
        public String comment;
    }
}
