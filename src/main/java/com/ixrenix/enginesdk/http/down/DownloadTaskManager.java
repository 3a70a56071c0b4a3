/*
 * Downloads queued model files one at a time on a single-thread executor, checks each downloaded
 * zip's MD5 against the item's secret, unzips it into a folder chosen by its interface type, and
 * reports combined progress and a final result through OnDownloadCallBack. addDownloadTask fills a
 * queue that skips repeated model names. startTask copies a caller's list and runs downRunnable,
 * which calls DownloadUtil.syncDownLoad for each item. stopTask drops the callback, clears the
 * list and shuts the executor down, and the next startTask builds a new executor.
 */
package com.ixrenix.enginesdk.http.down;

import com.ixrenix.enginesdk.log.LogAi;
import com.ixrenix.enginesdk.manager.AISdkConfig;
import com.ixrenix.enginesdk.model.InterfaceDownInfo;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.utils.AIFileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务管理器
 */
public class DownloadTaskManager {
    private String TAG = "DownloadTaskManager";
    private static DownloadTaskManager downloadTaskManager;

    /**
     * Single worker thread, so runs queued by repeated startTask calls execute one after another,
     * never in parallel.
     */
    public static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /*待下载任务*/
    private LinkedList<InterfaceDownInfo> downloadTasks = new LinkedList<>();
    /*开始下载队列*/
    private LinkedList<InterfaceDownInfo> readyDownList = new LinkedList<>();
    /**
     * Model names already queued; addDownloadTask relies on it to reject repeats until
     * clearDownLoadTask empties it.
     */
    private Set<String> taskIdSet = new HashSet<>();

    /**
     * Static counters reset at the start of every run; downSize + the current file's progress
     * gives the overall progress figure.
     */
    private static long totalSize; /*下载文件总大小*/
    private static long downSize;  /*已下载文件总大小*/
    private static long tempSize;  /*暂存已下载文件大小*/

