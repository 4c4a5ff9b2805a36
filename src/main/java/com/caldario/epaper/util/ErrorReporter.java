/*
 * Records error entries in a local error.log. Through report it also sends them to the server via
 * MeDao.addFeedbackLog, with the app version, device, OS and network type. One shared instance is
 * used, and init should run first so the app version can be filled in; without it the version is
 * sent as empty. Send failures are only logged and never retried.
 */
package com.caldario.epaper.util;

import android.content.Context;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.LoginErrorLog;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误日志: 记在本地日志文件中, report 的同时上报服务器(ACTION_ADD_FEEDBACK_LOG, 登录后)
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    /** 登录失败的错误类型 */
    public static final int TYPE_LOGIN = 101;

    private static ErrorReporter instance;

    private static Context context;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public static void init(Context ctx) {
        // Only the application context is kept, so this static field does not hold an activity.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    private ErrorReporter() {
    }

    /**
     * 记录并上报一条错误
     *
     * @param errorType 错误类型
     * @param logDesc   错误内容
     * @param remark    备注
     */
    public void report(int errorType, String logDesc, String remark) {
        // The local entry is written before the network call, with errorType as the level and
        // remark as the tag, so it survives even when sending fails.
        log(errorType, logDesc, remark);
        String appVersion = context == null ? "" : AppUtils.getAppVersionId(context);
        // Wi-Fi takes precedence; "mobile" means online without Wi-Fi, and "none" means offline.
        String netWorkType = NetworkUtils.isWifiOnline() ? "wifi" : (NetworkUtils.isOnline() ? "mobile" : "none");
        try {
            MeDao.getInstance().addFeedbackLog(EApplication.loadState, appVersion, AppUtils.getPhoneVersion(),
                    AppUtils.getOsVersion(), netWorkType, errorType, logDesc, remark, new RequestCallback() {
                        @Override
                        public void failed(Object error) {
                            CWLog.w(TAG, "report failed: " + error);
                        }

                        @Override
                        public void failed(int errorCode, Object error) {
                            CWLog.w(TAG, "report failed: " + errorCode + " " + error);
                        }
                    });
        } catch (RuntimeException e) {
            CWLog.e(TAG, "report failed: " + e);
        }
    }

    /**
     * 上报登录失败
     */
    public void report(LoginErrorLog errorLog) {
        if (errorLog == null) {
            return;
        }
        // For example, a log with code 5 is sent as type 101 with the text "<params> errorCode: 5
        // errorMsg: <msg>" and the remark "登录失败".
        report(TYPE_LOGIN, errorLog.getParams() + " errorCode: " + errorLog.getErrorCode() + " errorMsg: "
                + errorLog.getErrorMsg(), "登录失败");
    }

    /**
     * 只记在本地日志中
     */
    public synchronized void log(int level, String msg, String tag) {
        // Each line reads "<time> [level] tag: msg". The method is synchronized on the single
        // instance, so concurrent calls append whole lines one at a time to a file opened in
        // append mode.
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " [" + level + "] "
                + tag + ": " + msg;
        CWLog.i(TAG, line);
        FileWriter writer = null;
        try {
            File dir = new File(AppConfig.getLogPath());
            // If the log directory is missing and cannot be created, the line reaches only CWLog.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            writer = new FileWriter(new File(dir, "error.log"), true);
            writer.write(line + "\n");
        } catch (IOException | RuntimeException e) {
            CWLog.w(TAG, "log write failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
