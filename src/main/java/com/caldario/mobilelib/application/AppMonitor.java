/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it
 * appends the thread name, package name and stack trace to a timestamped file under
 * AppConfig.getLogPath(), then forwards the crash to the handler that was installed before. init
 * must run once with the Application before crashes are recorded.
 */
package com.caldario.mobilelib.application;

import android.app.Application;

import com.caldario.mobilelib.utils.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运行监控: 未捕获的异常先写入日志目录(crash_时间.log), 再交给原来的处理器。
 */
public class AppMonitor implements Thread.UncaughtExceptionHandler {

    private static AppMonitor instance;

    private Thread.UncaughtExceptionHandler previousHandler;

    private Application application;

    public static synchronized AppMonitor getInstance() {
        if (instance == null) {
            instance = new AppMonitor();
        }
        return instance;
    }

    private AppMonitor() {
    }

    public synchronized void init(Application application) {
        // A second init returns early, so the handler is not installed twice and previousHandler
        // cannot end up pointing at this same object.
        if (this.application != null) {
            return;
        }
        this.application = application;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while writing, such as an unwritable log directory, is swallowed so that the
        // crash is still forwarded below.
        try {
            // File names have second precision and use Locale.US digits. Two crashes in the same
            // second go into one file, because FileWriter is opened in append mode.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File file = new File(AppConfig.getLogPath(), "crash_" + time + ".log");
            PrintWriter writer = new PrintWriter(new FileWriter(file, true));
            writer.println("thread: " + thread.getName());
            writer.println("package: " + application.getPackageName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Throwable ignored) {
        }
        // Without forwarding, the earlier handler would never see the crash. When none was set,
        // writing the log is all that happens.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
