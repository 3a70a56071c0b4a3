/*
 * Singleton that drives model downloads through DownloadTaskManager and relays progress to caller
 * callbacks on the main thread. setData stores the interface list. downAllMode turns that list
 * into tasks via InterfaceInfoManager, queues them, and starts every queued task whose status is
 * not 1, the value the code treats as downloaded. downMode picks out the pending tasks for the
 * requested types, stops the running download, and starts only those. Each of its callbacks with a
 * status other than 0 calls downAllMode again to resume the full queue.
 */
package com.ixrenix.enginesdk.manager;

import com.ixrenix.enginesdk.http.down.DownloadTaskManager;
import com.ixrenix.enginesdk.http.down.OnDownloadCallBack;
import com.ixrenix.enginesdk.model.InterfaceDownInfo;
import com.ixrenix.enginesdk.model.InterfaceInfoResponse;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.utils.EngineContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private String TAG = "DownloadManager";

    private OnDownloadCallBack callBack;

    private static DownloadManager mDownloadManager;

    private ExecutorService pool;

    /**
     * Owned list: setData copies the entries in, so later changes to the caller's list do not
     * affect it.
     */
    private ArrayList<InterfaceInfoResponse> interfaceInfoList;

    private DownloadManager() {
        this.pool = Executors.newSingleThreadExecutor();
        this.interfaceInfoList = new ArrayList<>();
    }

    /**
     * 下载单例
     */
    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (mDownloadManager == null) {
                mDownloadManager = new DownloadManager();
            }
        }
        return mDownloadManager;
    }

    /**
     * 设置下载监听
     */
    public void setCallBack(OnDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置下载数据
     */
    public void setData(List<InterfaceInfoResponse> interfaceList) {
        // Replaces the whole list rather than appending, so each call starts from the given
        // entries only.
        this.interfaceInfoList.clear();
        this.interfaceInfoList.addAll(interfaceList);
    }

    /**
     * 校验所有模型并下载
     */
    public void downAllMode() {
        //模型处理
        ArrayList<InterfaceDownInfo> downInfoList = InterfaceInfoManager.InterfaceInfoProcess(this.interfaceInfoList);
        //增加下载任务
        if (downInfoList.size() > 0) {
            // Each processed entry is handed to DownloadTaskManager; how it treats an entry
            // already queued is up to that class.
            for (int i = 0; i < downInfoList.size(); i++) {
                InterfaceDownInfo info = downInfoList.get(i);
                DownloadTaskManager.getInstance().addDownloadTask(info);
            }
            //重新获取下载任务
            LinkedList<InterfaceDownInfo> taskList = DownloadTaskManager.getInstance().getAllTask();
            //过滤未下载成功的任务
            LinkedList<InterfaceDownInfo> newLists = new LinkedList<>();
            // Scans every known task, not only the ones just added, so unfinished tasks queued
            // earlier are restarted too.
            for (int i = 0; i < taskList.size(); i++) {
                InterfaceDownInfo info = taskList.get(i);
                if (info.getDownStatus() != 1) {
                    newLists.add(info);
                }
            }
            //下载模型
            DownloadTaskManager.getInstance().startTask(newLists, new OnDownloadCallBack() {
                @Override
                public void onCallBack(int status, String message, long curLength, long totalLength) {
                    // The callBack field is read when the posted runnable runs, so a listener set
                    // mid-download receives the later progress.
                    EngineContext.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onCallBack(status, message, curLength, totalLength);
                            }
                        }
                    });
                }
            });
        } else {
            // With nothing to download, reports status 1 at once on the calling thread without
            // posting, with both lengths 0.
            if (callBack != null) {
                callBack.onCallBack(1, "下载成功", 0, 0);
            }
        }
    }

    /**
     * 下载需要的模型
     *
     * @param callback callback
     * @param types    types
     */
    public void downMode(final OnDownloadCallBack callback, InterfaceTypeEnum... types) {
        //下载指定模型
        LinkedList<InterfaceDownInfo> newLists = new LinkedList<>();
        // Matches only tasks already known to DownloadTaskManager; a type with no queued task adds
        // nothing.
        LinkedList<InterfaceDownInfo> taskList = DownloadTaskManager.getInstance().getAllTask();
        for (int i = 0; i < taskList.size(); i++) {
            InterfaceDownInfo info = taskList.get(i);
            int type = info.getType();
            for (InterfaceTypeEnum typeEnum : types) {
                // A pending task is added once per matching argument, so passing the same type
                // twice adds it twice.
                if (type == typeEnum.getInterfaceType()) {
                    if (info.getDownStatus() != 1) {
                        newLists.add(info);
                    }
                }
            }
        }
        // Also reached when no types are passed, so the caller gets an immediate status 1 and no
        // download is stopped.
        if (newLists.size() == 0) {
            if (callback != null) {
                callback.onCallBack(1, "下载成功", 0, 0);
            }
            return;
        }
        //停止后台下载
        DownloadTaskManager.getInstance().stopTask();
        //下载模型
        DownloadTaskManager.getInstance().startTask(newLists, new OnDownloadCallBack() {
            @Override
            public void onCallBack(int status, String message, long curLength, long totalLength) {
                EngineContext.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller is notified first; for a status other than 0 the full
                        // background download is then restarted.
                        if (callback != null) {
                            callback.onCallBack(status, message, curLength, totalLength);
                        }
                        //状态不为0时，开启后台所有模型的下载
                        if (status != 0) {
                            downAllMode();
                        }
                    }
                });
            }
        });
    }

    /**
     * 取消后台下载
     */
    public void cancel() {
        // Stops the current download run through DownloadTaskManager; the stored callback and data
        // are kept.
        DownloadTaskManager.getInstance().stopTask();
    }
}
