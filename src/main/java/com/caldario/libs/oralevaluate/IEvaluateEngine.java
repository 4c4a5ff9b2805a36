package com.caldario.libs.oralevaluate;

/**
 * A spoken-English scoring engine. It records the microphone into the record path while it runs
 * and scores what was said against the text. stop() ends the recording and delivers the result
 * through OnEvaluateListener.onStop; cancel() ends it without a result.
 */
public interface IEvaluateEngine {

    void setEvaluateListener(OnEvaluateListener listener);

    /**
     * The reference text to read.
     */
    void setText(String text);

    /**
     * Where the recording is written.
     */
    void setRecordPath(String path);

    void setUid(String uid);

    void start();

    void stop();

    void cancel();
}
