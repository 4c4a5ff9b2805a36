/* Stand-in for the LeCloud player SDK's start-up listener (the vendor SDK can't be had). */
package com.lecloud.sdk.listener;

public interface OnInitCmfListener {
    void onCdeStartSuccess();

    void onCdeStartFail();

    void onCmfCoreInitSuccess();

    void onCmfCoreInitFail();

    void onCmfDisconnected();
}
