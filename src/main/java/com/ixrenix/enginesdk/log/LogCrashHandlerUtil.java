/*
 * Installs a process-wide uncaught exception handler that records the crash through
 * LogCollectManager. It then passes the crash to whichever handler was installed before, or ends
 * the process when there was none.
 */
package com.ixrenix.enginesdk.log;

import android.os.Process;

/**
 * 处理异常捕获
 */
public class LogCrashHandlerUtil implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandlerUtil";
    /**
     * 单例模式获取
     */
    private static LogCrashHandlerUtil INSTANCE = new LogCrashHandlerUtil();
    /**
     * 系统默认异常处理器
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static LogCrashHandlerUtil getInstance() {
        synchronized (LogCrashHandlerUtil.class) {
            if (INSTANCE == null) {
                INSTANCE = new LogCrashHandlerUtil();
            }
        }
        return INSTANCE;
    }

    /**
     * Does nothing itself. Calling getInstance loads the class, whose eagerly built INSTANCE has
     * already installed the handler.
     */
    public void init() {

    }

    /**
     * Saves the previous default handler before replacing it, so crashes can still reach it.
     */
    private LogCrashHandlerUtil() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置默认
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * 当发生uncaught异常时 将回调此方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // handleException returns false for every throwable. So after logging, control goes to the
        // saved handler if one exists; otherwise the process sleeps 2 seconds and exits.
        if (handleException(throwable)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 退出程序
            System.exit(0);
            Process.killProcess(Process.myPid());
        } else if (mDefaultHandler != null) {
            //异常交给以前系统默认处理异常
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 退出程序
            System.exit(0);
            Process.killProcess(Process.myPid());
        }
    }


    /**
     * 自定义异常处理  true异常被处理  false异常没有被处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        LogCollectManager.getInstance().error(ex);
        return false;
    }

}
