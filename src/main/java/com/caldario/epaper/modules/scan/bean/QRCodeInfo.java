package com.caldario.epaper.modules.scan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One QR code printed in a chapter (from the chapter's QR code file): its address, name and the resources it opens.
 */
public class QRCodeInfo implements Serializable {
    private String url;
    private String codeName;
    private List<QRCodeDetail> resourceList;
    /** The code's kind; chapter codes that the scanner resolves to a downloaded chapter are type 9. */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCodeName() {
        return codeName;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public List<QRCodeDetail> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<QRCodeDetail> resourceList) {
        this.resourceList = resourceList;
    }
}
