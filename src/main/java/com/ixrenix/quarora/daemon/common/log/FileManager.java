/*
 * Writes timestamped lines to one log file per day and deletes a day's log or a timestamp-named
 * location file, all through FileOperation. It works only if write-external-storage permission was
 * granted when the singleton was built. addDaemonLog(String) hands the write to TaskExecutor, and
 * the synchronized addMainDaemonLog does the actual append. Each write or delete opens a
 * FileOperation on a directory, calls initFile with a file name, acts on the file, and closes it
 * in finally.
 */
package com.ixrenix.quarora.daemon.common.log;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ixrenix.apaas.app.QuaroraApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.quarora.apaas.lbs.concurrent.TaskExecutor;

/**
 * 功能描述：记录后台服务日志
 * 注意，确保有读写权限的情况下才能记录
 */

public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final FileManager INS = new FileManager();
    }

    public static FileManager getInstance() {
        return Holder.INS;
    }

    private static final String DAEMON_LOG_DIRS = "daemon_log_dirs";
    // 作为日志名称
    private static final String DAEMON_LOG_FILENAME = "daemon_log";
    private static final String DAEMON_LOCATION = "daemon_location_record";

    /**
     * Set only in the constructor; each write or delete method returns early (false, or nothing)
     * while it is false.
     */
    private boolean hasPermission  = false;

    private FileManager() {
        // Permission is checked only here, so a grant made after the singleton exists is never
        // seen by this instance.
        if (ContextCompat.checkSelfPermission(QuaroraApplication.getInstance().getApplicationContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
    }

    /**
     * 有OutOfMemoryError的风险
     */
    public synchronized boolean addMainDaemonLog(String log) {
        if (!hasPermission) {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is followed directly by the message with no separator; logcat gets this
        // text before the trailing " \n" is added for the file.
        sb.append(sdf.format(new Date())).append(log);
        Log.i(TAG, sb.toString());

        sb.append(" \n");

        FileOperation fileOperation = null;
        try {
            fileOperation = new FileOperation("com.ixrenix.smartsfa",
                    DAEMON_LOG_DIRS, null);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The name is the day's date followed by daemon_log, so all lines written on one date
            // share a file and the next date starts a new one.
            fileOperation.initFile(simpleDateFormat.format(new Date()) + DAEMON_LOG_FILENAME);
            return fileOperation.extraAddLine(sb.toString().getBytes());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (fileOperation != null) {
                fileOperation.deleteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the return on the success path.
            if (fileOperation != null) {
                fileOperation.closeFile();
            }
        }
        return false;
    }

    public void addDaemonLog(Handler handler, String log) {
        Log.d(TAG, log);
        if (!hasPermission) {
            return;
        }

        if (handler == null) {
            new Exception("handler == null").printStackTrace();
        }
    }

    /**
     * Fire-and-forget: the boolean result of addMainDaemonLog is discarded on the worker thread.
     */
    public void addDaemonLog(final String log) {
        if (!hasPermission) {
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                addMainDaemonLog(log);
            }
        });
    }

    /**
     *
     * @param date 需要删除日志的时间 当date == null时，删除当天的日志
     */
    public boolean deleteDaemonLog(Date date) {
        if (!hasPermission) {
            return false;
        }

        FileOperation fileOperation = null;
        try {
            fileOperation = new FileOperation("com.ixrenix.smartsfa",
                    DAEMON_LOG_DIRS, null);
            // A null date selects today's file. The file is deleted only when initFile returns
            // true, yet the method still returns true in that case; false comes only from an
            // exception.
            if (date != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (fileOperation.initFile(simpleDateFormat.format(date) + DAEMON_LOG_FILENAME)) {
                    fileOperation.deleteFile();
                }
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                if (fileOperation.initFile(simpleDateFormat.format(new Date()) + DAEMON_LOG_FILENAME)) {
                    fileOperation.deleteFile();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOperation != null) {
                fileOperation.closeFile();
            }
        }
    }

    /**
     * 删除指定的定位文件
     */
    public boolean deleteLocateRecord(int timeStamp) {
        if (!hasPermission) {
            return false;
        }
        FileOperation fileOperation = null;
        try {
            fileOperation = new FileOperation("com.ixrenix.smartsfa",
                    DAEMON_LOCATION, null);
            // The name is the int's decimal text, e.g. 1700 gives "1700"; deleteFile is called
            // without checking initFile's result.
            fileOperation.initFile(timeStamp + "");
            fileOperation.deleteFile();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOperation != null) {
                fileOperation.closeFile();
            }
        }
        return false;
    }
}
