/*
 * Stand-in for the Unisound oral-evaluation SDK's entry point (vendor library that cannot be had;
 * the app's files called it by its shortened name b_2). It records the microphone into the given
 * file and scores each word of the text from the recording itself.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.content.Context;

import java.io.File;

public class OralEvalSDKFactory {

    private static final String WORK_DIR = "oraleval";

    /**
     * Removes the offline working folder under the app's files folder.
     */
    public static void cleanupOfflineSDK(Context context) {
        File dir = new File(context.getFilesDir(), WORK_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    /**
     * Prepares the offline working folder inside workingDir. The stand-in needs no model files, so
     * it only fails when that folder cannot be made.
     */
    public static IOralEvalSDK.OfflineSDKError initOfflineSDK(Context context, String workingDir) {
        File dir = new File(workingDir, WORK_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return IOralEvalSDK.OfflineSDKError.NO_WORKING_DIR;
        }
        return IOralEvalSDK.OfflineSDKError.NOERROR;
    }

    /**
     * Starts recording at once; the callback gets onStart, then onVolume while recording, and
     * onStop with the score after stop().
     */
    public static IOralEvalSDK start(Context context, IOralEvalSDK.StartConfig config,
                                     IOralEvalSDK.ICallback callback) {
        MicEvaluation evaluation = new MicEvaluation(config, callback);
        evaluation.begin();
        return evaluation;
    }
}
