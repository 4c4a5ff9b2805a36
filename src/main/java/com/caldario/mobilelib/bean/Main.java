/*
 * Plain serializable holder for three string fields that stay null until set. Nothing here parses
 * or validates their contents.
 */
package com.caldario.mobilelib.bean;

import java.io.Serializable;

/**
 * 章节资源包的 main.json: 目录文件名、二维码文件名与数据版本。
 */
public class Main implements Serializable {

    private static final long serialVersionUID = 1L;

    private String catalogueFile;

    private String qrCodeFile;

    /**
     * Stored as text exactly as given; nothing here compares or parses it.
     */
    private String jsonVersion;

    public String getCatalogueFile() {
        return catalogueFile;
    }

    public void setCatalogueFile(String catalogueFile) {
        this.catalogueFile = catalogueFile;
    }

    public String getQrCodeFile() {
        return qrCodeFile;
    }

    public void setQrCodeFile(String qrCodeFile) {
        this.qrCodeFile = qrCodeFile;
    }

    public String getJsonVersion() {
        return jsonVersion;
    }

    public void setJsonVersion(String jsonVersion) {
        this.jsonVersion = jsonVersion;
    }
}
