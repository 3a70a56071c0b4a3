package com.ixrenix.apaas.engine.persistence;

/**
 * Progress reports are summed per module, so one module's reports should total 100.
 */
public interface InitDataInternalCallback {
    /**数据初始化任务进度上报
     * @param progress 油模块设置的进度系数, 范围 0-100
     * @param msg 提示语
     * */
    void progressReport(float progress, String msg);

    /**数据初始化任务进度完成上报
     * @param e 异常
     * */
    void progressReportFinished(Exception e);
}
