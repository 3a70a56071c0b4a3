package com.ixrenix.enginesdk.camera.callback;

/**
 * Title: VideoCallback<p>
 */
public interface VideoCallback {
    /**
     * start tells whether recording began; videoPath is the recording target.
     */
    void videoStart(boolean start, String videoPath);
    /**
     * 录像关闭
     *  @param error 录像关闭错误信息
     * @param degree 图像旋转方向
     */
    void videoRecord(String error, int degree);
}
