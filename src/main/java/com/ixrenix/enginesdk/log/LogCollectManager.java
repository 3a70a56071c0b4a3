/*
 * Records log entries and appends them to text files in the SDK log directory on a background
 * thread. warn, error, debug and info return at once unless AISdkConfig.IS_COLLECT_CRASH is set.
 * They turn throwables into stack trace text and pass through addInfo to getUploadInfo, which
 * drops repeats and queues an XWLogInfo with time, level and a device snapshot. The worker started
 * by the constructor takes entries one at a time and writes them in saveInfo, which rotates files
 * and caps their number. getNativePath hands out a separately rotated path for native logs.
 */
package com.ixrenix.enginesdk.log;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixrenix.enginesdk.manager.AISdkConfig;
import com.ixrenix.enginesdk.model.XWLogInfo;
import com.ixrenix.enginesdk.utils.AIDeviceUtil;
import com.ixrenix.enginesdk.utils.AIFileUtils;
import com.ixrenix.enginesdk.utils.DateUtil;
import com.ixrenix.enginesdk.utils.EngineContext;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class LogCollectManager {

    /**
     * Single thread that runs the queue consumer, whose loop does not return until this executor
     * terminates. Any other task submitted to this public executor would wait behind that loop.
     */
    public static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private final String TAG = "LogCollectManager";
    private static LogCollectManager mLogCollectManager = null;
    /**
     * Last accepted message, used by getUploadInfo to drop repeats; guarded by this.
     */
    private String tempInfo;

    private LinkedBlockingQueue<XWLogInfo> mQueue = new LinkedBlockingQueue<>();
    /**
     * Timestamp that names the current log file; changed only in saveInfo on the worker thread.
     */
    private String createTime;
    private String nativeTime;

    private LogCollectManager() {
        createTime = DateUtil.getYMDHMS();
        nativeTime = DateUtil.getYMDHMS();
        sExecutor.execute(mRunnable);
    }

    public static LogCollectManager getInstance() {
        synchronized (LogCollectManager.class) {
            if (mLogCollectManager == null) {
                mLogCollectManager = new LogCollectManager();
            }
        }
        return mLogCollectManager;
    }


    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // take blocks until an entry arrives, and entries are saved one at a time in queue
            // order. An interrupt is printed and the loop carries on.
            while (!sExecutor.isTerminated()) {
                try {
                    XWLogInfo logInfo = mQueue.take();
                    saveInfo(logInfo);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void warn(Throwable ex) {
        if (!AISdkConfig.IS_COLLECT_CRASH) {
            return;
        }
        addInfo(Log.WARN, getExceptionInfo(ex));
    }

    public void error(Throwable ex) {
        if (!AISdkConfig.IS_COLLECT_CRASH) {
            return;
        }
        addInfo(Log.ERROR, getExceptionInfo(ex));
    }

    public void debug(String log) {
        if (!AISdkConfig.IS_COLLECT_CRASH) {
            return;
        }
        addInfo(Log.DEBUG, log);
    }

    public void info(String log) {
        if (!AISdkConfig.IS_COLLECT_CRASH) {
            return;
        }
        addInfo(Log.INFO, log);
    }


    /**
     * Only DEBUG, INFO, WARN and ERROR produce an entry; VERBOSE, ASSERT and any other priority
     * are dropped. Unlike the four level methods, this public method does not check
     * IS_COLLECT_CRASH.
     */
    public void addInfo(int priority, String message) {
        switch (priority) {
            case Log.VERBOSE:
                break;
            case Log.DEBUG:
                getUploadInfo("DEBUG", message);
                break;
            case Log.INFO:
                getUploadInfo("INFO", message);
                break;
            case Log.WARN:
                getUploadInfo("WARN", message);
                break;
            case Log.ERROR:
                getUploadInfo("ERROR", message);
                break;
            case Log.ASSERT:
                break;
            default:
                break;
        }
    }

    public void getUploadInfo(String level, String message) {
        try {
            synchronized (this) {
                // A message is dropped whenever it contains the previous accepted message, not
                // only when the two are equal. After "timeout", a later "read timeout" is skipped,
                // while "time" is kept and becomes the new reference. A null message throws
                // NullPointerException here once tempInfo is non-empty.
                if (!TextUtils.isEmpty(tempInfo) && message.contains(tempInfo)) {
                    LogAi.d("异常信息重复");
                    return;
                }
                tempInfo = message;
            }
            XWLogInfo logInfo = new XWLogInfo();
            logInfo.setDate(DateUtil.getStandardDate());
            logInfo.setLevel(level);
            logInfo.setMachineInfo(new Gson().toJson(getDeviceInfo()));
            logInfo.setLogInfo(message);
            mQueue.put(logInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the same record as getUploadInfo but returns it as JSON instead of queueing it, with
     * no repeat check and no IS_COLLECT_CRASH check.
     */
    public static String getInfo(String level, Throwable ex) {
        XWLogInfo logInfo = new XWLogInfo();
        logInfo.setDate(DateUtil.getStandardDate());
        logInfo.setLevel(level);
        logInfo.setMachineInfo(new Gson().toJson(getDeviceInfo()));
        logInfo.setLogInfo(getExceptionInfo(ex));
        return new Gson().toJson(logInfo);
    }

    /**
     * 获取设备信息
     */
    private static XWLogInfo.LogDeviceInfo getDeviceInfo() {
        // The three memory figures are read through the context held by EngineContext. All sizes
        // are stored as decimal strings.
        long memorySize = AIDeviceUtil.getThresholdMemory(EngineContext.getInstance().getContext());
        long availMemorySize = AIDeviceUtil.getAvailMemory(EngineContext.getInstance().getContext());
        long TotalMemorySize = AIDeviceUtil.getTotalMemory(EngineContext.getInstance().getContext());
        long CacheSize = AIDeviceUtil.getSDTotalSize();
        long availCacheSize = AIDeviceUtil.getSdAvailSize();

        XWLogInfo.LogDeviceInfo deviceInfo = new XWLogInfo.LogDeviceInfo();
        deviceInfo.setSdkVersion(AIDeviceUtil.getSdkVersion());
        deviceInfo.setAvailMemory(String.valueOf(availMemorySize));
        deviceInfo.setMemoryThreshold(String.valueOf(memorySize));
        deviceInfo.setTotalMemory(String.valueOf(TotalMemorySize));
        deviceInfo.setTotalStorage(String.valueOf(CacheSize));
        deviceInfo.setAvailStorage(String.valueOf(availCacheSize));
        deviceInfo.setFingerprint(Build.FINGERPRINT);
        deviceInfo.setSysVersion(AIDeviceUtil.getDeviceSysVersion());
        return deviceInfo;
    }


    /**
     * 获取系统未捕捉的错误信息
     */
    public static String getExceptionInfo(Throwable ex) {
        StringBuffer mStringBuffer = new StringBuffer();
        StringWriter mWriter = new StringWriter();
        PrintWriter mPrintWriter = new PrintWriter(mWriter);
        // Captures the full printed stack trace, causes included, as one string; ex must not be
        // null.
        ex.printStackTrace(mPrintWriter);
        // 记得关闭
        mPrintWriter.close();
        mStringBuffer.append(mWriter.toString());
        return mStringBuffer.toString();
    }

    private void saveInfo(XWLogInfo info) {
        try {
            String message = new Gson().toJson(info);
            // The directory string is joined directly to the file name, so it has to end with a
            // separator for the file to land inside the directory.
            String path = AISdkConfig.getLogDir() +createTime + ".txt";

            // When readTxtLines reports 10 or more lines for the current file, a new timestamp
            // starts a fresh file.
            if (AIFileUtils.readTxtLines(path) >= 10) {
                createTime = DateUtil.getYMDHMS();
                path = AISdkConfig.getLogDir() + createTime + ".txt";
            }

            File file = new File(AISdkConfig.getLogDir());
            File[] files = file.listFiles();
            // 日志文件过多时删除最旧的一个
            if (files.length >= 100) {
                String newFilePath = "";
                long lastModified = 0;
                for (File logFile : files) {
                    long modified = logFile.lastModified();
                    if (lastModified == 0 || modified < lastModified) {
                        lastModified = modified;
                        newFilePath = logFile.getAbsolutePath();
                    }
                }
                if (!TextUtils.isEmpty(newFilePath)) {
                    new File(newFilePath).delete();
                }
            }
            // Any failure in this method, an unlistable directory included, is swallowed and the
            // entry is lost.
            AIFileUtils.writeTxtToFile(message, path);
        } catch (Exception e) {
        }
    }

    /**
     * Rotates on the same 10-line rule as saveInfo and creates the file if it is missing. The
     * empty string is returned when creation throws, so callers must check for it.
     */
    public String getNativePath() {
        String path = AISdkConfig.getLogDir() +nativeTime + "_native.txt";

        if (AIFileUtils.readTxtLines(path) >= 10) {
            nativeTime = DateUtil.getYMDHMS();
            path =  AISdkConfig.getLogDir() + nativeTime + "_native.txt";
        }

        File mFile = new File(path);
        if (!mFile.exists()) {
            try {
                mFile.createNewFile();
            } catch (Exception e) {
                path = "";
            }
        }
        return path;
    }

}
