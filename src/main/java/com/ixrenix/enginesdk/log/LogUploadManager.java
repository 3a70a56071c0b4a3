/*
 * Uploads stored log entries from the log directory in batches and deletes the files once the
 * server accepts them. upLoad queues one pass of mRunnable on a single-thread executor, so passes
 * never overlap. Each pass reads every file's lines as XWLogInfo through readLogFile and readTxt
 * and posts them via HttpManager.
 */
package com.ixrenix.enginesdk.log;

import android.util.Log;

import com.google.gson.Gson;
import com.ixrenix.enginesdk.http.common.HttpManager;
import com.ixrenix.enginesdk.manager.AISdkConfig;
import com.ixrenix.enginesdk.model.XWLogInfo;
import com.ixrenix.enginesdk.utils.Base64Util;
import com.ixrenix.enginesdk.utils.GZIPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LogUploadManager {

    private String TAG = "UploadLogManager";

    private static LogUploadManager mLogUploadManager;
    /**
     * One worker thread shared by every pass; getExecutor exposes it so callers can submit tasks
     * to it or shut it down.
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    private LogUploadManager() {
    }


    public static LogUploadManager getInstance() {
        synchronized (LogUploadManager.class) {
            if (mLogUploadManager == null) {
                mLogUploadManager = new LogUploadManager();
            }
        }
        return mLogUploadManager;
    }


    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            List<XWLogInfo> logs = new ArrayList<>();
            ArrayList<String> files = readLogFile();
            ArrayList<String> upFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i);
                File file = new File(path);
                logs.addAll(readTxt(file));
                upFiles.add(path);
                // A batch goes out once 10 or more entries have built up, whole files at a time,
                // so a batch can exceed 10: files of 6 and 7 lines send 13 entries after the
                // second file. On failure nothing is cleared, and those entries are resent
                // together with the next file's.
                if (logs.size() >= 10) {
                    try {
                        Map<String, List<XWLogInfo>> objectMap = new HashMap<>();
                        objectMap.put("logList", logs);
                        // The payload is the JSON {"logList": [...]}, compressed with GZIP,
                        // Base64-encoded and sent as a UTF-8 string under requestString.
                        byte[] compress = GZIPUtils.compress(new Gson().toJson(objectMap));
                        byte[] encode = Base64Util.getEncoder().encode(compress);
                        String requestString = new String(encode, "UTF-8");
                        Map<String, String> map = new HashMap<>();
                        map.put("requestString", requestString);
                        String msg = HttpManager.getInstance().uploadInfo(map);
                        JSONObject object = new JSONObject(msg);
                        String code = object.getString("code");
                        // Files are deleted only when the response code is the string 200.
                        if (code.equals("200")) {
                            for (String filePath : upFiles) {
                                new File(filePath).delete();
                            }
                            upFiles.clear();
                            logs.clear();
                        }
                        // Waits 10 minutes (1000 × 60 × 10 ms) after each batch attempt that did
                        // not throw. This holds up the rest of this pass and every later upLoad
                        // call.
                        Thread.sleep(1000 * 60 * 10);
                    } catch (Exception e) {
                        Log.w(TAG, "" + e.getMessage());
                    }
                }
            }

            // Sends the remainder only when it holds 1 to 10 entries, and there is no wait after
            // this upload.
            if (logs.size() > 0 && logs.size() <= 10) {
                try {
                    Map<String, List<XWLogInfo>> objectMap = new HashMap<>();
                    objectMap.put("logList", logs);
                    byte[] compress = GZIPUtils.compress(new Gson().toJson(objectMap));
                    byte[] encode = Base64Util.getEncoder().encode(compress);
                    String requestString = new String(encode, "UTF-8");
                    Map<String, String> map = new HashMap<>();
                    map.put("requestString", requestString);
                    String msg = HttpManager.getInstance().uploadInfo(map);
                    JSONObject object = new JSONObject(msg);
                    String code = object.getString("code");
                    if (code.equals("200")) {
                        for (String filePath : upFiles) {
                            new File(filePath).delete();
                        }
                        upFiles.clear();
                        logs.clear();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "" + e.getMessage());
                }

            }
        }
    };

    public void upLoad() {
        sExecutor.execute(mRunnable);
    }

    public ExecutorService getExecutor() {
        return sExecutor;
    }

    /**
     * Lists every entry of the log directory in the order listFiles gives, or nothing if the
     * directory is absent.
     */
    public ArrayList<String> readLogFile() {
        ArrayList<String> files = new ArrayList<>();
        String logDir = AISdkConfig.getLogDir();
        File file = new File(logDir);
        if (file.exists() && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File f : listFiles) {
                files.add(f.getAbsolutePath());
            }
        }
        return files;
    }


    /**
     * Parses each line as one JSON XWLogInfo. A read or parse error stops reading that file and
     * returns the entries already read.
     */
    public List<XWLogInfo> readTxt(File file) {
        List<XWLogInfo> list = new ArrayList<>();
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                XWLogInfo logInfo = new Gson().fromJson(line, XWLogInfo.class);
                list.add(logInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
