/*
 * Describes one resource a QR code opens, as mutable properties with getters and setters;
 * QRCodeInfo holds a list of them. Only moduleId is numeric; the rest are strings that stay null
 * when the server leaves them out.
 */
package com.caldario.epaper.modules.scan.bean;

import java.io.Serializable;

/**
 * One resource behind a printed QR code.
 */
public class QRCodeDetail implements Serializable {
    /**
     * An int, so a missing moduleId reads as 0 rather than null.
     */
    private int moduleId;
    private String resourceName;
    /**
     * versionId and parentVersion are kept as strings, so comparing them is by text, not by
     * number.
     */
    private String versionId;
    private String parentVersion;
    private String resourceType;
    /**
     * resourceFile and refAnswerFile are separate fields; either may be null on its own when not
     * set.
     */
    private String resourceFile;
    private String refAnswerFile;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getParentVersion() {
        return parentVersion;
    }

    public void setParentVersion(String parentVersion) {
        this.parentVersion = parentVersion;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }

    public String getRefAnswerFile() {
        return refAnswerFile;
    }

    public void setRefAnswerFile(String refAnswerFile) {
        this.refAnswerFile = refAnswerFile;
    }
}
