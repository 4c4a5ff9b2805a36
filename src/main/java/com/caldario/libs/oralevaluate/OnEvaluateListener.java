package com.caldario.libs.oralevaluate;

import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

/**
 * Engine callbacks, on the main thread.
 */
public interface OnEvaluateListener {

    void onInit(int status);

    void onStart();

    /**
     * Input level, 0-100.
     */
    void onVolume(int volume);

    /**
     * 3 the text has no word to score, 4 other engine failure, 7 no usable microphone.
     */
    void onError(int errorCode);

    /**
     * The engine's own error, reported before onError(int).
     */
    void onError(IOralEvalSDK sdk, SDKError error, IOralEvalSDK.OfflineSDKError offlineError);

    /**
     * The result of a stopped run, with status 0.
     */
    void onStop(int status, EvaluateResult result);
}
