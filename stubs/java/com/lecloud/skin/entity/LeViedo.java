/* Stand-in for the LeCloud skin's video entry (the vendor SDK can't be had): one video of a
   video-explanation list, as the app's pages describe it. */
package com.lecloud.skin.entity;

import java.io.Serializable;

public class LeViedo implements Serializable {
    private String letv;
    private String queNum;
    private String quesId;
    private String videoTitle;
    private String nextNotice;

    public String getLetv() {
        return letv;
    }

    public void setLetv(String letv) {
        this.letv = letv;
    }

    public String getQueNum() {
        return queNum;
    }

    public void setQueNum(String queNum) {
        this.queNum = queNum;
    }

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getNextNotice() {
        return nextNotice;
    }

    public void setNextNotice(String nextNotice) {
        this.nextNotice = nextNotice;
    }
}
