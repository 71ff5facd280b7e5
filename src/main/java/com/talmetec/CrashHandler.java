/*
 * Installs a process-wide uncaught-exception handler. On a crash it builds a text report from the
 * exception line followed by one line per stack frame. It hands that report to
 * UsageAgent.reportError with the context saved at install time, then passes the exception on to
 * the default handler that was in place before.
 */
package com.talmetec;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private static CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void installHandler(Context context) {
        // Skipping a repeat install keeps mDefaultHandler from becoming this object, which would
        // make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {// 避免重复监听
            mContext = context;
            // 获取系统默认的UncaughtException处理器
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {// 当UncaughtException发生时会转入该函数来处理
        StackTraceElement[] frames = ex.getStackTrace();
        String report = "";
        for (int i = 0; i < frames.length; i++) {
            report = report + frames[i].toString() + "\n";
        }
        report = ex.toString() + "\n" + report;
        UsageAgent.reportError(mContext, report);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
