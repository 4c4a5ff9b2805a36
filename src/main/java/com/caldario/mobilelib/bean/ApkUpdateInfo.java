/*
 * Serializable holder filled by ApkUpdateXmlHandler from the update XML, with one getter/setter
 * pair per element and no checks on the values. Numeric fields default to 0, which is also what
 * the parser stores when a number cannot be read.
 */
package com.caldario.mobilelib.bean;

import java.io.Serializable;

/**
 * 更新描述文件(XML)中的版本信息。
 */
public class ApkUpdateInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int versionCode;

    private String versionName;

    /**
     * 低于此版本号必须升级
     */
    private int minVersionCode;

    /**
     * 静默检查时两次提示之间相隔的天数
     */
    private int frequency;

    /**
     * Starts as an empty array, and the setter turns null into an empty array, so the getter does
     * not hand out null.
     */
    private String[] updateInfos = new String[0];

    private String fileName;

    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public void setMinVersionCode(int minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String[] getUpdateInfos() {
        // The internal array is returned as is, so changes to its elements show up in this object.
        return updateInfos;
    }

    public void setUpdateInfos(String[] updateInfos) {
        this.updateInfos = updateInfos == null ? new String[0] : updateInfos;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
