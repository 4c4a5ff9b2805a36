/*
 * Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15), a vendor
 * library that cannot be had. Only the members that the app's wrapper YZSEngine calls are here.
 */
package com.unisound.edu.oraleval.sdk.sep15;

/**
 * One running evaluation, as OralEvalSDKFactory.start returns it.
 */
public interface IOralEvalSDK {

    /**
     * Ends the recording; the score follows through ICallback.onStop.
     */
    void stop();

    /**
     * Ends the recording without a score.
     */
    void cancel();

    /**
     * Outcome of OralEvalSDKFactory.initOfflineSDK.
     */
    enum OfflineSDKError {
        NOERROR, NO_WORKING_DIR
    }

    /**
     * Why a run ended.
     */
    enum EndReason {
        UserAction, NoVoice
    }

    /**
     * What to evaluate and where the recording goes.
     */
    class StartConfig {
        private final String text;
        private String uid;
        private String audioFile;

        public StartConfig(String text) {
            this.text = text;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * The file the microphone audio is written to.
         */
        public void setAudioFile(String audioFile) {
            this.audioFile = audioFile;
        }

        String getText() {
            return text;
        }

        String getAudioFile() {
            return audioFile;
        }
    }

    /**
     * Callbacks of a run; they come from the run's own thread.
     */
    interface ICallback {
        void onStart(IOralEvalSDK sdk);

        void onError(IOralEvalSDK sdk, SDKError error, OfflineSDKError offlineError);

        /**
         * @param result JSON: {"sample": normalised text, "score": 0-100, "words": [{"text", "score": 0-10}]}
         * @param url    the recording's file
         */
        void onStop(IOralEvalSDK sdk, String result, boolean isOffline, String url, EndReason reason);

        /**
         * Input level, 0-100.
         */
        void onVolume(IOralEvalSDK sdk, int volume);
    }
}