    /**
     * Readers copy it into a local before the null check, so a stopTask nulling it between check
     * and call cannot throw.
     */
    private volatile OnDownloadCallBack mCallBack;

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (downloadTaskManager == null) {
            downloadTaskManager = new DownloadTaskManager();
        }
        return downloadTaskManager;
    }

    /*增加下载任务*/
    public void addDownloadTask(InterfaceDownInfo interfaceDownInfo) {
        synchronized (downloadTasks) {
            // isTaskRepeat also records the name, so the first add of a model name is queued and
            // later ones are dropped.
            if (!isTaskRepeat(interfaceDownInfo.getModelName())) {
                downloadTasks.addLast(interfaceDownInfo);
            }
        }
    }

    /*清除下载任务*/
    public void clearDownLoadTask() {
        // Locks downloadTasks before taskIdSet, the same order addDownloadTask takes through
        // isTaskRepeat.
        synchronized (downloadTasks) {
            downloadTasks.clear();
            synchronized (taskIdSet) {
                taskIdSet.clear();
            }
        }
    }

    /**
     * 任务是否重复
     */
    public boolean isTaskRepeat(String taskId) {
        // Returns false and registers the id when it is new, so a second call with the same id
        // returns true.
        synchronized (taskIdSet) {
            if (taskIdSet.contains(taskId)) {
                return true;
            }
            LogAi.d(TAG, "下载管理器增加下载任务：" + taskId);
            taskIdSet.add(taskId);
            return false;
        }
    }

    /*获得所有未下载或者不完整的任务*/
    public LinkedList<InterfaceDownInfo> getAllTask() {
        // Returns the internal queue itself, not a copy, so changes made through it change the
        // queue.
        return downloadTasks;
    }

    /*开始任务下载*/
    public void startTask(final LinkedList<InterfaceDownInfo> downList) {
        // With a null callback the callback set by an earlier call stays in use.
        startTask(downList, null);
    }

    /*开始任务下载*/
    public void startTask(final LinkedList<InterfaceDownInfo> downList, OnDownloadCallBack callBack) {
        // The runnable iterates a copy of readyDownList, so startTask replaces its contents with
        // the given list rather than keeping a reference to it.
        synchronized (readyDownList) {
            readyDownList.clear();
            readyDownList.addAll(downList);
        }
        if (callBack != null) {
            mCallBack = callBack;
        }
        // An executor stopped by stopTask accepts no new work, so a fresh one replaces it.
        if (sExecutor.isShutdown()) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
        sExecutor.execute(downRunnable);
    }

    /*停止任务下载*/
    public void stopTask() {
        // Cleared first so the stopping run sends neither progress nor its final result.
        mCallBack = null;
        synchronized (readyDownList) {
            readyDownList.clear();
        }
        // shutdownNow interrupts the worker; the run loop checks that flag only between files.
        sExecutor.shutdownNow();
        try {
            // Returns after at most 500 ms whether or not the worker has finished.
            sExecutor.awaitTermination(500, TimeUnit.MILLISECONDS);  //等待500毫秒，结束
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载任务具体实现
     */
    private Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder errorModeName = new StringBuilder();
            tempSize = 0;
            downSize = 0;
            totalSize = 0;
            final LinkedList<InterfaceDownInfo> downList;
            synchronized (readyDownList) {
                // Works on a snapshot, so a later startTask or stopTask that clears readyDownList
                // does not change the list this run walks.
                downList = new LinkedList<>(readyDownList);
            }
            for (InterfaceDownInfo interfaceDownInfo : downList) {
                totalSize += interfaceDownInfo.getFileSize();
            }
            try {
                for (int index = 0; index < downList.size(); index++) {
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    final InterfaceDownInfo downInfo = downList.get(index);
                    tempSize = 0;
                    LogAi.d(TAG, "开始下载 -> " + downInfo.getModelName());
                    DownloadUtil.getInstance().syncDownLoad(downInfo, new OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String path) {
                            LogAi.d(TAG, "onDownloadSuccess  ->   downSize:" + downSize + "   tempSize:" + tempSize);
                            downInfo.setDownStatus(1);
                            if (downInfo.getName().endsWith(".zip")) {
                                // 校验AI模型文件
                                String zipPath = downInfo.getDir() + "/" + downInfo.getName();
                                String zipFileMD5 = AIFileUtils.getFileMD5(new File(zipPath));
                                // On mismatch the zip is deleted, the name recorded and the status
                                // set to -1; no unzip is tried.
                                if (!zipFileMD5.equals(downInfo.getSecret())) {
                                    AIFileUtils.deleteDir(new File(zipPath));
                                    errorModeName.append(downInfo.getModelName()).append("、");
                                    downInfo.setDownStatus(-1);
                                } else {       // 解压文件 如果解压失败 则删除模型 并记录错误模型
                                    try {
                                        // The interface code names the subfolder under
                                        // AISdkConfig.getModeDir() that the zip is unpacked into.
                                        String interfaceCode = InterfaceTypeEnum.getByInterfaceType(downInfo.getType()).getInterfaceCode();
                                        AIFileUtils.unZipFile(zipPath, AISdkConfig.getModeDir() + interfaceCode, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        AIFileUtils.deleteDir(new File(zipPath));
                                        errorModeName.append(downInfo.getModelName()).append("、");
                                        downInfo.setDownStatus(-1);
                                    }
                                }

                            }
                        }

                        @Override
                        public void onDownloading(long progress, long total) {
                            downInfo.setDownStatus(0);
                            tempSize = progress;
                            downInfo.setDownSize(progress);
                            OnDownloadCallBack callBack = mCallBack;
                            if (callBack != null) {
                                // Overall progress, e.g. 1000 bytes of earlier files plus 300 of
                                // this one reports 1300 of totalSize.
                                callBack.onCallBack(0, "正在下载", downSize + progress, totalSize);
                            }
                            LogAi.d(TAG, "正在下载 -> " + downInfo.getModelName() + "     size:" + progress + "    待下载文件全部大小:" + totalSize);
                        }

                        @Override
                        public void onDownloadFailed(Exception e) {
                            downInfo.setDownStatus(-1);
                            errorModeName.append(downInfo.getModelName()).append("、");
                        }
                    });
                    downSize += tempSize;  //下载完成一个模型后 进行文件大小的相加
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                OnDownloadCallBack callBack = mCallBack;
                if (callBack != null) {
                    if (errorModeName.length() > 0) {
                        // Removes the trailing separator, e.g. "A、B、" becomes "A、B", giving
                        // "【A、B】模型下载失败".
                        errorModeName.deleteCharAt(errorModeName.length() - 1);
                        // Status 2 reports zero sizes; status 1 reports the byte totals.
                        callBack.onCallBack(2, "【" + errorModeName.toString() + "】模型下载失败", 0, 0);
                        LogAi.d(TAG, "下载结束 -> status ：2【" + errorModeName.toString() + "】模型下载失败");
                    } else {
                        callBack.onCallBack(1, "下载成功", downSize, totalSize);
                        LogAi.d(TAG, "下载结束 -> status ：1  下载成功");
                    }
                }
            }
        }
    };
}
