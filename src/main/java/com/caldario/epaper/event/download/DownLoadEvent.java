/*
 * An immutable EventBus message that pairs the DownLoadInfo whose state changed with an optional
 * extra object. getDownLoadInfo and getDownloadInfo return the same field, so subscribers can use
 * either spelling.
 */
package com.caldario.epaper.event.download;

import com.caldario.epaper.util.download.DownLoadInfo;

/**
 * 下载状态变化事件(EventBus), 带上变化后的下载信息
 */
public class DownLoadEvent {

    private DownLoadInfo downLoadInfo;

    /**
     * 附加信息(如失败原因), 可为 null
     */
    private Object extra;

    public DownLoadEvent(DownLoadInfo downLoadInfo, Object extra) {
        this.downLoadInfo = downLoadInfo;
        this.extra = extra;
    }

    public DownLoadInfo getDownLoadInfo() {
        return downLoadInfo;
    }

    /**
     * 同 {@link #getDownLoadInfo()}
     */
    public DownLoadInfo getDownloadInfo() {
        return downLoadInfo;
    }

    public Object getExtra() {
        return extra;
    }
}
