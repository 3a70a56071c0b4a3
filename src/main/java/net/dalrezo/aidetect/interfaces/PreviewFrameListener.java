package net.dalrezo.aidetect.interfaces;

import android.hardware.Camera;

/**
 * 取得视频数据帧的本地回调监听器
 */

public interface PreviewFrameListener {
    /**
     * @param data  帧图片数据
     * @param callback android原生相机数据回调callback
     * @param ori 帧图片方向
     * @param resultType 识别结果，1表示合法帧检测中或合法帧检测合法，2表示不合法帧
     */
    void PreviewFrame(byte[] data, Camera callback, int ori, int resultType);
}
