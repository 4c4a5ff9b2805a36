/* Stand-in for the LeCloud SDK's download observer (the vendor SDK can't be had). */
package com.lecloud.sdk.download.observer;

import com.lecloud.sdk.download.info.LeDownloadInfo;

import java.util.List;

public interface LeDownloadObserver {
    void onDownloadSuccess(LeDownloadInfo info);

    void onDownloadStop(LeDownloadInfo info);

    void onDownloadStart(LeDownloadInfo info);

    void onDownloadProgress(LeDownloadInfo info);

    void onDownloadInit(LeDownloadInfo info, String msg);

    void onDownloadFailed(LeDownloadInfo info, String msg);

    void onDownloadCancel(LeDownloadInfo info);

    void onDownloadWait(LeDownloadInfo info);

    void onGetVideoInfoRate(LeDownloadInfo info, List<String> rateList);
}
