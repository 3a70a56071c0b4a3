package com.ixrenix.apaas.engine.persistence;

/**
 * Caller-facing callback. The engine posts both methods through Dispatcher.main.
 */
public interface InitDataCallback {
    /**数据初始化任务进度上报
     * @param progress 油模块设置的进度系数, 范围 0-100
     * @param msg 提示语
     * */
    void progressReport(float progress, String msg);

    /**数据初始化任务进度完成上报
     * @param exception 异常
     * */
    void progressReportFinished(Exception exception);
}
