/* Stand-in for the LeCloud player SDK's player listener (the vendor SDK can't be had).
   Events sent by the stand-in player (com.lecloud.skin.videoview.VodVideoView): 206 info with
   "status_code" 500004 (buffering starts) / 500005 (buffering ends), 208 prepared, 8003 data
   source chosen with "usehls", 202 played to the end, 205 error. */
package com.lecloud.sdk.videoview;

import android.os.Bundle;

import java.util.LinkedHashMap;

public interface VideoViewListener {
    int EVENT_PLAY_COMPLETION = 202;
    int EVENT_PLAY_ERROR = 205;
    int EVENT_PLAY_INFO = 206;
    int EVENT_PREPARED = 208;
    int EVENT_DATA_SOURCE = 8003;
    int STATUS_BUFFER_START = 500004;
    int STATUS_BUFFER_END = 500005;

    void onStateResult(int event, Bundle bundle);

    /** Gets the rates (key -> name) offered for a video; returns the key to play. */
    String onGetVideoRateList(LinkedHashMap<String, String> videoRates);
}
