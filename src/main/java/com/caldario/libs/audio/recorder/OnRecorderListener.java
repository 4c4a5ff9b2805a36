package com.caldario.libs.audio.recorder;

/**
 * Told each message type that {@link Mp3Recorder} sends (see its MSG_ constants).
 */
public interface OnRecorderListener {

    void onRecorderListener(int msgType);
}
