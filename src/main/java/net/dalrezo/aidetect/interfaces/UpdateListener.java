package net.dalrezo.aidetect.interfaces;

/**
 * Script update hooks: download progress, then completion or failure with a message.
 */
public interface UpdateListener {

    /**
     * 开始下载
     *
     * @param process
     * 下载进度
     */
    void jsDownloadProcess(int process);

    /**
     * 更新js
     */
    void jsUpdateComplete();

    /**
     * 更新失败
     */
    void jsUpdateFail(String msg);

}
