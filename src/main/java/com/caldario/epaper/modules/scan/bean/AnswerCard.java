package com.caldario.epaper.modules.scan.bean;

import java.io.Serializable;

/**
 * One photographed side of an answer card in a work package: content is the image file name.
 */
public class AnswerCard implements Serializable {
    private String contenet;
    private int pageIndex;

    public String getContenet() {
        return contenet;
    }

    public void setContenet(String contenet) {
        this.contenet = contenet;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
