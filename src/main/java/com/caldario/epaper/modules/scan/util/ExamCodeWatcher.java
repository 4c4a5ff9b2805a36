/*
 * Reacts to each edit of a text field. Once the trimmed text has at least CODE_LENGTH characters
 * and differs from the last code handled, it either answers from a process-wide map of code to
 * paper name or sends ScanRequests.queryExamCode and reports the outcome to the listener.
 * lastQueried does two jobs: it stops repeat queries for unchanged text, and it lets replies for a
 * code the user has since changed be dropped. It is cleared on any failure so that the same code
 * can be tried again.
 */
package com.caldario.epaper.modules.scan.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.caldario.epaper.modules.scan.qrcode.ScanRequests;
import com.caldario.mobilelib.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the answer-card exam code field: once the code has its full length, looks up the name of
 * the paper (remembered per code) and reports QUERYING, then SUCCESS or CACHED with the name, or
 * FAILED with a message.
 */
public class ExamCodeWatcher implements TextWatcher {

    /**
     * Only shorter input is ignored; a 10-character code is still looked up.
     */
    public static final int CODE_LENGTH = 9;

    /**
     * CACHED is reported without a QUERYING before it, and QUERYING is always followed by SUCCESS
     * or FAILED unless the code changes first.
     */
    public interface QueryStatus {
        int QUERYING = 0;
        int SUCCESS = 1;
        int CACHED = 2;
        int FAILED = 3;
    }

    public interface OnQueryListener {
        /**
         * result is the paper name for SUCCESS and CACHED, the error text for FAILED, and null for
         * QUERYING.
         */
        void onQuery(int queryStatus, String result);
    }

    /**
     * Static, so names outlive any one watcher. Only non-empty names from successful replies are
     * stored.
     */
    private static final Map<String, String> paperNames = new HashMap<String, String>();

    private OnQueryListener listener;
    private String lastQueried;

    public void setOnQueryListener(OnQueryListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String code = s.toString().trim();
        // For example, 8 characters return here. A 9-character code that is unchanged after
        // trimming, such as one with a trailing space added, also returns, with no new
        // notification.
        if (code.length() < CODE_LENGTH || code.equals(lastQueried)) {
            return;
        }
        // Set before the request goes out, so an edit made while it is pending replaces it and its
        // reply is discarded.
        lastQueried = code;
        String cached = paperNames.get(code);
        if (cached != null) {
            notify(QueryStatus.CACHED, cached);
            return;
        }
        notify(QueryStatus.QUERYING, null);
        ScanRequests.queryExamCode(code, new RequestCallback() {
            @Override
            public void success(Object data) {
                // A reply for a code the user has since changed is dropped silently.
                if (!code.equals(lastQueried)) {
                    return;
                }
                // A null or empty name counts as "not found" and is not cached.
                String name = data == null ? "" : data.toString();
                if (name.length() == 0) {
                    lastQueried = null;
                    ExamCodeWatcher.this.notify(QueryStatus.FAILED, "试卷不存在，请检查答题卡编号");
                } else {
                    paperNames.put(code, name);
                    ExamCodeWatcher.this.notify(QueryStatus.SUCCESS, name);
                }
            }

            @Override
            public void failed(int errorCode, Object error) {
                if (!code.equals(lastQueried)) {
                    return;
                }
                lastQueried = null;
                // The errcode is not shown; the server's message is shown as it is.
                ExamCodeWatcher.this.notify(QueryStatus.FAILED, error == null ? "查询失败" : error.toString());
            }

            @Override
            public void failed(Object error) {
                if (!code.equals(lastQueried)) {
                    return;
                }
                lastQueried = null;
                // Network-level failures get a fixed message, since there is no server text to
                // show.
                ExamCodeWatcher.this.notify(QueryStatus.FAILED, "查询失败，请检查网络");
            }
        });
    }

    /**
     * Inside the anonymous callback, an unqualified call would resolve to the callback's own
     * inherited Object.notify methods, so the calls there are qualified with ExamCodeWatcher.this.
     */
    private void notify(int status, String result) {
        if (listener != null) {
            listener.onQuery(status, result);
        }
    }
}
