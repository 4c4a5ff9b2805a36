/*
 * Adapts the SDK to IEvaluateEngine: start() builds a StartConfig from the stored text, uid and
 * record path and keeps the returned session in current, which stop() and cancel() end and clear.
 * The shared callback posts each SDK event to the listener on the main looper, mapping errors
 * through toCode and the result JSON through parse.
 */
package com.caldario.libs.oralevaluate.yunzhisheng;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caldario.libs.oralevaluate.IEvaluateEngine;
import com.caldario.libs.oralevaluate.OnEvaluateListener;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.bean.Word;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The scoring engine on the Unisound ("YZS") SDK. One run at a time: start() ends a run that is
 * still going without a result. The SDK's JSON result becomes an EvaluateResult. The SDK calls
 * back on its own thread; the listener is called on the main thread, since the screens change
 * views from some of these callbacks.
 */
public class YZSEngine implements IEvaluateEngine {

    /**
     * onError codes.
     */
    public static final int ERROR_ENGINE = 4;
    public static final int ERROR_UNKNOWN_WORD = 3;
    public static final int ERROR_AUDIO_DEVICE = 7;

    private final Context context;
    private OnEvaluateListener listener;
    private String text;
    private String recordPath;
    private String uid;
    private IOralEvalSDK current;
    /**
     * Bound to the main looper, so every posted listener call runs on the main thread, whatever
     * thread the SDK calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YZSEngine(Context context) {
        // Keeps the application Context when there is one, so a running session does not hold the
        // caller's screen; the given Context is the fallback when it is null.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    @Override
    public void setEvaluateListener(OnEvaluateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void setRecordPath(String path) {
        this.recordPath = path;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public synchronized void start() {
        // Ends any session still open, without a result, before a new one begins, so only one
        // session is held in current.
        cancel();
        IOralEvalSDK.StartConfig config = new IOralEvalSDK.StartConfig(text);
        config.setUid(uid);
        config.setAudioFile(recordPath);
        current = OralEvalSDKFactory.start(context, config, callback);
    }

    @Override
    public synchronized void stop() {
        if (current != null) {
            current.stop();
            // Cleared at once, so a second stop() or cancel() does nothing; any later result
            // reaches the listener through the shared callback, which does not consult current.
            current = null;
        }
    }

    @Override
    public synchronized void cancel() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    private final IOralEvalSDK.ICallback callback = new IOralEvalSDK.ICallback() {
        @Override
        public void onStart(IOralEvalSDK sdk) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }

        @Override
        public void onError(final IOralEvalSDK sdk, final SDKError error,
                            final IOralEvalSDK.OfflineSDKError offlineError) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(sdk, error, offlineError);
                        // The SDK error goes first and the mapped code second, both within one
                        // main-thread task.
                        listener.onError(toCode(error));
                    }
                }
            });
        }

        @Override
        public void onStop(IOralEvalSDK sdk, final String result, boolean isOffline, String url,
                           IOralEvalSDK.EndReason reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The status is always 0; the result is null when the SDK text is null or
                        // cannot be parsed.
                        listener.onStop(0, parse(result));
                    }
                }
            });
        }

        @Override
        public void onVolume(IOralEvalSDK sdk, final int volume) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVolume(volume);
                    }
                }
            });
        }
    };

    static int toCode(SDKError error) {
        // Only the audio-device and unknown-word errors have their own codes; every other SDK
        // error maps to ERROR_ENGINE.
        if (error == SDKError.AudioDevice) {
            return ERROR_AUDIO_DEVICE;
        } else if (error == SDKError.Unknown_word) {
            return ERROR_UNKNOWN_WORD;
        }
        return ERROR_ENGINE;
    }

    /**
     * Null when the text is missing or not the SDK's result JSON.
     */
    static EvaluateResult parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            EvaluateResult result = new EvaluateResult();
            // A missing score makes getDouble throw, so the whole result becomes null; a missing
            // sample gives an empty sample, and missing words give an empty list.
            result.setScore((float) object.getDouble("score"));
            result.setSample(object.optString("sample", ""));
            List<Word> words = new ArrayList<Word>();
            JSONArray array = object.optJSONArray("words");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Word word = new Word();
                    word.setText(item.getString("text"));
                    // Each word needs text and score, or the whole parse fails; colour is not set
                    // here and stays 0. Example: {"score":85.5,"words":[{"text":"hi","score":9}]}
                    // gives score 85.5, an empty sample and one word, hi, scoring 9.
                    word.setScore((float) item.getDouble("score"));
                    words.add(word);
                }
            }
            result.setWords(words);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }
}
