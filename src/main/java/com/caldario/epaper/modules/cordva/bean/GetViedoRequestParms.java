package com.caldario.epaper.modules.cordva.bean;

/**
 * What the video-explanation page needs to ask the server for its videos; handed to the page as
 * JSON.
 */
public class GetViedoRequestParms {
    private int brandId;
    private String productId;
    private String cId;
    private String classId;
    private int subjectId;
    private String userId;

    public GetViedoRequestParms(int brandId, String productId, String cId, String classId,
                                int subjectId, String userId) {
        this.brandId = brandId;
        this.productId = productId;
        this.cId = cId;
        this.classId = classId;
        this.subjectId = subjectId;
        this.userId = userId;
    }
}
