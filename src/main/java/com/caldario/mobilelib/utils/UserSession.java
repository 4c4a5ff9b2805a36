/*
 * Keeps the signed-in ids in static fields and buffers usage records in a shared queue.
 * onActivityResume and onActivityPause pair up to time a page visit and save it. save appends to
 * the queue and trims the oldest records beyond 200. report adds its own record, sends the whole
 * queue in one request and puts the batch back at the front if sending fails. The queue is guarded
 * by synchronizing on the list itself.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户会话: 当前用户、学校与服务的标识, 以及使用记录(页面停留、下载、解压)的收集与上报。
 * save 只把记录放入待上报队列, report 放入后连同队列一起发给服务器。
 */
public class UserSession {

    private static final String TAG = "UserSession";

    /**
     * 待上报记录的上限, 超出时丢弃最早的
     */
    private static final int MAX_PENDING = 200;

    public static long userId;

    public static long schoolId;

    public static long serviceType;

    /**
     * 进入方式(如 1: 扫码)
     */
    private static int type;

    /**
     * Records are kept oldest first, and every access holds this list's lock.
     */
    private static final List<Record> pending = new ArrayList<Record>();

    private static String resumedPage;

    private static long resumedAt;

    public static void setType(int type) {
        UserSession.type = type;
    }

    public static void onActivityResume(Activity activity) {
        resumedPage = activity.getClass().getName();
        resumedAt = SystemClock.elapsedRealtime();
    }

    /**
     * 记录页面停留时长(毫秒)
     */
    public static void onActivityPause(Activity activity) {
        String page = activity.getClass().getName();
        // Only the page that last resumed is timed: resumed at 10000 ms and paused at 13500 ms
        // saves a duration of 3500. Clearing resumedPage stops a second pause from saving again.
        if (page.equals(resumedPage)) {
            save(0, 0, SystemClock.elapsedRealtime() - resumedAt, page, "");
            resumedPage = null;
        }
    }

    /**
     * 记录一条使用记录, 等下次上报时一起发送
     *
     * @param recordType 记录类型(0 页面, 1 解压, 2 下载)
     * @param action     动作
     * @param duration   时长
     * @param url        页面或资源地址
     * @param extra      附加内容
     */
    public static void save(int recordType, int action, long duration, String url, String extra) {
        Record record = new Record(recordType, action, duration, url, extra);
        synchronized (pending) {
            pending.add(record);
            // With 200 records queued, adding the 201st drops the record at index 0.
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
        }
    }

    /**
     * 记录并立即上报(连同之前保存的记录); 上报失败时记录留待下次
     */
    public static void report(int recordType, int action, long duration, String url, String extra) {
        save(recordType, action, duration, url, extra);
        final List<Record> batch;
        synchronized (pending) {
            // The snapshot and the clear happen under one lock, so a record saved meanwhile goes
            // into the next report and is neither sent twice nor lost.
            batch = new ArrayList<Record>(pending);
            pending.clear();
        }
        // Records are joined one per line, oldest first.
        StringBuilder records = new StringBuilder();
        for (Record r : batch) {
            if (records.length() > 0) {
                records.append('\n');
            }
            records.append(r.toLine());
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("REQUEST_MODULES", SessionAction.class.getName());
        params.put("REQUEST_ACTION", SessionAction.ACTION_REPORT);
        params.put("userId", String.valueOf(userId));
        params.put("schoolId", String.valueOf(schoolId));
        params.put("serviceType", String.valueOf(serviceType));
        params.put("entryType", String.valueOf(type));
        params.put("records", records.toString());
        try {
            // Both failure callbacks, and any failure to build or enqueue the request, put the
            // batch back so it is sent with the next report.
            HttpRequest request = new HttpRequest(params, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requeue(batch);
                }
            }, new BaseRequest.ResponseCallback() {
                @Override
                public void error(int errorType, String msg) {
                    requeue(batch);
                }
            });
            request.setResponseDataType(2);
            AppContextInitializer.getInstance().addRequest(request);
        } catch (Exception e) {
            CWLog.e(TAG, "report failed: " + e);
            requeue(batch);
        }
    }

    private static void requeue(List<Record> batch) {
        synchronized (pending) {
            // The batch goes in at index 0, so resent records stay ahead of newer ones. The 200
            // cap is applied again at the next save.
            pending.addAll(0, batch);
        }
    }

    private static class Record {
        final int type;
        final int action;
        final long duration;
        final String url;
        final String extra;
        /**
         * The timestamp is set when the record is created, that is at save time, not at report
         * time.
         */
        final long time = System.currentTimeMillis();

        Record(int type, int action, long duration, String url, String extra) {
            this.type = type;
            this.action = action;
            this.duration = duration;
            this.url = url == null ? "" : url;
            this.extra = extra == null ? "" : extra;
        }

        /**
         * Produces six tab-separated fields. Tabs and newlines inside url and extra become spaces,
         * so each record stays on a single line.
         */
        String toLine() {
            return type + "\t" + action + "\t" + duration + "\t" + time + "\t"
                    + url.replace('\t', ' ').replace('\n', ' ') + "\t"
                    + extra.replace('\t', ' ').replace('\n', ' ');
        }
    }

    /**
     * 会话上报接口
     */
    public static class SessionAction extends UpgradeUrls {

        public static final String ACTION_REPORT = HOST + "/v1/session/report";

        @Override
        public String getActionUrl(String action) {
            // Only the report address is recognised here; any other action comes back unchanged
            // from the base class.
            if (ACTION_REPORT.equals(action)) {
                return ACTION_REPORT;
            }
            return super.getActionUrl(action);
        }
    }
}
